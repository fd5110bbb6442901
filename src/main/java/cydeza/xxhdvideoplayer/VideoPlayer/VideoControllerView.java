/*
 * Builds a video-player control overlay as a FrameLayout: a top bar with back button and title, a
 * bottom bar with play/pause, previous/next, seek bar, time labels, lock, rotation and screen-size
 * buttons, and a center panel that reports volume or brightness changes. Builder collects the
 * settings and the constructor inflates the layout, attaches it to the anchor view and shows it at
 * once. Playback is read and driven only through MediaPlayerControlListener, while one Handler
 * schedules auto-hide (message 1, six seconds after each show) and a progress refresh loop
 * (message 2). Touch gestures share the gesture-start coordinates and mTouchFlag: vertical swipes
 * on the right or left half change volume or brightness, horizontal swipes seek, two-finger
 * pinches zoom and a short tap toggles visibility. The mIsShowing, mIsDragging and mIsLocked flags
 * decide which of these paths may run.
 */
package cydeza.xxhdvideoplayer.VideoPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

import cydeza.xxhdvideoplayer.Activity.VideoPlayActivity;
import cydeza.xxhdvideoplayer.R;
import cydeza.xxhdvideoplayer.Utils.TheUtility;

@SuppressLint("ViewConstructor") public class VideoControllerView extends FrameLayout {
  /**
   * Duration in milliseconds of the slide-in and slide-out animations of the top and bottom bars.
   */
  private static final long ANIMATE_TIME = 300;
  /**
   * Milliseconds moved per qualifying horizontal-swipe move event, so every such ACTION_MOVE seeks
   * another 800 ms.
   */
  private static final long PROGRESS_SEEK = 800;
  /**
   * Cast from the builder's Activity in the constructor, so the controller can only be built with
   * a VideoPlayActivity; the previous and next buttons call its methods directly.
   */
  private VideoPlayActivity mContext;
  private ViewGroup mAnchorView;
  private AudioManager mAudioManager;
  private ImageButton mChangeScreenSizeButton, mBackButton, mIbRotation, mLockScreen;
  /**
   * Carries message 1 (hide the bars) and message 2 (refresh the seek bar and time labels).
   */
  private Handler mHandler = new ControllerViewHandler(this);
  private ImageView mIvVolumeBrightness;
  private ImageButton mNextButton, mPauseButton, mPreviousButton;
  /**
   * Pixel threshold from ViewConfiguration; a pinch must change the finger distance by more than
   * this before any zoom is requested.
   */
  private int mViewScaledTouchSlop;
  private MediaPlayerControlListener mMediaPlayerControlListener;
  private boolean mIsShowing;

  private TextView mCurrentTime, mEndTime;

  private View mBottomLayout, mCenterLayout, mRootView, mTopLayout;

  /**
   * Finger distance that pinch changes are compared against; set on ACTION_POINTER_DOWN and moved
   * to the current distance after each zoom step.
   */
  private float mPrimSecStartTouchDistance;

  private SeekBar mSeekBar;

  private StringBuilder mFormatBuilder;
  private Formatter mFormatter;

  private String mVideoTitle;
  private TextView mTitleText;
  private TextView mTvVolumeBrightness;
  private TextView mTvInfo;
  /**
   * -1 marks that no brightness gesture has started; the first brightness move captures the window
   * value and ACTION_UP resets it to -1.
   */
  private float mCurBrightness = -1;
  /**
   * Same -1 sentinel for the stream volume captured at the start of a volume swipe.
   */
  private int mCurVolume = -1;
  private int mMaxVolume;

  /**
   * mIsDragging is true while the user holds the seek bar thumb, which stops setSeekProgress and
   * the refresh loop from moving the thumb under the finger.
   */
  private boolean mIsDragging, mIsLocked = false;
  private boolean mCanControlVolume, mCanSeekVideo, mCanControlBrightness;
  @DrawableRes private int mPlayIcon, mPauseIcon, mExitIcon;
  @DrawableRes private int mStretchIcon, mShrinkIcon, mLockIcon, mUnlockIcon;
  @DrawableRes private int mPreviousIcon, mNextIcon;
  /**
   * Set by a swipe seek; ACTION_UP checks it to restart playback once the finger lifts.
   */
  private boolean mScrolling = false;
  private WindowManager.LayoutParams attributes;
  /**
   * Kept apart from mHandler so that removeCallbacksAndMessages(null) in showInfo cancels only the
   * pending info fade and not the hide or progress messages.
   */
  private Handler mInfoHandler = new Handler();

  /**
   * Both arrays are read with the same mScreenSizeIndex on a screen-size click, so entry i of the
   * labels goes with entry i of the icons.
   */
  private String[] SCREEN_SIZES = { "Fit Screen", "Crop", "Stretch", "100%" };
  private int[] SCREEN_SIZE_ICONS = { R.drawable.ic_crop, R.drawable.ic_stretch, R.drawable.ic_100, R.drawable.ic_fit_screen };
  /**
   * Starts at 1, so the first click sends "Crop"; later clicks go 2, 3, 0, 1 and so on.
   */
  private int mScreenSizeIndex = 1;

  private View.OnClickListener mBackListener = new BackClickListener(this);

  private View.OnClickListener mChangeScreenSizeListener = new ScreenSizeClickListener(this);

  private ViewConfiguration viewConfig;
  private SurfaceView mSurfaceView;
  /**
   * Routes move events: -1 after ACTION_DOWN, 1 once volume changed, 2 once brightness changed, 3
   * after a second finger landed; 0 is only its initial value before the first ACTION_DOWN.
   */
  private int mTouchFlag;
  /**
   * Raw screen coordinates of the gesture's first touch; -1 on both axes means no gesture is in
   * progress.
   */
  private float mTouchY = -1;
  private float mTouchX = -1;
  private float mSecTouchX = -1, mSecTouchY = -1;
  /**
   * View-local coordinates of ACTION_DOWN, compared with ACTION_UP to decide whether the touch was
   * a tap.
   */
  private float mPressedX;
  private float mPressedY;
  private long pressStartTime;

  private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekListener(this);

  /**
   * Copies the builder's settings, puts the system into manual brightness mode and seeds the
   * window brightness from the system value, then builds the views and shows them. setAnchorView
   * must come before show, since show needs mAnchorView and the inflated bars.
   */
  public VideoControllerView(Builder builder) {
    super(builder.context);

    mContext = (VideoPlayActivity) builder.context;
    mMediaPlayerControlListener = builder.mediaPlayerControlListener;
    mVideoTitle = builder.videoTitle;
    mCanSeekVideo = builder.canSeekVideo;
    mCanControlVolume = builder.canControlVolume;
    mCanControlBrightness = builder.canControlBrightness;
    mExitIcon = builder.exitIcon;
    mPauseIcon = builder.pauseIcon;
    mPlayIcon = builder.playIcon;
    mStretchIcon = builder.stretchIcon;
    mShrinkIcon = builder.shrinkIcon;
    mLockIcon = builder.lockIcon;
    mUnlockIcon = builder.unlockIcon;
    mNextIcon = builder.nextVideoIcon;
    mPreviousIcon = builder.previousVideoIcon;
    mSurfaceView = builder.surfaceView;

    // Writing Settings.System values needs the WRITE_SETTINGS permission on newer Android
    // versions, otherwise putInt throws a SecurityException.
    Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    try {
      attributes = mContext.getWindow().getAttributes();
      // The system setting runs 0 to 255 and the window field 0 to 1, so a setting of 128 becomes
      // about 0.50.
      attributes.screenBrightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
      mContext.getWindow().setAttributes(attributes);
    } catch (Settings.SettingNotFoundException e) {
      // When the setting cannot be read the window keeps its current brightness.
      e.printStackTrace();
    }
    setAnchorView(builder.anchorView);
    show();
  }

  /**
   * Gives "position / duration" as formatted by TheUtility; used for the info text shown while
   * swipe-seeking.
   */
  private String currentTimeString(int position, int duration) {
    return TheUtility.parseTimeFromMilliseconds(position + "")
        + " / "
        + TheUtility.parseTimeFromMilliseconds(duration + "");
  }

  // returns distance in DP
  private float distance(Context context, float prevX, float prevY, float cX,
                         float cY) {
    float distance = (float) Math.sqrt(Math.pow(prevX - cX, 2) + Math.pow(prevY - cY, 2));
    return pxToDp(context, distance);
  }

  /**
   * Locking hides every playback control in the bottom bar and shows the unlock icon, but the lock
   * button itself stays visible so the user can unlock. isLocked also blocks swipe seeking and
   * pinch zoom in onTouchEvent.
   */
  private void doLockScreen(boolean b) {
    if (b) {
      mBottomLayout.setBackgroundColor(Color.TRANSPARENT);

      mLockScreen.setImageResource(mUnlockIcon);

      mPauseButton.setVisibility(View.INVISIBLE);
      mNextButton.setVisibility(View.INVISIBLE);
      mPreviousButton.setVisibility(View.INVISIBLE);
      mSeekBar.setVisibility(View.INVISIBLE);
      mCurrentTime.setVisibility(View.INVISIBLE);
      mEndTime.setVisibility(View.INVISIBLE);
      mIbRotation.setVisibility(View.INVISIBLE);
    } else {
      mBottomLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
      mLockScreen.setImageResource(mLockIcon);

      mPauseButton.setVisibility(View.VISIBLE);
      mNextButton.setVisibility(View.VISIBLE);
      mPreviousButton.setVisibility(View.VISIBLE);
      mSeekBar.setVisibility(View.VISIBLE);
      mCurrentTime.setVisibility(View.VISIBLE);
      mEndTime.setVisibility(View.VISIBLE);
      mIbRotation.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Asks the listener which state it is in, flips it, then redraws the button; togglePausePlay
   * reads isPlaying again after the call, so the icon follows the state the listener reports.
   */
  private void doPauseResume() {
    if (mMediaPlayerControlListener == null) {
      return;
    }

    if (mMediaPlayerControlListener.isPlaying()) {
      mMediaPlayerControlListener.pause();
    } else {
      mMediaPlayerControlListener.start();
    }
    togglePausePlay();
  }

  private void doToggleScreenRotate() {
    if (mMediaPlayerControlListener != null) mMediaPlayerControlListener.toggleRotateScreen();
  }

  /**
   * Slides the top bar up and the bottom bar down by their own heights. mIsShowing stays true
   * until HideEndListener runs at the end of the animation, and the view is not detached from the
   * anchor.
   */
  private void hide() {
    if (mAnchorView == null) {
      return;
    }
    ViewAnimator.of(mTopLayout)
        .animate()
        .translationY(-mTopLayout.getHeight())
        .duration(ANIMATE_TIME)
        .andAnimate(mBottomLayout)
        .translationY(mBottomLayout.getHeight())
        .duration(ANIMATE_TIME)
        .end(new HideEndListener(this));
  }

  /**
   * Must run after mRootView is inflated, since every lookup goes through it.
   */
  private void initControllerView() {
    mTopLayout = mRootView.findViewById(R.id.layout_top);
    mBackButton = mRootView.findViewById(R.id.top_back);
    mBackButton.setImageResource(mExitIcon);

    if (mBackButton != null) {
      mBackButton.requestFocus();
      mBackButton.setOnClickListener(mBackListener);
    }
    mTitleText = mRootView.findViewById(R.id.top_title);
    mCenterLayout = mRootView.findViewById(R.id.layout_center);
    mCenterLayout.setVisibility(View.GONE);
    mTvVolumeBrightness = mRootView.findViewById(R.id.tv_volume_brightness);
    mChangeScreenSizeButton = mRootView.findViewById(R.id.screens);
    mIvVolumeBrightness = mRootView.findViewById(R.id.iv_volume_brightness);
    mTvInfo = mRootView.findViewById(R.id.tv_info);
    mIbRotation = mRootView.findViewById(R.id.ib_rotation);
    mBottomLayout = mRootView.findViewById(R.id.layout_bottom);
    mPauseButton = mRootView.findViewById(R.id.bottom_pause);
    mLockScreen = mRootView.findViewById(R.id.bottom_lock);
    mNextButton = mRootView.findViewById(R.id.bottom_next);
    mPreviousButton = mRootView.findViewById(R.id.bottom_previous);
    mSeekBar = mRootView.findViewById(R.id.bottom_seekbar);

    // The slop is scaled to the screen density by ViewConfiguration.
    viewConfig = ViewConfiguration.get(mContext);
    mViewScaledTouchSlop = viewConfig.getScaledTouchSlop();

    if (mIbRotation != null) {
      mIbRotation.setOnClickListener(mRotateScreenListener);
    } else {
      Toast.makeText(getContext(), "Its Null", Toast.LENGTH_SHORT).show();
    }

    if (mPauseButton != null) {
      mPauseButton.setOnClickListener(mPauseListener);
    }

    if (mNextButton != null) {
      mNextButton.setOnClickListener(mNextButtonListener);
    }

    if (mChangeScreenSizeButton != null) {
      mChangeScreenSizeButton.setOnClickListener(mChangeScreenSizeListener);
    }

    if (mPreviousButton != null) {
      mPreviousButton.setOnClickListener(mPreviousButtonListener);
    }

    if (mLockScreen != null) {
      mLockScreen.setOnClickListener(mLockScreenListener);
    }

    if (mSeekBar != null) {
      mSeekBar.setOnSeekBarChangeListener(mSeekListener);
      // The seek bar works in thousandths of the duration rather than milliseconds, so any video
      // length maps onto 0 to 1000.
      mSeekBar.setMax(1000);
    }
    mEndTime = mRootView.findViewById(R.id.bottom_time);
    mCurrentTime = mRootView.findViewById(R.id.bottom_time_current);
    // The Formatter appends into mFormatBuilder, which stringToTime empties before each use.
    mFormatBuilder = new StringBuilder();
    mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
  }

  /**
   * Field initializers run before the constructor body, so these listeners already exist when
   * initControllerView, called from the constructor, attaches them.
   */
  private View.OnClickListener mLockScreenListener = new LockClickListener(this);

  private View.OnClickListener mNextButtonListener = new NextClickListener(this);

  private View.OnClickListener mPauseListener = new PauseClickListener(this);

  private View.OnClickListener mPreviousButtonListener = new PreviousClickListener(this);

  private View.OnClickListener mRotateScreenListener = new RotateClickListener(this);

  private View makeControllerView() {
    // Inflated without a parent; the layout params come from the addView call in setAnchorView.
    mRootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.media_controller, null);
    initControllerView();
    return mRootView;
  }

  /**
   * Divides by the density factor: 45 px on a density-3 screen gives 15 dp.
   */
  private static float pxToDp(Context context, float px) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

    return px / displayMetrics.density;
  }

  /**
   * Seeks 800 ms back from the current position: at 10,000 ms it seeks to 9,200. The value goes to
   * seekTo as computed, so at 500 ms the listener receives -300.
   */
  private void seekBackWard() {
    if (mMediaPlayerControlListener != null) {
      // Marks the gesture as a seek so ACTION_UP calls start() afterwards.
      mScrolling = true;
      int seekPosition = (int) (mMediaPlayerControlListener.getCurrentPosition() - PROGRESS_SEEK);
      mMediaPlayerControlListener.seekTo(seekPosition);
      setSeekProgress();
      showInfo(currentTimeString(seekPosition, mMediaPlayerControlListener.getDuration()));

      if (!mScrolling) if (mIsShowing) show();
    }
  }

  /**
   * Mirror of seekBackWard: at 10,000 ms it seeks to 10,800 and shows that time in the info text.
   */
  private void seekForWard() {
    if (mMediaPlayerControlListener != null) {
      mScrolling = true;
      int seekPosition = (int) (mMediaPlayerControlListener.getCurrentPosition() + PROGRESS_SEEK);
      mMediaPlayerControlListener.seekTo(seekPosition);
      setSeekProgress();
      showInfo(currentTimeString(seekPosition, mMediaPlayerControlListener.getDuration()));

      if (!mScrolling) if (mIsShowing) show();
    }
  }

  /**
   * Clears any previous children and inflates a fresh control layout, so calling it again rebuilds
   * all the views and rebinds their listeners.
   */
  private void setAnchorView(ViewGroup anchorView) {
    mAnchorView = anchorView;
    FrameLayout.LayoutParams frameParams =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    removeAllViews();
    View rootView = makeControllerView();
    addView(rootView, frameParams);
    setUpVolumeControl();
  }

  @SuppressLint("WrongConstant")
  private void setUpVolumeControl() {
    if (mCanControlVolume) {
      mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
      mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
  }

  /**
   * Returns the current position in milliseconds, or 0 without touching the views when the
   * listener is null or the thumb is being dragged. The refresh loop uses the returned value to
   * time its next tick.
   */
  private int setSeekProgress() {
    if ((mMediaPlayerControlListener == null) || mIsDragging) {
      return 0;
    }
    int position = mMediaPlayerControlListener.getCurrentPosition();
    int duration = mMediaPlayerControlListener.getDuration();

    if (mSeekBar != null) {
      if (duration > 0) {
        // The long product keeps the multiply in range: in int, 1000 * position would overflow
        // past 2,147,483 ms (about 35.8 minutes). Example: position 30,000 of 120,000 gives 250.
        long pos = 1000L * position / duration;
        mSeekBar.setProgress((int) pos);
      }
      int percent = mMediaPlayerControlListener.getBufferPercentage();
      // Scales the 0-100 buffer percentage to the 0-1000 bar, so 40% becomes 400.
      mSeekBar.setSecondaryProgress(percent * 10);
    }

    if (mEndTime != null) mEndTime.setText(stringToTime(duration));
    if (mCurrentTime != null) {
      mCurrentTime.setText(stringToTime(position));
      // On completion the current label shows the full duration instead of the reported position.
      if (mMediaPlayerControlListener.isComplete()) {
        mCurrentTime.setText(stringToTime(duration));
      }
    }
    // The title is reapplied on every refresh, so a title set with setVideoTitle appears at the
    // next tick.
    mTitleText.setText(mVideoTitle);

    return position;
  }

  /**
   * Attaches and animates the bars in only when hidden; every call, hidden or not, refreshes
   * progress, restarts the six-second hide timer and kicks the progress loop. The controller is
   * added to the anchor only when the anchor holds exactly two children.
   */
  private void show() {
    if (!mIsShowing && mAnchorView != null) {
      FrameLayout.LayoutParams layoutParams =
          new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      if (mAnchorView.getChildCount() == 2) mAnchorView.addView(this, layoutParams);
      // The slide-in waits until the top bar has a measured size, because the start offsets use
      // the bar heights.
      ViewAnimator.of(mTopLayout).waitForSize(new ShowSizeListener(this));
    }
    setSeekProgress();
    if (mPauseButton != null) {
      mPauseButton.requestFocus();
    }
    // schedule hiding the controller
    Message msg = mHandler.obtainMessage(1);
    mHandler.removeMessages(1);
    mHandler.sendMessageDelayed(msg, 6000);
    togglePausePlay();
    // cause the progress bar to be updated even if mIsShowing
    // was already true.  This happens, for example, if we're
    // paused with the progress bar showing the user hits play.
    mHandler.sendEmptyMessage(2);
  }

  /**
   * Example: 3,725,000 ms is 3,725 s, giving "1:02:05"; 65,000 ms gives "01:05" because the hours
   * field appears only when hours are above zero.
   */
  private String stringToTime(int timeMS) {
    int totalSeconds = timeMS / 1000;
    int seconds = totalSeconds % 60;
    int minutes = (totalSeconds / 60) % 60;
    int hours = totalSeconds / 3600;

    // Without clearing, each call would append to the text left by the previous one in the shared
    // builder.
    mFormatBuilder.setLength(0);
    return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        : mFormatter.format("%02d:%02d", minutes, seconds).toString();
  }

  /**
   * Does nothing until the views and the listener exist.
   */
  private void toggleLock() {
    if (mRootView == null || mMediaPlayerControlListener == null) {
      return;
    }
    if (mIsLocked) {
      mIsLocked = false;
      doLockScreen(false);
    } else {
      mIsLocked = true;
      doLockScreen(true);
    }
  }

  /**
   * deltaY is the upward swipe as a fraction of the screen height, measured from the start of the
   * gesture, so it sets an offset from the brightness captured once per gesture rather than adding
   * up per event. Example: start 0.50, delta 0.30 gives 0.50 + 0.02 = 0.52.
   */
  private void updateBrightness(float deltaY) {
    if (mCurBrightness == -1) {
      mCurBrightness = mContext.getWindow().getAttributes().screenBrightness;
      // A window value of -1 (BRIGHTNESS_OVERRIDE_NONE) or anything up to 0.01 starts from 0.01.
      if (mCurBrightness <= 0.01f) {
        mCurBrightness = 0.01f;
      }
    }
    mCenterLayout.setVisibility(View.VISIBLE);
    mTouchFlag = 2;
    attributes = mContext.getWindow().getAttributes();
    attributes.screenBrightness = mCurBrightness + deltaY / 15f;

    if (attributes.screenBrightness >= 1.0f) {
      attributes.screenBrightness = 1.0f;
    } else if (attributes.screenBrightness <= 0.01f) {
      attributes.screenBrightness = 0.01f;
    }
    mContext.getWindow().setAttributes(attributes);
    // Shows the clamped value as a percentage, 0.52 becoming "52%".
    mTvVolumeBrightness.setText((int) (attributes.screenBrightness / 1.0f * 100) + "%");
  }

  /**
   * New volume = max * delta * 2.2 + starting volume, clamped to 0..max. Example: max 15, delta
   * 0.2, start 5 gives (int) 6.6 = 6, then 11; a delta of -0.2 gives (int) -6.6 = -6, then -1,
   * clamped to 0.
   */
  private void updateVolume(float deltaY) {
    mCenterLayout.setVisibility(View.VISIBLE);
    mTouchFlag = 1;
    if (mCurVolume == -1) {
      mCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      if (mCurVolume < 0) {
        mCurVolume = 0;
      }
    }
    int volume = (int) (mMaxVolume * deltaY * 2.2) + mCurVolume;

    if (volume > mMaxVolume) {
      volume = mMaxVolume;
    }

    if (volume < 0) {
      volume = 0;
    }
    // Flags 0 changes the level without showing the system volume UI or playing a sound.
    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    mTvVolumeBrightness.setText(String.valueOf(volume));
  }

  /**
   * Euclidean distance in pixels between the two pointers; 0 when fewer than two fingers are down.
   */
  public float distanceBetweenTwoTouch(MotionEvent event, int pointerA, int pointerB) {

    if (event.getPointerCount() < 2) {
      return 0;
    }

    final float x = event.getX(pointerA) - event.getX(pointerB);
    final float y = event.getY(pointerA) - event.getY(pointerB);

    return ((float) Math.sqrt(x * x + y * y));
  }

  /**
   * true seeks forward, false backward; ignored while locked or when seeking was disabled in the
   * builder.
   */
  public void doHorizontalScroll(boolean b) {
    if (!isLocked() && mCanSeekVideo) {
      if (b) {
        seekForWard();
      } else {
        seekBackWard();
      }
    }
  }

  public boolean isLocked() {
    return mIsLocked;
  }

  public boolean isShowing() {
    return mIsShowing;
  }

  /**
   * deltaY and distance are measured from the raw coordinates of ACTION_DOWN, and their ratio,
   * slope, separates vertical from horizontal swipes. Returning true keeps the move events coming;
   * moves that change nothing return false.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float deltaY = 0, distance;
    float slope, delta = 0;

    // Before a gesture has started both deltas stay 0.
    if (mTouchX != -1 && mTouchY != -1) {
      deltaY = event.getRawY() - mTouchY;
      distance = event.getRawX() - mTouchX;
    } else {
      distance = 0;
    }
    // NaN when there is no movement yet
    slope = Math.abs(deltaY / distance);

    // ACTION_MASK strips the pointer-index bits so ACTION_POINTER_DOWN matches whichever finger
    // lands second.
    switch (event.getAction() & MotionEvent.ACTION_MASK) {

      case MotionEvent.ACTION_DOWN:
        pressStartTime = SystemClock.uptimeMillis();

        mPressedX = event.getX();
        mPressedY = event.getY();

        mTouchX = event.getRawX();
        mTouchY = event.getRawY();
        mTouchFlag = -1;

        break;

      case MotionEvent.ACTION_UP:
        // A tap is a press shorter than one second that moved less than 15 dp.
        long pressDuration = SystemClock.uptimeMillis() - pressStartTime;

        // ex: If a Point A (x1, y1) has moved to (x2, y2)
        // just find the distance d = sqrt((x1-x2)^2 + (y1-y2)^2)
        // if d is less than some value, we could regard it as a tap.
        if (pressDuration < 1000L
            && distance(mContext, mPressedX, mPressedY, event.getX(), event.getY()) < 15f) {

          toggleControllerView();
        }

        /**
         * Reset the gesture
         */
        mTouchX = -1;
        mTouchY = -1;
        mCurVolume = -1;
        mCurBrightness = -1;
        mCenterLayout.setVisibility(View.GONE);
        // mScrolling is set only inside seekBackWard and seekForWard after their listener null
        // check, so the listener exists here; playback restarts after any swipe seek.
        if (mScrolling) {
          mScrolling = false;
          mMediaPlayerControlListener.start();
          togglePausePlay();
        }
        break;

      case MotionEvent.ACTION_POINTER_DOWN:
        // Once the flag is 3, the vertical and horizontal branches are closed until the next
        // ACTION_DOWN.
        mTouchFlag = 3;
        mSecTouchX = event.getX(1);
        mSecTouchY = event.getY(1);
        mPrimSecStartTouchDistance = distanceBetweenTwoTouch(event, 0, 1);
        break;

      case MotionEvent.ACTION_MOVE:
        // Vertical movement more than twice the horizontal counts as a volume or brightness swipe:
        // 100 px up with 20 px sideways gives a slope of 5. A 0/0 slope is NaN, which also enters
        // here, and then returns false because delta is 0.
        if (!(slope <= 2f) && event.getPointerCount() == 1 &&
            (mTouchFlag == 2 || mTouchFlag == 1 || mTouchFlag == -1)) {
          // Negated so an upward swipe gives a positive fraction: on a 1920 px tall screen a 384
          // px rise gives 0.2. The 0.08 threshold below is about 154 px on that screen.
          delta = -(deltaY / ScreenUtil.getDeviceHeight(mContext, "pixel"));
          if (Math.abs(delta) >= 0.08) {
            // The right half controls volume and the left half controls brightness, each only if
            // the builder enabled it. A touch exactly on the midline changes neither.
            if (mCanControlVolume && event.getRawX() > ScreenUtil.getDeviceWidth(mContext, "pixel") / 2f) {
              mIvVolumeBrightness.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_volume));
              updateVolume(delta);
            }
            if (mCanControlBrightness && event.getRawX() < ScreenUtil.getDeviceWidth(mContext, "pixel") / 2f) {
              mIvVolumeBrightness.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_brightness));
              updateBrightness(delta);
            }
          } else {
            return false;
          }
        } else if (Math.abs(distance) > 60 && event.getPointerCount() == 1 && (mTouchFlag == -1 || mTouchFlag == 0)) {
          doHorizontalScroll(distance > 0);
        } else if (isLocked() || event.getPointerCount() != 2) {
          return false;
        } else {
          // Reached only with exactly two pointers while unlocked.
          float currentTouchDistance = distanceBetweenTwoTouch(event, 0, 1);

          // The second clause implies the first. Zoom-out happens only when the fingers close by
          // more than the touch slop, and zoom-in only when they spread by more than it.
          if (currentTouchDistance - mPrimSecStartTouchDistance <= mViewScaledTouchSlop
              && currentTouchDistance - mPrimSecStartTouchDistance < -mViewScaledTouchSlop) {
            mMediaPlayerControlListener.zoomVideo("z_out");
            // The baseline is reset on every zoom, so each step compares against the last zoom.
            mPrimSecStartTouchDistance = currentTouchDistance;
          } else if (currentTouchDistance - mPrimSecStartTouchDistance > mViewScaledTouchSlop) {
            mMediaPlayerControlListener.zoomVideo("z_in");
            mPrimSecStartTouchDistance = currentTouchDistance;
          }
        }
        break;

    }
    return true;
  }

  /**
   * Rewinds the bar, icon and player to the start; it has no null checks, so the views and
   * listener must already exist.
   */
  public void resetMediaController() {
    mSeekBar.setProgress(0);
    mPauseButton.setImageResource(mPlayIcon);
    mMediaPlayerControlListener.seekTo(0);
  }

  /**
   * Also applies the state to the pause button and seek bar, which are children of the inflated
   * layout rather than of this view.
   */
  @Override public void setEnabled(boolean enabled) {
    if (mPauseButton != null) {
      mPauseButton.setEnabled(enabled);
    }
    if (mSeekBar != null) {
      mSeekBar.setEnabled(enabled);
    }
    super.setEnabled(enabled);
  }

  /**
   * Stored only; setSeekProgress shows it at the next refresh.
   */
  public void setVideoTitle(String title) {
    mVideoTitle = title;
  }

  /**
   * Shows the text for 500 ms, then fades it out over 200 ms. Each call cancels the pending fade,
   * so rapid seeks keep the text up, and alpha is reset because an earlier fade may have left it
   * faded.
   */
  public void showInfo(String info) {
    mTvInfo.setVisibility(VISIBLE);
    mTvInfo.setAlpha(1f);
    mTvInfo.setText(info);
    mInfoHandler.removeCallbacksAndMessages(null);
    mInfoHandler.postDelayed(new HideInfoRunnable(this), 500);
  }

  /**
   * When showing, replaces the pending six-second hide with one after 100 ms; otherwise shows the
   * bars.
   */
  public void toggleControllerView() {
    if (isShowing()) {
      Message msg = mHandler.obtainMessage(1);
      mHandler.removeMessages(1);
      mHandler.sendMessageDelayed(msg, 100);
    } else {
      show();
    }
  }

  /**
   * While playing the button shows the pause icon, since pressing it would pause; otherwise it
   * shows the play icon.
   */
  public void togglePausePlay() {
    if (mRootView == null || mPauseButton == null || mMediaPlayerControlListener == null) {
      return;
    }
    if (mMediaPlayerControlListener.isPlaying()) {
      mPauseButton.setImageResource(mPauseIcon);
    } else {
      mPauseButton.setImageResource(mPlayIcon);
    }
  }

  /**
   * Everything the controller does to playback goes through this interface; zoomVideo receives
   * "z_in" or "z_out", and changeScreenSize receives one of the SCREEN_SIZES labels.
   */
  public interface MediaPlayerControlListener {
    void changeScreenSize(String screenSize);

    void exit();

    int getBufferPercentage();

    int getCurrentPosition();

    int getDuration();

    boolean isComplete();

    boolean isPortrait();

    boolean isPlaying();

    void pause();

    void seekTo(int pos);

    void start();

    void toggleRotateScreen();

    void zoomVideo(String zoom);
  }

  /**
   * Holds the controller through a WeakReference, so delayed messages still queued do not keep the
   * view alive.
   */
  private static class ControllerViewHandler extends Handler {
    private final WeakReference<VideoControllerView> mView;

    ControllerViewHandler(VideoControllerView view) {
      mView = new WeakReference<>(view);
    }

    @Override public void handleMessage(Message msg) {
      VideoControllerView view = mView.get();
      if (view == null || view.mMediaPlayerControlListener == null) {
        return;
      }

      switch (msg.what) {
        case 1: // hide the control View
          view.hide();
          break;
        case 2: //update the progress of the seek Bar
          int pos = view.setSeekProgress();
          // The loop continues only while shown, not dragging and playing. The delay lands the
          // next tick on a whole second: position 12,345 gives 655 ms, reaching 13,000.
          if (!view.mIsDragging && view.mIsShowing && view.mMediaPlayerControlListener.isPlaying()) {
            msg = obtainMessage(2);
            sendMessageDelayed(msg, 1000 - (pos % 1000));
          }
          break;
      }
    }
  }

  /**
   * Clears mIsShowing once the slide-out ends and stops the progress loop, so the next tap shows
   * the bars again.
   */
  private class HideEndListener implements ViewAnimator.Listeners.End {
    final VideoControllerView controller;

    HideEndListener(VideoControllerView vc) {
      controller = vc;
    }

    @Override public void onEnd() {
      controller.mHandler.removeMessages(2);
      controller.mIsShowing = false;
    }
  }

  /**
   * Fades the info text to transparent in 200 ms, then hides it via its nested end listener.
   */
  class HideInfoRunnable implements Runnable {
    final VideoControllerView controller;

    HideInfoRunnable(VideoControllerView vc) {
      controller = vc;
    }

    @Override public void run() {
      ViewAnimator.of(controller.mTvInfo)
          .animate()
          .alpha(0f)
          .duration(200L)
          .end(new HideInfoEndListener(this));
    }

    class HideInfoEndListener implements ViewAnimator.Listeners.End {
      final HideInfoRunnable owner;

      HideInfoEndListener(HideInfoRunnable owner) {
        this.owner = owner;
      }

      @Override public void onEnd() {
        // GONE after the fade, so the hidden text takes no layout space until showInfo makes it
        // visible again.
        owner.controller.mTvInfo.setVisibility(GONE);
      }
    }
  }

  /**
   * Sends the label at the current index, shows the matching icon and label, then advances the
   * index, wrapping from 3 to 0. show() restarts the hide timer.
   */
  class ScreenSizeClickListener implements View.OnClickListener {
    final VideoControllerView controller;

    ScreenSizeClickListener(VideoControllerView vc) {
      controller = vc;
    }

    @Override public void onClick(View v) {
      if (mScreenSizeIndex < 4) {
        controller.mMediaPlayerControlListener.changeScreenSize(controller.SCREEN_SIZES[controller.mScreenSizeIndex]);
        mChangeScreenSizeButton.setImageResource(controller.SCREEN_SIZE_ICONS[controller.mScreenSizeIndex]);
        controller.showInfo(controller.SCREEN_SIZES[controller.mScreenSizeIndex]);
      }
      /**
       * increment screen size index
       */
      if (mScreenSizeIndex == 3) {
        mScreenSizeIndex = 0;
      } else {
        mScreenSizeIndex++;
      }
      show();
    }
  }

  /**
   * Each button listener below runs its action and then calls show(), which keeps the bars up and
   * restarts the six-second hide timer.
   */
  class RotateClickListener implements View.OnClickListener {
    final VideoControllerView controller;

    RotateClickListener(VideoControllerView vc) {
      controller = vc;
    }

    @Override public void onClick(View v) {
      controller.doToggleScreenRotate();
      controller.show();
    }
  }

  class PreviousClickListener implements View.OnClickListener {
    final VideoControllerView controller;

    PreviousClickListener(VideoControllerView vc) {
      controller = vc;
    }

    @Override public void onClick(View v) {
      // Calls the activity directly rather than the listener, which needs the VideoPlayActivity
      // cast done in the constructor.
      controller.mContext.loadPreviousVideo();
      controller.show();
    }
  }

  class NextClickListener implements View.OnClickListener {
    final VideoControllerView controller;

    NextClickListener(VideoControllerView vc) {
      controller = vc;
    }

    @Override public void onClick(View v) {
      controller.mContext.loadNextVideo();
      controller.show();
    }
  }

  class LockClickListener implements View.OnClickListener {
    final VideoControllerView controller;

    LockClickListener(VideoControllerView vc) {
      controller = vc;
    }

    @Override public void onClick(View v) {
      controller.toggleLock();
      controller.show();
    }
  }

  class PauseClickListener implements View.OnClickListener {
    final VideoControllerView controller;

    PauseClickListener(VideoControllerView vc) {
      controller = vc;
    }

    @Override public void onClick(View v) {
      controller.doPauseResume();
      controller.show();
    }
  }

  class BackClickListener implements View.OnClickListener {
    final VideoControllerView controller;

    BackClickListener(VideoControllerView vc) {
      controller = vc;
    }

    @Override public void onClick(View v) {
      // Exits without calling show(); the listener must be non-null here.
      controller.mMediaPlayerControlListener.exit();
    }
  }

  /**
   * Seeks only for user-made changes, converting thousandths back to milliseconds: progress 250 of
   * a 120,000 ms video seeks to 30,000.
   */
  class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final VideoControllerView controller;

    SeekListener(VideoControllerView vc) {
      controller = vc;
    }

    @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
      if (controller.mMediaPlayerControlListener == null || !fromuser) {
        // We're not interested in programmatically generated changes to
        // the progress bar's position.
        return;
      }

      long duration = controller.mMediaPlayerControlListener.getDuration();
      long newposition = (duration * progress) / 1000L;
      controller.mMediaPlayerControlListener.seekTo((int) newposition);
      if (controller.mCurrentTime != null) {
        controller.mCurrentTime.setText(controller.stringToTime((int) newposition));
      }
    }

    /**
     * show() runs before the flag is set, so its refresh still moves the thumb once; then the loop
     * is stopped for the rest of the drag.
     */
    @Override public void onStartTrackingTouch(SeekBar bar) {
      controller.show();
      controller.mIsDragging = true;
      controller.mHandler.removeMessages(2);
    }

    @Override public void onStopTrackingTouch(SeekBar bar) {
      // The flag must be cleared first, or setSeekProgress would return 0 without updating the
      // bar.
      controller.mIsDragging = false;
      controller.setSeekProgress();
      controller.togglePausePlay();
      controller.show();
      controller.mHandler.sendEmptyMessage(2);
    }
  }

  /**
   * Starts the slide-in once the bars have a size, moving each bar from one height off-screen back
   * to its rest position.
   */
  class ShowSizeListener implements ViewAnimator.Listeners.Size {
    final VideoControllerView controller;

    ShowSizeListener(VideoControllerView vc) {
      controller = vc;
    }

    @Override public void onSize(ViewAnimator animator) {
      animator.animate()
          .translationY(-controller.mTopLayout.getHeight(), 0)
          .duration(ANIMATE_TIME)
          .andAnimate(controller.mBottomLayout)
          .translationY(controller.mBottomLayout.getHeight(), 0)
          .duration(ANIMATE_TIME)
          .start(new ShowStartListener(this));
    }

    class ShowStartListener implements ViewAnimator.Listeners.Start {
      final ShowSizeListener owner;

      ShowStartListener(ShowSizeListener owner) {
        this.owner = owner;
      }

      @Override public void onStart() {
        // mIsShowing becomes true only here, so the message 2 sent by show() during a
        // hidden-to-shown change can find it false and stop the loop; resending it here restarts
        // the loop.
        owner.controller.mIsShowing = true;
        owner.controller.mHandler.sendEmptyMessage(2);
      }
    }
  }

  /**
   * Builder class to facilitate the process of building a configurable video controller.
   */
  public static class Builder {
    private ViewGroup anchorView;
    private Activity context;
    private boolean canControlBrightness = true;
    private boolean canControlVolume = true;
    private boolean canSeekVideo = true;

    @DrawableRes
    private int exitIcon = R.drawable.ic_back;
    @DrawableRes
    private int lockIcon = R.drawable.ic_lock_open;
    @DrawableRes
    private int nextVideoIcon = R.drawable.ic_next;
    @DrawableRes
    private int pauseIcon = R.drawable.ic_pause;
    @DrawableRes
    private int playIcon = R.drawable.ic_play;
    @DrawableRes
    private int previousVideoIcon = R.drawable.ic_previous;
    @DrawableRes
    private int shrinkIcon = R.drawable.ic_100;
    @DrawableRes
    private int stretchIcon = R.drawable.ic_fit_screen;
    @DrawableRes
    private int unlockIcon = R.drawable.ic_lock;

    private MediaPlayerControlListener mediaPlayerControlListener;

    private SurfaceView surfaceView;

    private String videoTitle = "";

    /**
     * The context must be a VideoPlayActivity, since the controller's constructor casts it to that
     * class.
     */
    public Builder(@Nullable Activity context, @Nullable MediaPlayerControlListener listener) {
      this.context = context;
      this.mediaPlayerControlListener = listener;
    }

    public VideoControllerView build(@Nullable ViewGroup anchorView) {
      this.anchorView = anchorView;
      return new VideoControllerView(this);
    }

    public Builder canControlBrightness(boolean b) {
      canControlBrightness = b;
      return this;
    }

    public Builder canControlVolume(boolean b) {
      canControlVolume = b;
      return this;
    }

    public Builder canSeekVideo(boolean b) {
      canSeekVideo = b;
      return this;
    }

    public Builder exitIcon(@DrawableRes int resId) {
      exitIcon = resId;
      return this;
    }

    public Builder pauseIcon(@DrawableRes int resId) {
      pauseIcon = resId;
      return this;
    }

    /**
     * Replaces the activity given to the constructor.
     */
    public Builder with(@Nullable Activity context) {
      this.context = context;
      return this;
    }

    public Builder withMediaControlListener(@Nullable MediaPlayerControlListener lis) {
      mediaPlayerControlListener = lis;
      return this;
    }

    public Builder withVideoSurfaceView(@Nullable SurfaceView view) {
      surfaceView = view;
      return this;
    }

    public Builder withVideoTitle(String title) {
      videoTitle = title;
      return this;
    }
  }
}
