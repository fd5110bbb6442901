/*
 * Full-screen player for a list of videos. onCreate takes the list and start index from the
 * video_info bundle, or else the intent's data URI, and turns the current entry's file path into a
 * content URI. Playback starts once the surface exists: surfaceCreated builds the MediaPlayer and
 * VideoControllerView and prepares synchronously, then onPrepared picks the orientation from the
 * video's shape and starts playing. The controller calls back through the
 * MediaPlayerControlListener methods for play, pause, seek, zoom, resize and stepping through the
 * list. The player is released on exit and on destroy, and also when the surface is lost after
 * back has cleared the controller.
 */
package cydeza.xxhdvideoplayer.Activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cydeza.xxhdvideoplayer.Model.Video;
import cydeza.xxhdvideoplayer.R;
import cydeza.xxhdvideoplayer.Utils.ExtractThumbUtility;
import cydeza.xxhdvideoplayer.VideoPlayer.ResizeSurfaceView;
import cydeza.xxhdvideoplayer.VideoPlayer.ScreenUtil;
import cydeza.xxhdvideoplayer.VideoPlayer.VideoControllerView;

public class VideoPlayActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        VideoControllerView.MediaPlayerControlListener
{
    /**
     * Null before the surface exists and after back or resetPlayer; getCurrentPosition,
     * getDuration, isPlaying, pause, seekTo and start check for null.
     */
    MediaPlayer mediaPlayer;
    ResizeSurfaceView surfaceView;
    /**
     * Created together with the player in setupMediaPlayer and set to null by back.
     * surfaceDestroyed reads null here as the signal to release the player rather than pause it.
     */
    VideoControllerView controller;
    private String mVideoPath;
    private Uri mVideoUri;
    private View mContentView;
    private View mLoadingView;
    /**
     * Set when playback finishes and cleared on prepare or start, so the controller can tell a
     * finished video from a paused one.
     */
    private boolean mIsComplete;
    // videoIndex = 0 from first calling
    private int videoIndex = 0;
    private List<Video> videos = new ArrayList<>();
    private String mVideoTitle;
    /**
     * Recorded in onPrepared and zero until then, which onConfigurationChanged and
     * onVideoSizeChanged use to skip resizing.
     */
    private int mVideoWidth, mVideoHeight;
    /**
     * Fit mode passed to ResizeSurfaceView. changeScreenSize replaces it, and rotation and zoom
     * reuse it.
     */
    private String mScreenSize = "Fit Screen";

    /**
     * Switches to the entry at videoIndex by updating the path, title and content URI and the
     * controller title. It builds the player if none exists; otherwise it resets the existing
     * player, points it at the new URI and prepares it synchronously.
     */
    private void loadVideo()
    {
        mVideoPath = videos.get( videoIndex ).getData();
        mVideoTitle = videos.get( videoIndex ).getTitle();
        mVideoUri = ExtractThumbUtility.getVideoContentUri( this, new File( mVideoPath ) );

        controller.setVideoTitle( mVideoTitle );

        if(mediaPlayer == null)
        {
            setupMediaPlayer();
        }
        else
        {
            mediaPlayer.reset();
            // A failed load is only logged, and the player stays without a prepared source.
            try
            {
                mediaPlayer.setDataSource( this, mVideoUri );
                mediaPlayer.prepare();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // While the controller is locked, back does nothing. Otherwise the player is stopped,
        // released and cleared along with the controller, so a later surfaceDestroyed calls
        // resetPlayer, which finds no player left.
        if(controller != null && !controller.isLocked())
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            controller = null;
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void changeScreenSize(String screenSize)
    {
        mScreenSize = screenSize;
        // Resizes against the full device size in pixels and the video size recorded in
        // onPrepared.
        surfaceView.adjustSize( ScreenUtil.getDeviceWidth( this, "pixel" ),
                ScreenUtil.getDeviceHeight( this, "pixel" ), mVideoWidth,
                mVideoHeight, mScreenSize );
    }

    @Override
    public void exit()
    {
        resetPlayer();
        finish();
    }

    @Override
    public int getBufferPercentage()
    {
        // Always reports 0 buffered.
        return 0;
    }

    @Override
    public int getCurrentPosition()
    {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration()
    {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isComplete()
    {
        return mIsComplete;
    }

    @Override
    public boolean isPortrait()
    {
        // Compares the requested orientation, not the actual one; any other requested value,
        // including none, counts as not portrait.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean isPlaying()
    {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    public void loadNextVideo()
    {
        if(videos.size() == 0)
            return;

        // With 3 videos, index 2 wraps to 0, while index 0 or 1 advances by one.
        if(videoIndex + 1 >= videos.size() || videos.size() == 0)
        {
            videoIndex = 0;
            loadVideo();
        }
        else {
            videoIndex++;
            loadVideo();
        }
    }

    public void loadPreviousVideo()
    {
        if(videos.size() == 0)
            return;

        // At index 0 the first video is reloaded from the start rather than wrapping to the last.
        if(videoIndex - 1 < 0)
        {
            videoIndex = 0;
            loadVideo();
        }
        else {
            videoIndex--;
            loadVideo();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        mIsComplete = true;
        // The controller is reset to its finished state; the next video is not loaded
        // automatically.
        controller.resetMediaController();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged( newConfig );
        // Skipped until onPrepared has recorded a nonzero video size.
        if(mVideoWidth > 0 && mVideoHeight > 0)
        {
            surfaceView.adjustSize( ScreenUtil.getDeviceWidth( this, "pixel" ),
                    ScreenUtil.getDeviceHeight( this, "pixel" ), mVideoWidth,
                    mVideoHeight, mScreenSize );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView( R.layout.activity_video_play );

        // When opened with a bare data URI instead of the bundle, videos stays empty, so
        // loadNextVideo and loadPreviousVideo return without doing anything.
        Bundle videoInfo = getIntent().getBundleExtra( "video_info" );
        if(videoInfo != null)
        {
            videos = (List<Video>) videoInfo.getSerializable( "video_list" );
            videoIndex = videoInfo.getInt( "video_index" );

            mVideoPath = videos.get( videoIndex ).getData();
            mVideoTitle = videos.get( videoIndex ).getTitle();

            // A null or empty path finishes the activity, but the rest of onCreate still runs.
            if(mVideoPath != null && !mVideoPath.isEmpty())
                mVideoUri = ExtractThumbUtility.getVideoContentUri( this, new File( mVideoPath ) );
            else
                finish();
        }
        else
            mVideoUri = getIntent().getData();

        surfaceView = findViewById( R.id.videoSurface );
        mContentView = findViewById( R.id.video_container );
        mLoadingView = findViewById( R.id.loading );

        // The player is built later, in surfaceCreated, once the surface holder is ready for
        // setDisplay.
        surfaceView.getHolder().addCallback( this );
        mContentView.setOnClickListener( new ContentClickListener( this ) );

    }

    class ContentClickListener implements View.OnClickListener
    {
        final VideoPlayActivity activity;

        ContentClickListener(VideoPlayActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // Taps on the video area show or hide the controller.
            activity.controller.toggleControllerView();
        }
    }

    @Override
    protected void onDestroy()
    {
        resetPlayer();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        mLoadingView.setVisibility( View.GONE );
        surfaceView.setVisibility( View.VISIBLE );
        mIsComplete = false;
        mVideoHeight = mp.getVideoHeight();
        mVideoWidth = mp.getVideoWidth();
        // A 1920x1080 video requests landscape; a square or taller video requests portrait.
        if(mVideoWidth > mVideoHeight)
        {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        }
        else
        {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
        mediaPlayer.start(); // starting media player as soon as it prepared
        // Brings the controller's play/pause button in line with the playing state.
        controller.togglePausePlay();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
        // Resizes to the container's current size, always in Fit Screen mode, and then stores the
        // video size in the surface view.
        if(mVideoHeight > 0 && mVideoWidth > 0)
        {
            surfaceView.adjustSize( mContentView.getWidth(), mContentView.getHeight(),
                    mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(),
                    "Fit Screen" );
            surfaceView.saveMinMaxVideoSize( mediaPlayer.getVideoWidth(),
                    mediaPlayer.getVideoHeight() );
        }
    }

    @Override
    public void pause()
    {
        if(mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int pos)
    {
        if(mediaPlayer != null)
        {
            mediaPlayer.seekTo( pos );
        }
    }

    /**
     * Builds the player and its controller. Exceptions from the data source are only logged, and
     * prepare is still attempted; the idle player's refusal is logged too. onPrepared fires only if
     * setDataSource succeeded, because the listeners are registered after it.
     */
    private void setupMediaPlayer()
    {
        surfaceView.getHolder().addCallback( this );
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener( this );
        controller = new VideoControllerView.Builder( this, this )
                .withVideoTitle( mVideoTitle ).withVideoSurfaceView( surfaceView )
                .canControlBrightness( true ).canControlVolume( true ).canSeekVideo( true )
                .build( findViewById( R.id.videoSurfaceContainer ) );

        try
        {
            mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
            mediaPlayer.setDataSource( this, mVideoUri );
            mediaPlayer.setOnPreparedListener( this );
            mediaPlayer.setOnCompletionListener( this );
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch(SecurityException e)
        {
            e.printStackTrace();
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        if(mediaPlayer != null)
        {
            mediaPlayer.setDisplay( surfaceView.getHolder() );// bind surface
            // view with
            // media player

            try
            {
                mediaPlayer.prepare();// prepare for playing video
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            catch(IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void start()
    {
        if(mediaPlayer != null)
        {
            mediaPlayer.start();
            mIsComplete = false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // do nothing
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Covers both the first start and a surface rebuilt after a pause; an existing player is
        // rebound to the new holder and resumed.
        if(mediaPlayer == null)
            setupMediaPlayer();
        else
        {
            mediaPlayer.setDisplay( surfaceView.getHolder() );// bind surface
            // view with
            // media player
            mediaPlayer.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // After back has cleared the controller, the player is released. Otherwise it is only
        // paused, so surfaceCreated can resume it.
        if(controller == null)
        {
            resetPlayer();
        }
        else
        {
            if(mediaPlayer != null)
            {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void toggleRotateScreen()
    {
        if(isPortrait())
        {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        }
        else
        {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
    }

    @Override
    public void zoomVideo(String zoom)
    {
        // Zooms relative to the full device size and the current fit mode, then shows the
        // resulting percentage, such as 150%.
        surfaceView.zoomVideo( ScreenUtil.getDeviceWidth( this, "pixel" ),
                ScreenUtil.getDeviceHeight( this, "pixel" ), mediaPlayer.getVideoWidth(),
                mediaPlayer.getVideoHeight(), mScreenSize, zoom );
        controller.showInfo( surfaceView.getZoomPercentage() + "%" );
    }

    private void resetPlayer()
    {
        if(mediaPlayer != null)
        {
            // The player is reset before it is released. Setting the field to null lets the
            // control methods' null checks treat the player as gone.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
