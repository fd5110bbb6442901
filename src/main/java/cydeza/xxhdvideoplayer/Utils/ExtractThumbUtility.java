package cydeza.xxhdvideoplayer.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ExtractThumbUtility
{
    /**
     * The media store's content Uri of the video at file's path, or null when the store has no
     * row for it.
     */
    public static Uri getVideoContentUri(Context context, File file)
    {
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query( MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + "=?",
                new String[]{ file.getAbsolutePath() }, null );
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                uri = ContentUris.withAppendedId( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong( 0 ) );
            }
            cursor.close();
        }
        return uri;
    }
}
