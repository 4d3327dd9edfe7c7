/*
 * Turns the screen's pixel size and horizontal DPI into an interface type and scale, and checks
 * the orientation against the activity's lock. In getInterfaceParadigm, getTheme picks the size
 * class from the diagonal and the resolution bit from the short side, then getScale measures the
 * short side against that class's base. The orientation helpers read the current configuration and
 * the requested orientation.
 */
package com.ralvanex.acountry;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Screen measures for the engine. Interface types: 0 PHONE, 1 HIRES, 2 BIG_PHONE,
 * 3 BIG_PHONE_HIRES, 4 TABLET, 5 TABLET_HIRES (size class * 2, plus 1 for a high resolution).
 * Orientation 0 is landscape, 1 portrait.
 */
public class DisplayUtils
{
    // The short side in pixels of each size class (phone, big phone, tablet) at scale 1.
    private static final int[] BASE_SHORT_SIDE = { 320, 360, 768 };

    /**
     * Pairs a theme value from getTheme with its scale from getScale.
     */
    public static class InterfaceParadigm
    {
        private final int mType;
        private final double mScale;

        InterfaceParadigm(int type, double scale)
        {
            mType = type;
            mScale = scale;
        }

        public int getInterfaceType()
        {
            return mType;
        }

        public double getScale()
        {
            return mScale;
        }
    }

    public static double getInches(int width, int height, double xDpi, double yDpi)
    {
        return Math.sqrt(Math.pow(width / xDpi, 2) + Math.pow(height / yDpi, 2));
    }

    // 7" and more is a tablet, 5.5" and more a big phone; high resolution from twice the base side.
    public static int getTheme(int width, int height, double xDpi)
    {
        // xDpi serves for both axes here. Example: 1080x1920 at 420 dpi is about 5.2 inches, so
        // class 0; the short side 1080 is at least 2 * 320 = 640, so the theme is 1 (HIRES).
        double inches = getInches(width, height, xDpi, xDpi);
        int sizeClass = inches >= 7.0 ? 2 : (inches >= 5.5 ? 1 : 0);
        return sizeClass * 2 + (Math.min(width, height) >= 2 * BASE_SHORT_SIDE[sizeClass] ? 1 : 0);
    }

    // The short side against the theme's base side (doubled for high resolution types).
    public static double getScale(int width, int height, double xDpi, int themeValue)
    {
        // The class is clamped to 0..2, and an odd theme doubles the base. Example: theme 1 at
        // 1080x1920 gives 1080 / (320 * 2) = 1.6875, and theme 4 at 1200x1920 gives 1200 / 768 =
        // 1.5625.
        int sizeClass = Math.max(0, Math.min(2, themeValue / 2));
        return Math.min(width, height) / (double) (BASE_SHORT_SIDE[sizeClass] * (themeValue % 2 + 1));
    }

    public static int getOrientation(Context context)
    {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
    }

    // False when the activity is locked to the other orientation.
    public static boolean isOrientationSupport(Context context, int orientation)
    {
        // Outside an Activity there is no lock, so both orientations count as supported.
        int r = context instanceof Activity ? ((Activity) context).getRequestedOrientation() : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        boolean landscape = r == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || r == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || r == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || r == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        boolean portrait = r == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || r == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || r == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT || r == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
        // A landscape lock refuses only portrait, and a portrait lock refuses only landscape.
        // Unlocked settings such as unspecified allow both.
        return orientation == 1 ? !landscape : !portrait;
    }

    // True when width and height follow the orientation in use (wide for landscape, tall for portrait).
    public static boolean isDimentionsValid(Context context, int width, int height)
    {
        int orientation = getOrientation(context);
        // A portrait reading under a landscape lock is treated as landscape. A square size passes
        // in either orientation.
        if (orientation == 1 && !isOrientationSupport(context, orientation))
            orientation = 0;
        return orientation == 0 ? width >= height : width <= height;
    }

    public static InterfaceParadigm getInterfaceParadigm(Context context, int width, int height)
    {
        double xDpi = GetXDPI(context);
        int theme = getTheme(width, height, xDpi);
        return new InterfaceParadigm(theme, getScale(width, height, xDpi, theme));
    }

    public static double GetXDPI(Context context)
    {
        return context.getResources().getDisplayMetrics().xdpi;
    }

    public static double GetYDPI(Context context)
    {
        return context.getResources().getDisplayMetrics().ydpi;
    }
}
