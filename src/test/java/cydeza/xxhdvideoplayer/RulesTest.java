/*
 * Checks three rules against worked numbers. The first is how media store rows, seeded through
 * Phone, group into folders and per-folder lists. The second is how byte counts and millisecond
 * times are formatted, and the third is how ResizeSurfaceView clamps repeated zooms.
 */
package cydeza.xxhdvideoplayer;

import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import cydeza.xxhdvideoplayer.Model.Folder;
import cydeza.xxhdvideoplayer.Model.Video;
import cydeza.xxhdvideoplayer.Utils.TheUtility;
import cydeza.xxhdvideoplayer.Utils.VideoandFoldersUtility;
import cydeza.xxhdvideoplayer.VideoPlayer.ResizeSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the lists and the player rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
    @Rule
    public final Phone phone = new Phone();

    @Test
    public void foldersAreTheVideosOwnDirectoriesWithCountAndSummedSize() throws Exception
    {
        // Two 2000000000-byte videos sum to 4000000000, which is above int range, so the folder
        // total has to be held as a long.
        File first = Phone.addVideo( "Movies", "a.mp4", 2000000000L, 1000 );
        Phone.addVideo( "Movies", "b.mp4", 2000000000L, 1000 );
        // A subfolder is a folder of its own, named by its last segment, Old, and is not counted
        // in Movies; Movies2 is separate even though its path starts with Movies.
        Phone.addVideo( "Movies/Old", "c.mp4", 5, 1000 );
        Phone.addVideo( "Movies2", "d.mp4", 7, 1000 );
        VideoandFoldersUtility utility = new VideoandFoldersUtility( RuntimeEnvironment.getApplication() );
        utility.fetchAllVideos();

        List<Folder> folders = utility.fetchAllFolders();
        assertEquals( 3, folders.size() );
        // The folder order is the reverse of the order their videos were added: d, then c, then b
        // and a.
        assertEquals( "Movies2", folders.get( 0 ).getName() );
        assertEquals( "Old", folders.get( 1 ).getName() );
        Folder movies = folders.get( 2 );
        assertEquals( "Movies", movies.getName() );
        assertEquals( first.getParent(), movies.getPath() );
        assertEquals( 2, movies.getTotalVideos() );
        assertEquals( 4000000000L, movies.getTotalSize() );

        List<Video> inMovies = utility.fetchVideosByFolder( first.getParent() );
        assertEquals( 2, inMovies.size() );
        // b was added after a, so it comes first.
        assertEquals( "b", inMovies.get( 0 ).getTitle() );
        assertEquals( "a", inMovies.get( 1 ).getTitle() );
    }

    @Test
    public void sizesAndTimesAreReadable()
    {
        assertEquals( "1023 B", TheUtility.humanReadableByteCount( 1023, false ) );
        assertEquals( "1.0 KiB", TheUtility.humanReadableByteCount( 1024, false ) );
        assertEquals( "1.5 KiB", TheUtility.humanReadableByteCount( 1536, false ) );
        // 4000000000 / 1024^3 = 3.725, shown with one decimal.
        assertEquals( "3.7 GiB", TheUtility.humanReadableByteCount( 4000000000L, false ) );
        // With true, the base is 1000 and the unit is kB.
        assertEquals( "1.0 kB", TheUtility.humanReadableByteCount( 1000, true ) );

        // 3725000 ms is 1 h 2 min 5 s, and the hour gets its own field.
        assertEquals( "1:02:05", TheUtility.parseTimeFromMilliseconds( "3725000" ) );
        // 65999 ms gives 65 s, truncated rather than rounded up to 66.
        assertEquals( "01:05", TheUtility.parseTimeFromMilliseconds( "65999" ) );
        // A negative time shows as 00:00.
        assertEquals( "00:00", TheUtility.parseTimeFromMilliseconds( "-800" ) );
    }

    @Test
    public void zoomStaysBetweenHalfTheFittedSizeAndFourTimesIt()
    {
        ResizeSurfaceView surface = new ResizeSurfaceView( RuntimeEnvironment.getApplication(), null );
        surface.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        // Fitting 1280x720 into 400x800 gives 400 wide by 225 high.
        surface.adjustSize( 400, 800, 1280, 720, "Fit Screen" );
        assertEquals( 400, surface.getLayoutParams().width );
        surface.saveMinMaxVideoSize( 1280, 720 );

        for(int step = 0; step < 100; step++)
        {
            surface.zoomVideo( 400, 800, 1280, 720, "Fit Screen", "z_out" );
        }
        int width = surface.getLayoutParams().width;
        // 100 zoom-outs reach the floor, half of 400: the width is at least 200 and within 2% of
        // it. The percentage is the width over the video's 1280, rounded.
        assertTrue( width >= 200 && width * 0.98 < 200 );
        assertEquals( Math.round( width * 100f / 1280 ), surface.getZoomPercentage() );

        for(int step = 0; step < 200; step++)
        {
            surface.zoomVideo( 400, 800, 1280, 720, "Fit Screen", "z_in" );
        }
        width = surface.getLayoutParams().width;
        // The ceiling is four times 400, which is 1600, and the width ends within 2% of it.
        assertTrue( width <= 1600 && width * 1.02 > 1600 );
        // The height keeps the fitted 225/400 ratio.
        assertEquals( width * 225 / 400f, surface.getLayoutParams().height, 1 );
    }
}
