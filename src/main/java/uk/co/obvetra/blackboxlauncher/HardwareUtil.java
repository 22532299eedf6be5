package uk.co.obvetra.blackboxlauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Hardware utilities.
 */
public class HardwareUtil
{

    //Stores the value of whether we are running on a small tablet or not
    public static String SmallTablet = "";

    /**
     * Returns true if we are running on the Alps M515 tablet.
     */
    public static boolean IsSevenInchTablet()
    {
        return (Build.MANUFACTURER.equals("alps") && Build.MODEL.equals("m515"));
    }

    /**
     * Based on the activity provided, returns true if the screen diagonal is under 7 inches, false if not. Used for scaling fonts
     * etc.
     */
    public static boolean IsSmallTablet(Activity activity)
    {
        // Any exception returns false without caching a value, so the next call measures again.
        try
        {
            // Only get the data if we haven't got it already
            if (SmallTablet == "")
            {
                Display display = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                int rw = 0, rh = 0;
                int w = outMetrics.widthPixels, h = outMetrics.heightPixels;
                // On API 14 to 16 the raw-size getters are reached by reflection; if either call
                // fails, w and h keep the metrics size read above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    try
                    {
                        rw = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                        rh = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                        w = rw;
                        h = rh;
                    } catch (Exception ex)
                    {
                    }
                }
                // From API 17 the real size, system bars included, replaces w and h; if reflection
                // fails, the earlier values stay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    try
                    {
                        android.graphics.Point realSize = new android.graphics.Point();
                        Display.class.getMethod("getRealSize", android.graphics.Point.class).invoke(display, realSize);
                        w = realSize.x;
                        h = realSize.y;
                    } catch (Exception ex)
                    {
                    }
                }

                // Calculate diagonal size of the device
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Pixels divided by dots per inch give inches per side. Example: 1024x600 at 200
                // dpi gives 5.12 and 3.0, a diagonal of about 5.93, so a small tablet.
                double diag = Math.sqrt(Math.pow(w / metrics.xdpi, 2) +
                        Math.pow(h / metrics.ydpi, 2));

                //If device size is less than 7 inches, then it is a small tablet
                if (diag < 7)
                {
                    // The cache must only ever hold the literals "", "true" or "false", because it
                    // is compared with ==. It is process-wide and never reset.
                    SmallTablet = "true";
                    return true;
                } else
                {
                    SmallTablet = "false";
                    return false;
                }
            } else
            {
                //Return the already cached value for whether this is a small tablet or not
                if (SmallTablet == "true") return true;
                else return false;
            }
        } catch (Exception ex)
        {
            //Always return false
            return false;
        }
    }

    /**
     * Sets the screen brightness to full on certain hardware.
     */
    public static void SetBrightness(Activity activity)
    {
        try
        {
            // Only the one device matched above is changed, and only this window's brightness, not
            // the system setting.
            if (IsSevenInchTablet())
            {
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = 1.0f;
                window.setAttributes(lp);
            }
        } catch (Exception e)
        {
            // Ignore
        }
    }

    /**
     * Gets the system date & time in a string.
     */
    public static String GetSystemDateTimeAsString()
    {
        try
        {
            Date dt = new Date();
            // Uses the default locale and time zone. A new formatter per call is never shared
            // between threads.
            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return parseFormat.format(dt);
        } catch (Exception ignored)
        {
        }
        return "";
    }

    /**
     * Opens the WiFi settings screen.
     */
    public static void OpenWiFiSettings(Activity activity)
    {
        try
        {
            // Failures, such as no activity handling the action, are swallowed, so nothing opens.
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception exception)
        {
        }
    }

}
