// Stand-in for the phone's media store (content://media, MediaStore.Video.Media.EXTERNAL_CONTENT_URI): an
// in-memory SQLite table of video rows. Tests and runs register it under MediaStore.AUTHORITY with
// Robolectric.setupContentProvider and fill it by insert, as the phone's media scanner would (see README).
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;

public class MediaStoreProvider extends ContentProvider
{
    private static final String TABLE = "video";
    private SQLiteDatabase database;

    @Override
    public boolean onCreate()
    {
        database = SQLiteDatabase.create( null );
        database.execSQL( "CREATE TABLE " + TABLE + " (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Media.DATA + " TEXT, " + Media.TITLE + " TEXT, " + Media.DISPLAY_NAME + " TEXT, "
                + Media.DATE_ADDED + " INTEGER, " + Media.MIME_TYPE + " TEXT, " + Media.RESOLUTION + " TEXT, "
                + Media.DURATION + " INTEGER, " + Media.SIZE + " INTEGER)" );
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // The uri is ignored here, so every uri reads the one video table, unlike the phone's
        // media store, which picks its table from the uri.
        return database.query( TABLE, projection, selection, selectionArgs, null, null, sortOrder );
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return ContentUris.withAppendedId( uri, database.insert( TABLE, null, values ) );
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return database.delete( TABLE, selection, selectionArgs );
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return database.update( TABLE, values, selection, selectionArgs );
    }

    @Override
    public String getType(Uri uri)
    {
        // This stub gives null for every uri, while the phone's media store answers a type for the
        // uris it knows.
        return null;
    }

    @Override
    public void shutdown()
    {
        database.close();
    }
}
