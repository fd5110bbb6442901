/*
 * Base adapter for the folder and video lists: subclasses supply a row's title and detail text,
 * and getView fills the list_row layout with them. A SparseBooleanArray keyed by row position
 * records which rows are checked. setSelection and endSelection update that record and ask the
 * list to redraw, so highlighting always follows the latest calls.
 */
package cydeza.xxhdvideoplayer.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import cydeza.xxhdvideoplayer.R;

/**
 * Rows of the very list it is given, so that a position indexes the caller's list too. Each row
 * shows a title and a line of details; checked rows are highlighted.
 */
public abstract class SelectableAdapter<T> extends ArrayAdapter<T>
{
    /**
     * The same list handed to ArrayAdapter, kept so that subclasses can remove from it directly;
     * they leave the notifyDataSetChanged call to their caller.
     */
    final List<T> items;
    /**
     * Keyed by position, not by item; a position with no entry reads as unchecked.
     */
    private final SparseBooleanArray selection = new SparseBooleanArray();

    SelectableAdapter(Context context, List<T> items)
    {
        super( context, R.layout.list_row, items );
        this.items = items;
    }

    abstract String getTitle(T item);

    abstract String getDetails(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            // Inflates only when the list offers no recycled row to reuse.
            convertView = LayoutInflater.from( getContext() ).inflate( R.layout.list_row, parent, false );
        }
        ( (TextView) convertView.findViewById( R.id.title ) ).setText( getTitle( getItem( position ) ) );
        ( (TextView) convertView.findViewById( R.id.details ) ).setText( getDetails( getItem( position ) ) );
        // Both branches set a colour, so a recycled row that was highlighted before is cleared
        // when it is now unchecked.
        convertView.setBackgroundColor( selection.get( position ) ? getContext().getResources().getColor( R.color.selected ) : Color.TRANSPARENT );
        return convertView;
    }

    public void setSelection(int position, boolean checked)
    {
        selection.put( position, checked );
        notifyDataSetChanged();
    }

    public void endSelection()
    {
        selection.clear();
        notifyDataSetChanged();
    }
}
