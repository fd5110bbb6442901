package cydeza.xxhdvideoplayer;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone holds for a test: the media store stand-in, registered as the phone has it, and
 * video files behind its rows.
 */
public class Phone extends ExternalResource
{
    private static int videosAdded;
    private MediaStoreProvider mediaStore;

    /**
     * Registers the media store and runs AsyncTasks' background work at once, so that a test
     * only has to idle the main looper.
     */
    @Override
    protected void before()
    {
        mediaStore = Robolectric.setupContentProvider( MediaStoreProvider.class, MediaStore.AUTHORITY );
        ShadowPausedAsyncTask.overrideExecutor( Runnable::run );
    }

    @Override
    protected void after()
    {
        mediaStore.shutdown();
    }

    /**
     * Writes a file at folder/name and adds its row, as the media scanner would. Each video is
     * added a second after the one before, so the lists show it first.
     */
    public static File addVideo(String folder, String name, long size, int durationMs) throws IOException
    {
        File dir = new File( RuntimeEnvironment.getApplication().getFilesDir(), folder );
        dir.mkdirs();
        File file = new File( dir, name );
        new FileOutputStream( file ).close();
        ContentValues values = new ContentValues();
        values.put( MediaStore.Video.Media.DATA, file.getAbsolutePath() );
        values.put( MediaStore.Video.Media.TITLE, name.replace( ".mp4", "" ) );
        values.put( MediaStore.Video.Media.DISPLAY_NAME, name );
        values.put( MediaStore.Video.Media.DATE_ADDED, 1700000000 + videosAdded++ );
        values.put( MediaStore.Video.Media.MIME_TYPE, "video/mp4" );
        values.put( MediaStore.Video.Media.RESOLUTION, "1280x720" );
        values.put( MediaStore.Video.Media.DURATION, durationMs );
        values.put( MediaStore.Video.Media.SIZE, size );
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values );
        // What the phone's codecs would read from the file: its duration.
        ShadowMediaPlayer.addMediaInfo( DataSource.toDataSource( RuntimeEnvironment.getApplication(), uri ),
                new ShadowMediaPlayer.MediaInfo( durationMs, 0 ) );
        return file;
    }

    public static void idle()
    {
        shadowOf( Looper.getMainLooper() ).idle();
    }
}
