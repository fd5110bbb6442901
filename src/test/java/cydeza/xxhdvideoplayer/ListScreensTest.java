/*
 * Robolectric tests that drive the folder and video lists as a user would: tapping rows, checking
 * rows to start the action mode, picking its delete or details items, and confirming or cancelling
 * the dialogs. Each test starts from three videos, two in Movies and one in Camera, with
 * MainActivity already set up. Results are checked on screen and in storage, both whether the
 * files still exist and how many rows the media store returns. The last test holds background
 * tasks in a list so that it can check rows while a deletion is under way.
 */
package cydeza.xxhdvideoplayer;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cydeza.xxhdvideoplayer.Activity.MainActivity;
import cydeza.xxhdvideoplayer.Activity.VideoActivity;
import cydeza.xxhdvideoplayer.Activity.VideoPlayActivity;
import cydeza.xxhdvideoplayer.Model.Folder;
import cydeza.xxhdvideoplayer.Model.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The folder and video lists, from the app's start: MainActivity's two pages and VideoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest
{
    @Rule
    public final Phone phone = new Phone();
    private File holiday, trip, birthday;
    private MainActivity main;

    @Before
    public void setUp() throws Exception
    {
        // Sizes are chosen so that sums read in GiB: 1500000000 + 1000000000 bytes give "2.3 GiB",
        // and trip's 3725000 ms gives "1:02:05".
        holiday = Phone.addVideo( "Movies", "holiday.mp4", 1500000000L, 60000 );
        trip = Phone.addVideo( "Movies", "trip.mp4", 1000000000L, 3725000 );
        birthday = Phone.addVideo( "Camera", "birthday.mp4", 3000000L, 30000 );
        main = Robolectric.setupActivity( MainActivity.class );
        Phone.idle();
    }

    private ListView page(int index)
    {
        // Index 0 is the folders page and 1 the videos page.
        return (ListView) ( (ViewPager) main.findViewById( R.id.viewpager ) ).getChildAt( index ).findViewById( R.id.listview );
    }

    /**
     * Checks the rows as a long press does, then picks a menu item of the action mode it starts.
     */
    private static Dialog selectAndPick(ListView list, int menuItem, int... positions)
    {
        for(int position : positions)
        {
            // Checking a row is what starts the list's action mode, which the next step reads
            // back.
            list.setItemChecked( position, true );
        }
        // The list keeps its action mode in a private field, read by reflection since ListView
        // offers no getter for it.
        ActionMode mode = ReflectionHelpers.getField( list, "mChoiceActionMode" );
        // Selecting by id runs the action mode's item handler just as a tap on that menu item
        // would.
        mode.getMenu().performIdentifierAction( menuItem, 0 );
        // The picked item is expected to open a dialog, and the most recently shown one is
        // returned.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Confirms deleting the first row, checks the last one before the deletion runs, and unchecks
     * it after the deletion ran but before its result is back on the main thread.
     */
    private static void deleteFirstWhileCheckingLast(ListView list, int deleteItem, List<Runnable> background)
    {
        // Taken before anything is deleted, so it names the row that was last at the start.
        int last = list.getCount() - 1;
        // Only row 0 is checked when the deletion is confirmed.
        selectAndPick( list, deleteItem, 0 ).findViewById( R.id.btn_ok ).performClick();
        // Checked while the deletion waits in the background list, so it is a selection made
        // meanwhile.
        list.setItemChecked( last, true );
        // Runs the oldest held background task, the deletion, on this thread.
        background.remove( 0 ).run();
        // Unchecking before idling means the result arrives with no row checked, so the assertions
        // afterwards show that only row 0's item was deleted.
        list.setItemChecked( last, false );
        // Lets the deletion's result reach the main thread and update the list.
        Phone.idle();
    }

    private static String text(Dialog dialog, int id)
    {
        return ( (TextView) dialog.findViewById( id ) ).getText().toString();
    }

    private static int storeRows()
    {
        // Counts every video row the media store holds, with no filter.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null );
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    @Test
    public void folderOpensItsVideosAndBackReturnsToMain()
    {
        ListView folders = page( 0 );
        // Row 1 is expected to be Movies, holding holiday and trip.
        assertEquals( "Movies", ( (TextView) folders.getChildAt( 1 ).findViewById( R.id.title ) ).getText().toString() );
        assertEquals( "2 videos", ( (TextView) folders.getChildAt( 1 ).findViewById( R.id.details ) ).getText().toString() );
        // Tapping a folder starts VideoActivity with its path and name as extras and finishes the
        // main screen.
        folders.performItemClick( folders.getChildAt( 1 ), 1, 1 );
        Intent intent = shadowOf( main ).getNextStartedActivity();
        assertEquals( holiday.getParent(), intent.getStringExtra( "path" ) );
        assertEquals( "Movies", intent.getStringExtra( "name" ) );
        assertTrue( main.isFinishing() );

        VideoActivity folder = Robolectric.buildActivity( VideoActivity.class, intent ).setup().get();
        Phone.idle();
        ListView videos = (ListView) folder.findViewById( R.id.listview );
        assertEquals( 2, videos.getAdapter().getCount() );
        // trip is expected first among the folder's two videos.
        assertEquals( "trip", ( (Video) videos.getAdapter().getItem( 0 ) ).getTitle() );
        assertEquals( "Movies", folder.getTitle().toString() );

        // The back icon returns by starting MainActivity anew and finishing this screen.
        folder.findViewById( R.id.ic_back ).performClick();
        assertEquals( MainActivity.class.getName(), shadowOf( folder ).getNextStartedActivity().getComponent().getClassName() );
        assertTrue( folder.isFinishing() );
    }

    @Test
    public void videoTapPlaysOnlyWhenWritingSettingsIsAllowed()
    {
        AppOpsManager appOps = main.getSystemService( AppOpsManager.class );
        ListView videos = page( 1 );
        // With the write-settings operation refused, a tap must not play: it shows a toast and
        // opens the system page that grants this package that permission.
        shadowOf( appOps ).setMode( AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED );
        videos.performItemClick( videos.getChildAt( 1 ), 1, 1 );
        assertEquals( "Permission is required", ShadowToast.getTextOfLatestToast() );
        Intent settings = shadowOf( main ).getNextStartedActivity();
        assertEquals( Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction() );
        assertEquals( "package:" + main.getPackageName(), settings.getDataString() );

        // Once the operation is allowed, the same tap starts the player.
        shadowOf( appOps ).setMode( AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED );
        videos.performItemClick( videos.getChildAt( 1 ), 1, 1 );
        Intent play = shadowOf( main ).getNextStartedActivity();
        assertEquals( VideoPlayActivity.class.getName(), play.getComponent().getClassName() );
        Bundle info = play.getBundleExtra( "video_info" );
        // The bundle carries the tapped position and the whole list of three videos, not only the
        // tapped one.
        assertEquals( 1, info.getInt( "video_index" ) );
        assertEquals( 3, ( (List<?>) info.getSerializable( "video_list" ) ).size() );
    }

    @Test
    public void videosPageDeletesSelectedVideosOnlyOnOk()
    {
        ListView videos = page( 1 );
        // The list reads birthday, trip, holiday; rows 0 and 2 are checked, and the cancel click
        // below must leave all three videos in place.
        Dialog dialog = selectAndPick( videos, R.id.delete, 0, 2 );
        dialog.findViewById( R.id.btn_cancel ).performClick();
        assertEquals( 3, storeRows() );
        assertTrue( birthday.exists() );

        // The same dialog is then confirmed, so birthday and holiday go from disk, from the store
        // and from the adapter, and trip remains.
        dialog.findViewById( R.id.btn_ok ).performClick();
        Phone.idle();
        assertFalse( birthday.exists() );
        assertFalse( holiday.exists() );
        assertTrue( trip.exists() );
        assertEquals( 1, storeRows() );
        assertEquals( 1, videos.getAdapter().getCount() );
        assertEquals( "trip", ( (Video) videos.getAdapter().getItem( 0 ) ).getTitle() );
    }

    @Test
    public void videosPageShowsDetailsOfOneOrTheSumOfSeveral()
    {
        ListView videos = page( 1 );
        // One checked row shows every field of that video, with trip's 1000000000 bytes in binary
        // units.
        Dialog dialog = selectAndPick( videos, R.id.info, 1 );
        assertEquals( "trip", text( dialog, R.id.video_title ) );
        assertEquals( "trip.mp4", text( dialog, R.id.video_name ) );
        assertEquals( trip.getAbsolutePath(), text( dialog, R.id.video_path ) );
        assertEquals( "video/mp4", text( dialog, R.id.video_mime ) );
        assertEquals( "1280x720", text( dialog, R.id.video_resolution ) );
        assertEquals( "1:02:05", text( dialog, R.id.video_duration ) );
        assertEquals( "953.7 MiB", text( dialog, R.id.video_size ) );
        // The date's text depends on the default locale, so only its presence is checked.
        assertFalse( text( dialog, R.id.video_date_added ).isEmpty() );

        // Row 1 stays checked, so checking row 2 makes two; the dialog then shows a count and the
        // summed size, 1000000000 + 1500000000 bytes giving "2.3 GiB".
        dialog = selectAndPick( videos, R.id.info, 2 );
        assertEquals( "2", text( dialog, R.id.total_selected ) );
        assertEquals( "2.3 GiB", text( dialog, R.id.video_size ) );
    }

    @Test
    public void folderScreenDeletesAndShowsDetailsOfItsVideos()
    {
        // Opens the folder screen directly, with the same extras that a folder tap sends.
        Intent intent = new Intent( main, VideoActivity.class ).putExtra( "path", holiday.getParent() ).putExtra( "name", "Movies" );
        VideoActivity folder = Robolectric.buildActivity( VideoActivity.class, intent ).setup().get();
        Phone.idle();
        ListView videos = (ListView) folder.findViewById( R.id.listview );

        // In this folder, holiday sits at row 1.
        Dialog dialog = selectAndPick( videos, R.id.info, 1 );
        assertEquals( "holiday", text( dialog, R.id.video_title ) );
        // Row 0 joins row 1, and the two Movies videos together make 2.3 GiB.
        dialog = selectAndPick( videos, R.id.info, 0 );
        assertEquals( "2.3 GiB", text( dialog, R.id.video_size ) );

        // No new row is checked; the two rows checked for the details dialogs are still selected,
        // so delete takes both.
        selectAndPick( videos, R.id.delete ).findViewById( R.id.btn_ok ).performClick();
        Phone.idle();
        assertFalse( holiday.exists() );
        assertFalse( trip.exists() );
        // Only birthday's row, in Camera, remains in the store.
        assertEquals( 1, storeRows() );
        assertEquals( 0, videos.getAdapter().getCount() );
    }

    @Test
    public void foldersPageDeletesWholeFoldersAndShowsTheirDetails()
    {
        ListView folders = page( 0 );
        // Folder details show the name, path, video count and summed size; 2 videos of 2500000000
        // bytes read "2.3 GiB".
        Dialog dialog = selectAndPick( folders, R.id.menu_details, 1 );
        assertEquals( "Movies", text( dialog, R.id.folder_name ) );
        assertEquals( holiday.getParent(), text( dialog, R.id.folder_path ) );
        assertEquals( "2", text( dialog, R.id.total_videos ) );
        assertEquals( "2.3 GiB", text( dialog, R.id.size ) );
        // With row 0, Camera, also checked, the dialog reports two folders, and 2503000000 bytes
        // still round to "2.3 GiB".
        dialog = selectAndPick( folders, R.id.menu_details, 0 );
        assertEquals( "2", text( dialog, R.id.total_selected ) );
        assertEquals( "2.3 GiB", text( dialog, R.id.video_size ) );

        // Deleting both folders removes every video they held, so the store ends empty.
        selectAndPick( folders, R.id.menu_delete ).findViewById( R.id.btn_ok ).performClick();
        Phone.idle();
        assertFalse( holiday.exists() );
        assertFalse( trip.exists() );
        assertFalse( birthday.exists() );
        assertEquals( 0, storeRows() );
        assertEquals( 0, folders.getAdapter().getCount() );
    }

    @Test
    public void deletingLeavesTheListAndRowsCheckedMeanwhileAlone() throws Exception
    {
        Intent intent = new Intent( main, VideoActivity.class ).putExtra( "path", holiday.getParent() ).putExtra( "name", "Movies" );
        ListView folderVideos = (ListView) Robolectric.buildActivity( VideoActivity.class, intent ).setup().get().findViewById( R.id.listview );
        Phone.idle();
        List<Runnable> background = new ArrayList<>();
        // From here on, background tasks are only collected; each runs when the helper takes it
        // from this list.
        ShadowPausedAsyncTask.overrideExecutor( background::add );

        // In Movies, trip is row 0 and holiday the last row, so only trip must go.
        deleteFirstWhileCheckingLast( folderVideos, R.id.delete, background );
        assertFalse( trip.exists() );
        assertTrue( holiday.exists() );
        assertEquals( "holiday", ( (Video) folderVideos.getAdapter().getItem( 0 ) ).getTitle() );

        // party is added to the store after the pages loaded; deleting the Camera folder later is
        // expected to delete it too.
        File party = Phone.addVideo( "Camera", "party.mp4", 1000L, 1000 );
        // On the videos page birthday is row 0; holiday, the last row, must survive, leaving two
        // rows.
        deleteFirstWhileCheckingLast( page( 1 ), R.id.delete, background );
        assertFalse( birthday.exists() );
        assertTrue( holiday.exists() );
        assertEquals( 2, page( 1 ).getAdapter().getCount() );

        // Row 0 of the folders page is Camera; once it is deleted, Movies moves up to row 0.
        deleteFirstWhileCheckingLast( page( 0 ), R.id.menu_delete, background );
        assertFalse( party.exists() );
        assertTrue( holiday.exists() );
        assertEquals( "Movies", ( (Folder) page( 0 ).getAdapter().getItem( 0 ) ).getName() );
    }
}
