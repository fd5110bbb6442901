package cydeza.xxhdvideoplayer.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The video's surface. Its size follows the screen-size mode and the pinch zoom; it stays centred
 * in its parent, which clips what overflows.
 */
public class ResizeSurfaceView extends SurfaceView {
  /**
   * Each zoom step grows or shrinks the surface by 2%.
   */
  private static final float ZOOM_STEP = 0.02f;
  /**
   * The size that the screen-size mode gave, and the zoom applied to it since.
   */
  private int mBaseWidth, mBaseHeight;
  private float mScale = 1;
  private int mVideoWidth;
  private int mMinWidth, mMinHeight, mMaxWidth, mMaxHeight;

  public ResizeSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * "Fit Screen" shows the whole video as large as the screen allows, "Crop" fills the screen and
   * cuts what overflows, both keeping the video's shape; "Stretch" takes the screen's size and
   * "100%" the video's own. Any zoom is dropped.
   */
  public void adjustSize(int deviceWidth, int deviceHeight, int videoWidth, int videoHeight, String screenSize) {
    if (videoWidth <= 0 || videoHeight <= 0) {
      return;
    }
    float fit = Math.min((float) deviceWidth / videoWidth, (float) deviceHeight / videoHeight);
    float fill = Math.max((float) deviceWidth / videoWidth, (float) deviceHeight / videoHeight);
    switch (screenSize) {
      case "Crop":
        setBaseSize(Math.round(videoWidth * fill), Math.round(videoHeight * fill));
        break;
      case "Stretch":
        setBaseSize(deviceWidth, deviceHeight);
        break;
      case "100%":
        setBaseSize(videoWidth, videoHeight);
        break;
      default:
        setBaseSize(Math.round(videoWidth * fit), Math.round(videoHeight * fit));
        break;
    }
  }

  /**
   * Bounds the zoom of a video that has just been fitted to the screen: down to half that size,
   * up to four times it or to the video's own size, whichever is larger.
   */
  public void saveMinMaxVideoSize(int videoWidth, int videoHeight) {
    mMinWidth = mBaseWidth / 2;
    mMinHeight = mBaseHeight / 2;
    mMaxWidth = Math.max(mBaseWidth * 4, videoWidth);
    mMaxHeight = Math.max(mBaseHeight * 4, videoHeight);
  }

  /**
   * One step of a pinch: "z_in" grows the surface, "z_out" shrinks it, unless that would pass the
   * bounds that saveMinMaxVideoSize set. A surface not sized yet is first sized by the screen-size
   * mode.
   */
  public void zoomVideo(int deviceWidth, int deviceHeight, int videoWidth, int videoHeight, String screenSize,
                        String zoom) {
    mVideoWidth = videoWidth;
    if (mBaseWidth <= 0) {
      adjustSize(deviceWidth, deviceHeight, videoWidth, videoHeight, screenSize);
    }
    float scale = mScale * ("z_in".equals(zoom) ? 1 + ZOOM_STEP : 1 - ZOOM_STEP);
    int width = Math.round(mBaseWidth * scale);
    int height = Math.round(mBaseHeight * scale);
    if (width >= mMinWidth && height >= mMinHeight && width <= mMaxWidth && height <= mMaxHeight) {
      mScale = scale;
      setSize(width, height);
    }
  }

  /**
   * The surface's width against the video's own, as zoomVideo last saw it: 100 is the video's
   * real size, as in the "100%" mode.
   */
  public int getZoomPercentage() {
    return mVideoWidth > 0 ? Math.round(getLayoutParams().width * 100f / mVideoWidth) : 100;
  }

  private void setBaseSize(int width, int height) {
    mBaseWidth = width;
    mBaseHeight = height;
    mScale = 1;
    setSize(width, height);
  }

  private void setSize(int width, int height) {
    ViewGroup.LayoutParams params = getLayoutParams();
    params.width = width;
    params.height = height;
    setLayoutParams(params);
  }
}
