package cydeza.xxhdvideoplayer.VideoPlayer;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in the current orientation, in "pixel" or else in dp.
 */
public class ScreenUtil {
  public static int getDeviceWidth(Context context, String unit) {
    return inUnit(context, context.getResources().getDisplayMetrics().widthPixels, unit);
  }

  public static int getDeviceHeight(Context context, String unit) {
    return inUnit(context, context.getResources().getDisplayMetrics().heightPixels, unit);
  }

  private static int inUnit(Context context, int pixels, String unit) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return "pixel".equals(unit) ? pixels : Math.round(pixels / displayMetrics.density);
  }
}
