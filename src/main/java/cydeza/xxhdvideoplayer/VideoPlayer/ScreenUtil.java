/*
 * Reads the display metrics for the current orientation and returns the width or height either as
 * raw pixels or divided by the screen density.
 */
package cydeza.xxhdvideoplayer.VideoPlayer;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in the current orientation, in "pixel" or else in dp.
 */
public class ScreenUtil {
  public static int getDeviceWidth(Context context, String unit) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return inUnit(displayMetrics, displayMetrics.widthPixels, unit);
  }

  public static int getDeviceHeight(Context context, String unit) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return inUnit(displayMetrics, displayMetrics.heightPixels, unit);
  }

  private static int inUnit(DisplayMetrics displayMetrics, int pixels, String unit) {
    // Any unit other than "pixel", null included, gives dp: 1080 pixels at density 3.0 give 360.
    return "pixel".equals(unit) ? pixels : Math.round(pixels / displayMetrics.density);
  }
}
