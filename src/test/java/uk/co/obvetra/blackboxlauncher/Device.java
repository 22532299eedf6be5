package uk.co.obvetra.blackboxlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import uk.co.obvetra.blackboxlauncher.Utils.Settings;

/**
 * The device's part, for the tests and the start: installed apps, the storage grant and the host
 * that launches the home screen.
 */
public class Device
{
    public static final String AIR = "com.patchworkgps.blackboxair";
    public static final String MARINE = "com.patchworkgps.blackboxmarine";
    public static final String STEALTH = "com.patchworkgps.blackboxstealth";
    public static final String SPRAYTRAC = "com.patchworkgps.spraytrac2";
    public static final String SOLO = "com.patchworkgps.blackboxsolo";
    public static final String SETTINGS_APP = "com.android.settings";

    static ShadowPackageManager PackageManager()
    {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    private static ComponentName MainActivity(String packageName)
    {
        return new ComponentName(packageName, packageName + ".MainActivity");
    }

    /**
     * Installs a launcher app whose main activity carries the given label.
     */
    public static void InstallWithLabel(String packageName, String label)
    {
        ComponentName component = MainActivity(packageName);
        ActivityInfo activity = PackageManager().addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        PackageManager().addOrUpdateActivity(activity);

        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager().addIntentFilterForActivity(component, launcher);
    }

    public static void Install(String... packageNames)
    {
        for (String packageName : packageNames)
            InstallWithLabel(packageName, packageName);
    }

    public static void Remove(String packageName)
    {
        // removePackage leaves the intent filters, which the next query would trip on
        PackageManager().clearIntentFilterForActivity(MainActivity(packageName));
        PackageManager().removePackage(packageName);
    }

    /**
     * Installs and removes apps while the home screen's drawing thread sleeps between scans, since
     * Robolectric's package manager, unlike a device's, is not safe across threads.
     */
    public static void Change(homeActivity home, String[] install, String[] remove)
    {
        while (home.DrawingThread.getState() != Thread.State.TIMED_WAITING)
            Thread.yield();
        Install(install);
        for (String packageName : remove)
            Remove(packageName);
    }

    public static void GrantStorage()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Launches the home screen as the host does after boot: a new process, storage granted.
     */
    public static ActivityController<homeActivity> LaunchHome()
    {
        Settings.HaveWeAutoLaunched = false;
        GrantStorage();
        return Robolectric.buildActivity(homeActivity.class).setup();
    }

    /**
     * Runs what the main thread has due after the given time.
     */
    public static void Wait(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void Sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets the drawing thread run for real time and then runs what it posted.
     */
    public static void WaitForScan()
    {
        Sleep(450);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until the condition holds, for ten seconds at most.
     */
    public static boolean WaitFor(BooleanSupplier condition)
    {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            Sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /**
     * Leaves the home screen and waits for its drawing thread to end.
     */
    public static void Close(ActivityController<homeActivity> controller)
    {
        controller.pause().stop().destroy();
        try
        {
            controller.get().DrawingThread.join();
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }
}
