package cydeza.xxhdvideoplayer.Utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cydeza.xxhdvideoplayer.Model.Folder;
import cydeza.xxhdvideoplayer.Model.Video;

/**
 * Reads the videos from the media store, groups them into folders, and deletes videos from
 * storage and from the media store.
 */
public class VideoandFoldersUtility
{
    private static final String[] PROJECTION = { MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE };
    private final Context context;
    /**
     * What the last fetchAllVideos found; fetchAllFolders groups it.
     */
    private List<Video> videos = new ArrayList<>();

    public VideoandFoldersUtility(Context context)
    {
        this.context = context;
    }

    /**
     * Newest first. The list is an ArrayList, so it can travel in a Bundle.
     */
    public List<Video> fetchAllVideos()
    {
        videos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC" );
        if(cursor == null)
        {
            return videos;
        }
        while(cursor.moveToNext())
        {
            // date_added is in seconds, the duration in milliseconds.
            videos.add( new Video( cursor.getString( 0 ), cursor.getString( 1 ), cursor.getString( 2 ),
                    DateFormat.getDateInstance().format( new Date( cursor.getLong( 3 ) * 1000 ) ),
                    cursor.getString( 4 ), cursor.getString( 5 ),
                    TheUtility.parseTimeFromMilliseconds( cursor.getLong( 6 ) + "" ), cursor.getLong( 7 ) ) );
        }
        cursor.close();
        return videos;
    }

    /**
     * The videos directly in folderPath, not those of its subfolders.
     */
    public List<Video> fetchVideosByFolder(String folderPath)
    {
        List<Video> folderVideos = new ArrayList<>();
        for(Video video : fetchAllVideos())
        {
            if(new File( video.getData() ).getParent().equals( folderPath ))
            {
                folderVideos.add( video );
            }
        }
        return folderVideos;
    }

    /**
     * One folder per parent directory of the videos that fetchAllVideos found, in their order.
     */
    public List<Folder> fetchAllFolders()
    {
        Map<String, Folder> folders = new LinkedHashMap<>();
        for(Video video : videos)
        {
            String path = new File( video.getData() ).getParent();
            Folder folder = folders.get( path );
            folders.put( path, new Folder( new File( path ).getName(), path,
                    folder == null ? 1 : folder.getTotalVideos() + 1,
                    ( folder == null ? 0 : folder.getTotalSize() ) + video.getSize() ) );
        }
        return new ArrayList<>( folders.values() );
    }

    /**
     * Deletes each video's file and its media store row.
     */
    public void deleteVideos(List<Video> videosToDelete)
    {
        for(Video video : videosToDelete)
        {
            new File( video.getData() ).delete();
            context.getContentResolver().delete( MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?", new String[]{ video.getData() } );
        }
    }

    public void deleteFolders(List<String> folderPaths)
    {
        for(String folderPath : folderPaths)
        {
            deleteVideos( fetchVideosByFolder( folderPath ) );
        }
    }
}
