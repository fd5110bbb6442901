/*
 * Shows each Folder as a row titled with its name and detailed by its video count, such as "2
 * videos". It also removes folders, matched by path, from the list it shares with its caller.
 */
package cydeza.xxhdvideoplayer.Adapter;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import cydeza.xxhdvideoplayer.Model.Folder;

public class FolderAdapter extends SelectableAdapter<Folder>
{
    public FolderAdapter(Context context, List<Folder> folders)
    {
        super( context, folders );
    }

    @Override
    String getTitle(Folder folder)
    {
        return folder.getName();
    }

    @Override
    String getDetails(Folder folder)
    {
        return folder.getTotalVideos() + " videos";
    }

    /**
     * Removes the folders at those paths. The caller notifies once all are removed.
     */
    public void deleteFolder(List<String> paths)
    {
        // An explicit iterator lets rows be removed while walking the list, where removing through
        // the list inside a for-each could throw ConcurrentModificationException. Paths that match
        // no folder are ignored.
        for(Iterator<Folder> iterator = items.iterator(); iterator.hasNext(); )
        {
            if(paths.contains( iterator.next().getPath() ))
            {
                iterator.remove();
            }
        }
    }
}
