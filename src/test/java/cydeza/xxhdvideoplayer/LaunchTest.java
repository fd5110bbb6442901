/*
 * Robolectric check of the launch screen. With two videos placed in two different folders,
 * MainActivity must show a Folders tab and a Videos tab, each page listing two rows, with the
 * title "All Videos".
 */
package cydeza.xxhdvideoplayer;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cydeza.xxhdvideoplayer.Activity.MainActivity;

import static org.junit.Assert.assertEquals;

/**
 * The app's start: README's run command launches this test alone.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Rule
    public final Phone phone = new Phone();

    @Before
    public void setUp() throws Exception
    {
        // Different folders for the two videos, so the folders page gets two rows, just as the
        // videos page does.
        Phone.addVideo( "Movies", "holiday.mp4", 5000000, 60000 );
        Phone.addVideo( "Camera", "birthday.mp4", 3000000, 30000 );
    }

    @Test
    public void mainActivityShowsFoldersAndVideosTabs()
    {
        // setupActivity drives the activity through create, start and resume before returning it.
        MainActivity activity = Robolectric.setupActivity( MainActivity.class );
        Phone.idle();

        TabLayout tabs = (TabLayout) activity.findViewById( R.id.tabs );
        assertEquals( 2, tabs.getTabCount() );
        assertEquals( "Folders", tabs.getTabAt( 0 ).getText() );
        assertEquals( "Videos", tabs.getTabAt( 1 ).getText() );

        ViewPager pager = (ViewPager) activity.findViewById( R.id.viewpager );
        // Pages are taken by child index, with index 0 as the folders page and 1 as the videos
        // page.
        ListView folders = (ListView) pager.getChildAt( 0 ).findViewById( R.id.listview );
        ListView videos = (ListView) pager.getChildAt( 1 ).findViewById( R.id.listview );
        assertEquals( 2, folders.getAdapter().getCount() );
        assertEquals( 2, videos.getAdapter().getCount() );
        assertEquals( "All Videos", activity.getTitle().toString() );
    }
}
