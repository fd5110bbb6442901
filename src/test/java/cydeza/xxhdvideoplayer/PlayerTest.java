/*
 * Drives the player screen end to end. setUp seeds three videos through Phone and makes every
 * MediaPlayer created from then on report the size and invalid-call behaviour held in this test's
 * fields. It then sets system brightness to 128, opens the main screen, taps a row and hands the
 * started intent to play. Tests act through clicks, synthetic touch streams and main-looper
 * idling, and read the player's private mediaPlayer and controller fields by reflection. Because
 * the fields are read when each player is created, a test must change them before it calls play
 * again.
 */
package cydeza.xxhdvideoplayer;

import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.Predicate;

import cydeza.xxhdvideoplayer.Activity.MainActivity;
import cydeza.xxhdvideoplayer.Activity.VideoPlayActivity;
import cydeza.xxhdvideoplayer.VideoPlayer.VideoControllerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screen and its controller, opened by a tap on the second video of the Videos page.
 * The screen is Robolectric's, 320x470 pixels; every video is 1280x720 unless a test says else.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest
{
    /**
     * JUnit runs a rule's before() ahead of setUp, so the media store is registered by the time
     * setUp adds videos; after() closes it once the test ends.
     */
    @Rule
    public final Phone phone = new Phone();
    private VideoPlayActivity player;
    /**
     * Read by the create listener each time a MediaPlayer is made, so a new value only reaches
     * players created afterwards, as in playsTheVideoOfAViewIntent.
     */
    private int videoWidth = 1280, videoHeight = 720;
    /**
     * With SILENT, calls the shadow counts as invalid for the player's current state pass quietly;
     * a test sets EMULATE before play to get the shadow's emulation of a phone player instead.
     */
    private ShadowMediaPlayer.InvalidStateBehavior invalidCalls = ShadowMediaPlayer.InvalidStateBehavior.SILENT;

    @Before
    public void setUp() throws Exception
    {
        // Each row is dated a second after the one before, so the lists show birthday, trip,
        // holiday; row 1 is trip, whose 90000 ms shows as 01:30.
        Phone.addVideo( "Movies", "holiday.mp4", 1000, 60000 );
        Phone.addVideo( "Movies", "trip.mp4", 1000, 90000 );
        Phone.addVideo( "Camera", "birthday.mp4", 1000, 30000 );
        // What the phone's codecs would report of each video.
        ShadowMediaPlayer.setCreateListener( (mediaPlayer, shadow) -> {
            ReflectionHelpers.setField( shadow, "videoWidth", videoWidth );
            ReflectionHelpers.setField( shadow, "videoHeight", videoHeight );
            // A phone's player answers 0 for the duration before it has a source.
            ReflectionHelpers.setField( shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo( 0, 0 ) );
            shadow.setInvalidStateBehavior( invalidCalls );
        } );
        // The starting brightness for the left-side swipe: 128 of 255 is about 0.50.
        Settings.System.putInt( RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128 );

        MainActivity main = Robolectric.setupActivity( MainActivity.class );
        // AsyncTask work already runs inline through Phone, so idling the main looper is enough to
        // deliver the loaded lists.
        Phone.idle();
        // Grants this package the write-settings app op before the tap, so it is already in place
        // when the player starts.
        shadowOf( main.getSystemService( AppOpsManager.class ) ).setMode( AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED );
        // Page 1 of the pager is the Videos page; child 1 of its list is the second row, trip.
        ListView videos = (ListView) ( (ViewPager) main.findViewById( R.id.viewpager ) ).getChildAt( 1 ).findViewById( R.id.listview );
        videos.performItemClick( videos.getChildAt( 1 ), 1, 1 );
        // In Robolectric the tap only records the intent; play starts the activity from it.
        player = play( shadowOf( main ).getNextStartedActivity() );
    }

    /**
     * Starts the player and creates its surface, as the phone does once the window shows.
     */
    private static VideoPlayActivity play(Intent intent)
    {
        // setup() takes the activity through create, start, postCreate, resume and visible.
        VideoPlayActivity player = Robolectric.buildActivity( VideoPlayActivity.class, intent ).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf( (SurfaceView) player.findViewById( R.id.videoSurface ) ).getFakeSurfaceHolder();
        // The callbacks are copied into an array first, so a callback that adds or removes
        // callbacks during surfaceCreated cannot disturb the loop.
        for(SurfaceHolder.Callback callback : holder.getCallbacks().toArray( new SurfaceHolder.Callback[0] ))
        {
            callback.surfaceCreated( holder );
        }
        // Runs whatever the surface callbacks posted to the main looper before the test reads any
        // state.
        Phone.idle();
        return player;
    }

    private MediaPlayer mediaPlayer()
    {
        // Read by reflection on every call, so it follows the activity's current player; it gives
        // null once the player screen is left, as rotateSwitchesOrientationAndTopBackLeaves
        // checks.
        return ReflectionHelpers.getField( player, "mediaPlayer" );
    }

    private VideoControllerView controller()
    {
        return ReflectionHelpers.getField( player, "controller" );
    }

    private String text(int id)
    {
        return ( (TextView) player.findViewById( id ) ).getText().toString();
    }

    private int icon(int id)
    {
        // The resource id the drawable was inflated from, so it compares directly with R.drawable
        // constants.
        return shadowOf( ( (ImageButton) player.findViewById( id ) ).getDrawable() ).getCreatedFromResId();
    }

    private void click(int id)
    {
        player.findViewById( id ).performClick();
        // Runs the work the click posted, so the asserts that follow see its outcome.
        Phone.idle();
    }

    private String surfaceSize()
    {
        ViewGroup.LayoutParams params = player.findViewById( R.id.videoSurface ).getLayoutParams();
        // Layout params as width x height, e.g. 320x180 for a 1280x720 video fitted to the
        // 320-pixel-wide screen.
        return params.width + "x" + params.height;
    }

    /**
     * One finger down at the first point, moved through the others, then lifted; each event is
     * handed to the target, a view or the activity, as the screen hands it.
     */
    private void swipe(Predicate<MotionEvent> target, float... xy)
    {
        // Every event shares one down time and event time; with a single point this is a tap, a
        // down and an up at the same place.
        long down = SystemClock.uptimeMillis();
        target.test( MotionEvent.obtain( down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0 ) );
        for(int i = 2; i < xy.length; i += 2)
        {
            target.test( MotionEvent.obtain( down, down, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0 ) );
        }
        // The up lands at the last point: swipe(t, 100, 200, 200, 200) gives a down at 100,200,
        // one move to 200,200 and an up there.
        target.test( MotionEvent.obtain( down, down, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0 ) );
    }

    /**
     * Two fingers on a line: the first stays at x, the second lands at the first of xs and moves
     * through the others.
     */
    private void pinch(float x, float... xs)
    {
        long down = SystemClock.uptimeMillis();
        // The first finger goes down alone, as a one-pointer event at y 200.
        controller().dispatchTouchEvent( MotionEvent.obtain( down, down, MotionEvent.ACTION_DOWN, x, 200, 0 ) );
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        // Pointer ids are 0 and 1, and both fingers share y 200, so the spread between them is
        // just the x distance.
        properties[1].id = 1;
        coords[0].x = x;
        coords[0].y = coords[1].y = 200;
        for(int i = 0; i < xs.length; i++)
        {
            coords[1].x = xs[i];
            // The first step puts finger 1 down, with its pointer index 1 shifted into the action
            // bits; every later step is a move of both fingers.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            // Two pointers, no meta or button state, precision 1 on both axes, and zero device id,
            // edge flags, source and flags. No up is ever sent, so each pinch call opens a fresh
            // gesture with its own down.
            controller().dispatchTouchEvent( MotionEvent.obtain( down, down, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0 ) );
        }
    }

    @Test
    public void playsTheTappedVideoAndTogglesPause()
    {
        assertTrue( mediaPlayer().isPlaying() );
        assertEquals( "trip", text( R.id.top_title ) );
        // 90000 ms formats as 01:30.
        assertEquals( "01:30", text( R.id.bottom_time ) );
        // A 1280x720 video is wider than tall, so the player asks for landscape.
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation() );
        assertEquals( R.drawable.ic_pause, icon( R.id.bottom_pause ) );

        click( R.id.bottom_pause );
        assertFalse( mediaPlayer().isPlaying() );
        assertEquals( R.drawable.ic_play, icon( R.id.bottom_pause ) );
        click( R.id.bottom_pause );
        assertTrue( mediaPlayer().isPlaying() );
        assertEquals( R.drawable.ic_pause, icon( R.id.bottom_pause ) );
    }

    @Test
    public void playsTheVideoOfAViewIntent()
    {
        videoWidth = 720;
        videoHeight = 1280;
        // Row id 1 is holiday, the first row inserted, lasting 60000 ms; the 720x1280 set just
        // above makes it taller than wide, hence portrait.
        player = play( new Intent( Intent.ACTION_VIEW, ContentUris.withAppendedId( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1 ) ) );
        assertTrue( mediaPlayer().isPlaying() );
        assertEquals( "01:00", text( R.id.bottom_time ) );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation() );

        // A video the phone can't read: its player refuses to prepare without a source, so it
        // stays idle, and back leaves.
        Uri unreadable = ContentUris.withAppendedId( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2 );
        // Id 2 is trip; setting it as a data source will now throw.
        ShadowMediaPlayer.addException( DataSource.toDataSource( RuntimeEnvironment.getApplication(), unreadable ), new IOException( "unreadable" ) );
        // Set before play, so the create listener hands it to the new player.
        invalidCalls = ShadowMediaPlayer.InvalidStateBehavior.EMULATE;
        player = play( new Intent( Intent.ACTION_VIEW, unreadable ) );
        assertFalse( mediaPlayer().isPlaying() );
        player.onBackPressed();
        assertTrue( player.isFinishing() );
    }

    @Test
    public void nextWrapsToTheFirstAndPreviousStopsAtIt()
    {
        // From trip in row 1, next plays holiday in row 2, and the second next wraps to birthday
        // in row 0; previous at row 0 stays on birthday.
        click( R.id.bottom_next );
        assertEquals( "holiday", text( R.id.top_title ) );
        assertEquals( "01:00", text( R.id.bottom_time ) );
        assertTrue( mediaPlayer().isPlaying() );
        click( R.id.bottom_next );
        assertEquals( "birthday", text( R.id.top_title ) );
        click( R.id.bottom_previous );
        assertEquals( "birthday", text( R.id.top_title ) );
        assertEquals( "00:30", text( R.id.bottom_time ) );
        assertTrue( mediaPlayer().isPlaying() );
    }

    @Test
    public void seekBarDragAndHorizontalSwipeSeek()
    {
        View seekBar = player.findViewById( R.id.bottom_seekbar );
        // A down and an up at half the bar's width, at y 5, seek to half of 90000 ms, which is
        // 45000 and shows as 00:45.
        swipe( seekBar::dispatchTouchEvent, seekBar.getWidth() / 2f, 5 );
        Phone.idle();
        int position = mediaPlayer().getCurrentPosition();
        assertEquals( 45, position / 1000 );
        assertEquals( "00:45", text( R.id.bottom_time_current ) );

        // 20 pixels sideways is short of a seek.
        swipe( controller()::dispatchTouchEvent, 100, 200, 120, 200 );
        Phone.idle();
        // The position is unchanged, within 50 ms.
        assertEquals( position, mediaPlayer().getCurrentPosition(), 50 );

        // After 100 pixels to the right, the info label shows the start position over the
        // duration; once idled, the player is about 800 ms further on and still playing.
        swipe( controller()::dispatchTouchEvent, 100, 200, 200, 200 );
        assertEquals( "00:45 / 01:30", text( R.id.tv_info ) );
        Phone.idle();
        assertEquals( position + 800, mediaPlayer().getCurrentPosition(), 50 );
        assertTrue( mediaPlayer().isPlaying() );
    }

    @Test
    public void verticalSwipesSetVolumeOnTheRightAndBrightnessOnTheLeft()
    {
        AudioManager audio = player.getSystemService( AudioManager.class );
        int volume = audio.getStreamVolume( AudioManager.STREAM_MUSIC );
        // 50 of 470 pixels up is 0.106 of the screen: 15 steps x 0.106 x 2.2 = 3 steps louder.
        swipe( player::dispatchTouchEvent, 240, 300, 240, 250 );
        assertEquals( volume + 3, audio.getStreamVolume( AudioManager.STREAM_MUSIC ) );
        assertEquals( String.valueOf( volume + 3 ), text( R.id.tv_volume_brightness ) );

        // The system's 128 of 255 is 0.50; 140 pixels down, in two moves, takes 0.298 / 15 off it.
        swipe( player::dispatchTouchEvent, 80, 250, 80, 300, 80, 390 );
        // 0.502 - 0.298 / 15 = 0.502 - 0.020 = 0.482, within 0.005 of 0.48, and shown as 48%.
        assertEquals( 0.48, player.getWindow().getAttributes().screenBrightness, 0.005 );
        assertEquals( "48%", text( R.id.tv_volume_brightness ) );
    }

    @Test
    public void screenSizeButtonCyclesModesAndPinchZooms()
    {
        // Four clicks go through four modes on the 320x470 screen. Crop fills the height, 1280 x
        // 470 / 720 = 836 wide; then comes 320x470, then the video's own 1280x720, then Fit Screen
        // at 720 x 320 / 1280 = 180 high.
        click( R.id.screens );
        assertEquals( "Crop", text( R.id.tv_info ) );
        assertEquals( "836x470", surfaceSize() );
        click( R.id.screens );
        assertEquals( "320x470", surfaceSize() );
        click( R.id.screens );
        assertEquals( "1280x720", surfaceSize() );
        click( R.id.screens );
        assertEquals( "Fit Screen", text( R.id.tv_info ) );
        assertEquals( "320x180", surfaceSize() );
        // Back in Fit Screen, the button shows the crop icon.
        assertEquals( R.drawable.ic_crop, icon( R.id.screens ) );

        // The phone's player reports the video's size once it knows it.
        player.onVideoSizeChanged( mediaPlayer(), videoWidth, videoHeight );
        // The second finger goes from 50 to 70 pixels away from the first, and the surface grows
        // to 326x184; 326 of the video's 1280 is 25.5%, shown rounded as 25%.
        pinch( 100, 150, 170 );
        assertEquals( "326x184", surfaceSize() );
        assertEquals( "25%", text( R.id.tv_info ) );
        // Closing the fingers from 100 to 50 pixels apart brings the surface back to 320x180 and
        // no smaller.
        pinch( 100, 200, 150 );
        assertEquals( "320x180", surfaceSize() );
        // Fingers that rest, moving less than the touch slop, do not zoom.
        pinch( 100, 150, 152, 151 );
        assertEquals( "320x180", surfaceSize() );
    }

    @Test
    public void lockKeepsTheBackKeyFromLeavingUntilUnlocked()
    {
        click( R.id.bottom_lock );
        assertEquals( View.INVISIBLE, player.findViewById( R.id.bottom_pause ).getVisibility() );
        assertEquals( View.INVISIBLE, player.findViewById( R.id.bottom_seekbar ).getVisibility() );
        assertEquals( R.drawable.ic_lock, icon( R.id.bottom_lock ) );
        player.onBackPressed();
        // While the screen is locked, back does not finish the activity.
        assertFalse( player.isFinishing() );

        click( R.id.bottom_lock );
        assertEquals( View.VISIBLE, player.findViewById( R.id.bottom_pause ).getVisibility() );
        // Taken before leaving the screen, because the field is read again after release; the old
        // player's shadow must reach END, the released state.
        MediaPlayer mediaPlayer = mediaPlayer();
        player.onBackPressed();
        assertTrue( player.isFinishing() );
        assertEquals( ShadowMediaPlayer.State.END, shadowOf( mediaPlayer ).getState() );
    }

    @Test
    public void rotateSwitchesOrientationAndTopBackLeaves()
    {
        click( R.id.ib_rotation );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation() );
        click( R.id.ib_rotation );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation() );

        // Captured first, because the field reads null after leaving, as the asserts below show.
        MediaPlayer mediaPlayer = mediaPlayer();
        click( R.id.top_back );
        assertTrue( player.isFinishing() );
        assertNull( mediaPlayer() );
        assertEquals( ShadowMediaPlayer.State.END, shadowOf( mediaPlayer ).getState() );
    }

    @Test
    public void controlsHideSixSecondsAfterTheLastTouchAndATapTogglesThem()
    {
        View top = player.findViewById( R.id.layout_top );
        // 5000 ms after start the controls still show; by 6500 ms they are hidden, and the top bar
        // sits its own height above its place.
        shadowOf( player.getMainLooper() ).idleFor( Duration.ofMillis( 5000 ) );
        assertTrue( controller().isShowing() );
        shadowOf( player.getMainLooper() ).idleFor( Duration.ofMillis( 1500 ) );
        assertFalse( controller().isShowing() );
        assertEquals( -top.getHeight(), top.getTranslationY(), 0 );

        // A one-point swipe is a tap: it brings the controls back within 500 ms, and a second tap
        // hides them again.
        swipe( controller()::dispatchTouchEvent, 160, 200 );
        shadowOf( player.getMainLooper() ).idleFor( Duration.ofMillis( 500 ) );
        assertTrue( controller().isShowing() );
        assertEquals( 0, top.getTranslationY(), 0 );
        swipe( controller()::dispatchTouchEvent, 160, 200 );
        shadowOf( player.getMainLooper() ).idleFor( Duration.ofMillis( 500 ) );
        assertFalse( controller().isShowing() );
    }
}
