/*
 * Robolectric tests of the home screen: the storage request, auto-launch of an installed product,
 * the start buttons, the warning and app list, the drawn banner, the build mode and language
 * files, font sizes and a set of helpers. Apps are installed into Robolectric's package manager
 * through Device, and most tests launch through Device.LaunchHome, which grants storage and clears
 * the auto-launch flag. Statics such as the build version and the loaded phrases outlive each
 * test, so SetUp resets some of them, and tests that change others put them back. Every test that
 * starts the home screen ends with Device.Close, so its drawing thread has stopped before the next
 * test begins.
 */
package uk.co.obvetra.blackboxlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import uk.co.obvetra.blackboxlauncher.Network.DownloadUtils;
import uk.co.obvetra.blackboxlauncher.Utils.BuildUtil;
import uk.co.obvetra.blackboxlauncher.Utils.PackageUtils;
import uk.co.obvetra.blackboxlauncher.Utils.Settings;
import uk.co.obvetra.blackboxlauncher.Utils.ShutdownHelper;
import uk.co.obvetra.blackboxlauncher.Utils.Translation;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest
{
    /**
     * Runs before each test so the shared statics start from the same state whatever test ran
     * before.
     */
    @Before
    public void SetUp()
    {
        // These statics outlive a test, as they outlive an activity
        HardwareUtil.SmallTablet = "";
        // The folders are made first, because the next line's build version is written to a file
        // under them, as BuildModeFileSetsTheModeAndItsTexts reads back.
        ProgramPath.CheckProgramFolders();
        // This is the mode whose button texts the first test expects; tests that switch modes rely
        // on this reset instead of switching back themselves.
        BuildUtil.setBuildVersion(BuildUtil.BUILD_VERSION_PATCHWORK);
    }

    /**
     * A view of another type throws ClassCastException and a missing id throws
     * NullPointerException.
     */
    private static String Text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A view counts as shown only when it is both visible and enabled, so a visible but disabled
     * button counts as hidden.
     */
    private static boolean Shown(Activity activity, int id)
    {
        View view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE && view.isEnabled();
    }

    /**
     * The package of the next activity started, dropping any that were started after it.
     */
    private static String StartedPackage(Activity activity)
    {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Clearing the queue means each call covers only what was started since the previous call.
        shadowOf(activity).clearNextStartedActivities();
        // Null when nothing was started, which is how the tests assert that no app was launched.
        return started == null ? null : started.getComponent().getPackageName();
    }

    /**
     * The activity is built directly instead of through Device.LaunchHome, so storage is not
     * granted and the home screen has to ask first.
     */
    @Test
    public void HomeScreenAsksForStorageAndInitialisesOnTheAnswer()
    {
        // Denied: the home screen asks with request code 1 and waits for the answer
        ActivityController<homeActivity> controller = Robolectric.buildActivity(homeActivity.class).setup();
        homeActivity home = controller.get();
        // The answer below is sent back with this same request code, 1.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // With no upgrade button, the screen has not initialised while the question is open.
        assertNull(home.findViewById(R.id.btnUpgrade));

        // Any answer initialises it
        home.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        for (String folder : new String[]{"BlackBox", "BlackBox/boundary", "BlackBox/jobs"})
            assertTrue(folder, new File(Environment.getExternalStorageDirectory(), folder).isDirectory());
        assertEquals("Start BlackBox Air", Text(home, R.id.btnStartBlackBox));
        assertEquals("Start BlackBox Marine", Text(home, R.id.btnStartBlackBoxMarine));
        assertEquals("Show Apps", Text(home, R.id.btnShowApps));
        assertEquals("Upgrade", Text(home, R.id.btnUpgrade));
        assertEquals("103.0", Settings.AppVersionNo);
        // Initialisation also starts ShutdownHelper as a service.
        assertEquals(ShutdownHelper.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        // The banner's height follows the screen width
        View banner = home.findViewById(R.id.imgBanner);
        // Worked example: a screen 480 pixels wide gives (int)(480 / 798.0 * 160) = (int)96.24 =
        // 96; the same truncating cast is used here so the values match exactly.
        assertEquals((int) (home.getResources().getDisplayMetrics().widthPixels / 798.0 * 160), banner.getLayoutParams().height);
        Device.Close(controller);

        // Granted: no question
        controller = Device.LaunchHome();
        // LaunchHome grants both storage permissions before setup, so no request is made and
        // initialisation runs straight away.
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
        assertNotNull(controller.get().findViewById(R.id.btnUpgrade));
        Device.Close(controller);
    }

    @Test
    public void AirAloneShowsItsButtonAndIsAutoLaunched()
    {
        Device.Install(Device.AIR);
        ActivityController<homeActivity> controller = Device.LaunchHome();
        homeActivity home = controller.get();

        assertTrue(Shown(home, R.id.btnStartBlackBox));
        assertFalse(Shown(home, R.id.btnStartBlackBoxMarine));
        // Nothing is started during setup; the launch is scheduled on the main looper for later.
        assertNull(StartedPackage(home));
        // Advancing the main looper's clock by 500 ms runs the scheduled launch.
        Device.Wait(500);
        assertEquals(Device.AIR, StartedPackage(home));
        Device.Close(controller);
    }

    /**
     * Installs the packages, stores lastRun as the LastRunProgram preference, launches and returns
     * the package auto-launched, or null; the packages are removed afterwards, so the next call
     * starts without them.
     */
    private static String AutoLaunched(String lastRun, String... installed)
    {
        Device.Install(installed);
        // commit writes synchronously, so the preference is stored before the home screen is
        // launched.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("LastRunProgram", lastRun).commit();
        ActivityController<homeActivity> controller = Device.LaunchHome();
        Device.Wait(500);
        String launched = StartedPackage(controller.get());
        Device.Close(controller);
        for (String packageName : installed)
            Device.Remove(packageName);
        return launched;
    }

    @Test
    public void AutoLaunchPicksTheSoleProductElseTheLastRunOne()
    {
        // A single product is launched even when no last run program is stored.
        assertEquals(Device.SPRAYTRAC, AutoLaunched("", Device.SPRAYTRAC));
        // With two products, the stored name picks between them, so "Stealth" starts
        // Device.STEALTH rather than Device.AIR.
        assertEquals(Device.STEALTH, AutoLaunched("Stealth", Device.AIR, Device.STEALTH));
        // The last run program must still be installed
        assertNull(AutoLaunched("Marine", Device.AIR, Device.STEALTH));
        // Two products and no stored name: nothing is started.
        assertNull(AutoLaunched("", Device.MARINE, Device.STEALTH));

        // Once per process
        Device.Install(Device.AIR);
        ActivityController<homeActivity> controller = Device.LaunchHome();
        Device.Wait(500);
        assertEquals(Device.AIR, StartedPackage(controller.get()));
        Device.Close(controller);
        // Built directly, not through LaunchHome, so Settings.HaveWeAutoLaunched keeps the value
        // the first launch left.
        controller = Robolectric.buildActivity(homeActivity.class).setup();
        Device.Wait(500);
        // The flag is static and was set by the first launch, so the second screen launches
        // nothing.
        assertNull(StartedPackage(controller.get()));
        Device.Close(controller);
    }

    @Test
    public void StartButtonsSaveTheLastRunProgramAndStartIt()
    {
        Device.Install(Device.AIR, Device.MARINE, Device.SETTINGS_APP);
        ActivityController<homeActivity> controller = Device.LaunchHome();
        homeActivity home = controller.get();

        home.findViewById(R.id.btnStartBlackBoxMarine).performClick();
        assertEquals(Device.MARINE, StartedPackage(home));
        // The click stores the button's product name, which AutoLaunched shows is used to pick a
        // product at the next start.
        assertEquals("Marine", PreferenceManager.getDefaultSharedPreferences(home).getString("LastRunProgram", ""));

        home.findViewById(R.id.btnAndroidSetup).performClick();
        // Device.SETTINGS_APP was installed so the settings button has a package to start.
        assertEquals(Device.SETTINGS_APP, StartedPackage(home));
        Device.Close(controller);
    }

    /**
     * The two labels differ in case so that the list's sort order can be checked.
     */
    @Test
    public void ShowAppsWarnsThenListsEveryAppByLabel()
    {
        Device.InstallWithLabel("com.example.zebra", "Zebra");
        Device.InstallWithLabel("com.example.apple", "apple");
        ActivityController<homeActivity> controller = Device.LaunchHome();
        homeActivity home = controller.get();

        home.findViewById(R.id.btnShowApps).performClick();
        Intent warningIntent = shadowOf(home).getNextStartedActivity();
        // The warning is built from the very intent home started, so its result can be fed back to
        // home as the platform would deliver it.
        WarningActivity warning = Robolectric.buildActivity(WarningActivity.class, warningIntent).setup().get();
        assertEquals("Warning", Text(warning, R.id.lblWarningHeading));
        assertTrue(Text(warning, R.id.lblWarning).startsWith("Any application other than the BlackBox software"));

        // Back returns no OK, so nothing opens
        warning.onBackPressed();
        // receiveResult hands the warning's result code and data to home for that intent.
        shadowOf(home).receiveResult(warningIntent, shadowOf(warning).getResultCode(), shadowOf(warning).getResultIntent());
        assertNull(shadowOf(home).getNextStartedActivity());

        warning = Robolectric.buildActivity(WarningActivity.class, warningIntent).setup().get();
        warning.findViewById(R.id.btnWarningOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(warning).getResultCode());
        shadowOf(home).receiveResult(warningIntent, shadowOf(warning).getResultCode(), shadowOf(warning).getResultIntent());
        Intent listIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(appslistactivity.class.getName(), listIntent.getComponent().getClassName());

        appslistactivity apps = Robolectric.buildActivity(appslistactivity.class, listIntent).setup().get();
        ListView list = apps.findViewById(R.id.apps_list);
        // Three rows: the two apps installed here plus the entry for the app under test itself.
        assertEquals(3, list.getAdapter().getCount());
        // The order ignores case: "apple" comes first, although a case-sensitive comparison would
        // put both capitalised labels before it.
        String[] labels = {"apple", "BlackBox Launcher", "Zebra"};
        for (int i = 0; i < labels.length; i++)
            assertEquals(labels[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_app_label)).getText().toString());
        shadowOf(list).performItemClick(2);
        // Row 2 is "Zebra", so its package is started.
        assertEquals("com.example.zebra", StartedPackage(apps));
        // An app removed after the list was read starts nothing
        Device.Change(home, new String[0], new String[]{"com.example.apple"});
        shadowOf(list).performItemClick(0);
        // Row 0 still shows the removed app, but no activity is started for it.
        assertNull(StartedPackage(apps));
        Device.Close(controller);
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, so the banner bitmap can be read
     * pixel by pixel.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void BannerIsDrawnAndButtonsFollowInstalledApps()
    {
        BuildUtil.setBuildVersion(BuildUtil.BUILD_VERSION_MICRON);
        Device.Install(Device.AIR, Device.SPRAYTRAC);
        ActivityController<homeActivity> controller = Device.LaunchHome();
        homeActivity home = controller.get();
        // Lets the drawing thread run a scan in real time, then runs what it posted, so the banner
        // and buttons reflect the installed apps.
        Device.WaitForScan();

        // The Micron banner, with the version at its top right
        Bitmap banner = ((BitmapDrawable) home.findViewById(R.id.imgBanner).getBackground()).getBitmap();
        // The pixel two rows above the bottom edge, halfway across, must have exactly this colour
        // in this mode.
        assertEquals(0xFFB8E8B0, banner.getPixel(banner.getWidth() / 2, banner.getHeight() - 2));
        // Dark pixels from three quarters of the width to the right edge are the version text, and
        // the left half must have none.
        assertTrue(HasDarkPixel(banner, banner.getWidth() * 3 / 4, banner.getWidth()));
        assertFalse(HasDarkPixel(banner, 0, banner.getWidth() / 2));

        Device.Change(home, new String[]{Device.MARINE}, new String[]{Device.SPRAYTRAC});
        Device.WaitForScan();
        assertTrue(Shown(home, R.id.btnStartBlackBoxMarine));
        // The apps were swapped while the drawing thread slept; after the next scan the removed
        // app's button is hidden or disabled.
        assertFalse(Shown(home, R.id.btnStartMicronSpraytracII));
        home.findViewById(R.id.btnStartMicronSpraytracII).performClick();
        // performClick runs the click listener even on a disabled view, so this checks that the
        // handler itself starts nothing once the app is gone.
        assertNull(StartedPackage(home));
        Device.Close(controller);
    }

    /**
     * Scans columns fromX inclusive to toX exclusive over the full height; the low byte of an ARGB
     * colour is its blue channel, and under 0x80 counts as dark, so black 0xFF000000 (blue 0) is
     * dark and white 0xFFFFFFFF (blue 255) is not.
     */
    private static boolean HasDarkPixel(Bitmap bitmap, int fromX, int toX)
    {
        for (int x = fromX; x < toX; x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if ((bitmap.getPixel(x, y) & 0xFF) < 0x80)
                    return true;
        return false;
    }

    /**
     * The build mode is kept as a number in BlackBox/system.sys; setBuildVersion writes it and
     * BuildUtil.Initialize reads it back.
     */
    @Test
    public void BuildModeFileSetsTheModeAndItsTexts() throws Exception
    {
        BuildUtil.setBuildVersion(BuildUtil.BUILD_VERSION_AGROVISTA);
        File file = new File(Environment.getExternalStorageDirectory(), "BlackBox/system.sys");
        // This mode is written as 3 with a CRLF ending.
        assertEquals("3\r\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        Files.write(file.toPath(), "2".getBytes(StandardCharsets.UTF_8));
        // Initialize is given a null context here and still reads the file, so this path needs no
        // activity.
        BuildUtil.Initialize(null);
        assertTrue(Settings.IsVFlexMode);
        assertFalse(Settings.IsAgrovistaMode);

        Files.write(file.toPath(), "3".getBytes(StandardCharsets.UTF_8));
        // A file holding 3 with no line ending is read during launch and sets both the start
        // button text and the warning text.
        ActivityController<homeActivity> controller = Device.LaunchHome();
        assertEquals("Start Agrovista Marine", Text(controller.get(), R.id.btnStartBlackBoxMarine));
        // The warning is built without an intent and takes its text from the mode already loaded.
        WarningActivity warning = Robolectric.buildActivity(WarningActivity.class).setup().get();
        assertTrue(Text(warning, R.id.lblWarning).contains("not supported by Agrovista"));
        Device.Close(controller);
    }

    /**
     * Language.txt names the language whose phrases Translation loads; phrases are looked up by
     * number.
     */
    @Test
    public void LanguageFileNamesThePhrases() throws Exception
    {
        ActivityController<homeActivity> controller = Device.LaunchHome();
        homeActivity home = controller.get();
        File languageFile = new File(Environment.getExternalStorageDirectory(), "BlackBox/Language.txt");
        assertEquals("English", new String(Files.readAllBytes(languageFile.toPath()), StandardCharsets.UTF_8));
        assertEquals("OK", Translation.GetPhrase(20));
        // A number with no phrase gives the placeholder "No Text" rather than null or an
        // exception.
        assertEquals("No Text", Translation.GetPhrase(5000));
        assertTrue(Translation.LanguageList.contains("English"));

        // A language with no phrase file has no phrases
        Files.write(languageFile.toPath(), "German".getBytes(StandardCharsets.UTF_8));
        // Initialize reads the language name from the file again, so a changed file takes effect
        // without relaunching.
        Translation.Initialize(home);
        assertEquals("No Text", Translation.GetPhrase(20));
        // Translation's phrases are static, so English is loaded back; otherwise later tests would
        // see only placeholders.
        Translation.LoadFile("English", home);
        Device.Close(controller);
    }

    private static float HeadingSp(WarningActivity warning)
    {
        // Pixels divided by scaledDensity give sp; for example, 52 px at a scaled density of 2
        // gives 26 sp.
        return ((TextView) warning.findViewById(R.id.lblWarningHeading)).getTextSize() / warning.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void BackDoesNothingAndSmallTabletsGetLargerFonts()
    {
        ActivityController<homeActivity> controller = Device.LaunchHome();
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        Device.Close(controller);

        // Robolectric's default screen is under 7 inches
        WarningActivity warning = Robolectric.buildActivity(WarningActivity.class).setup().get();
        // The 0.01 sp tolerance absorbs float rounding from the division in HeadingSp.
        assertEquals(26, HeadingSp(warning), 0.01);
    }

    /**
     * At mdpi one dp is one pixel, so the screen is 1280 by 800 pixels at 160 dpi: 8 by 5 inches,
     * a diagonal of about 9.4 inches.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-mdpi")
    public void LargeTabletsKeepTheLayoutFonts()
    {
        WarningActivity warning = Robolectric.buildActivity(WarningActivity.class).setup().get();
        assertEquals(34, HeadingSp(warning), 0.01);
    }

    /**
     * Calls MessageHelper, HardwareUtil, PackageUtils, ProgramPath and DownloadUtils directly on a
     * warning screen.
     */
    @Test
    public void HelpersThatNoScreenCallsYetRun() throws Exception
    {
        WarningActivity activity = Robolectric.buildActivity(WarningActivity.class).setup().get();
        MessageHelper.ToastShort("Saved", activity);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        MessageHelper.ShowOkMessage("Job saved", activity);
        assertEquals("Job saved", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblOkMessage)).getText().toString());
        MessageHelper.Alert("Title", "Body", activity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        MessageHelper.ShowTwirlyThing("Title", "Body", activity);
        Dialog progress = ShadowDialog.getLatestDialog();
        MessageHelper.HideTwirlyThing();
        // HideTwirlyThing closes the dialog that ShowTwirlyThing opened on this thread.
        assertFalse(progress.isShowing());
        // Another thread's hide, before its posted show has run
        Thread worker = new Thread(() -> { MessageHelper.ShowTwirlyThing("Title", "Body", activity); MessageHelper.HideTwirlyThing(); });
        worker.start();
        worker.join();
        // Idling the main looper runs whatever the worker posted; the latest dialog must end up
        // not showing, even though the show runs after the hide was called.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The pattern checks only the digit positions and separators, not the values.
        assertTrue(HardwareUtil.GetSystemDateTimeAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        HardwareUtil.OpenWiFiSettings(activity);
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // A file that is not an APK, and here does not exist, gives null rather than an exception.
        assertNull(PackageUtils.getAPKInfo(activity, new File("notes.txt")));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "BlackBox/boundary"), ProgramPath.GetBoundaryDataFolder());
        // Under Robolectric no SD card folder is found, and the result is null.
        assertNull(ProgramPath.GetSDCardFolder(activity));

        // The URL is the folder, a slash, the file name and a rand query parameter; the
        // destination Uri is not checked here.
        DownloadManager.Request request = DownloadUtils.buildDownloadRequest("https://host/dir", "a.apk", Uri.EMPTY);
        assertTrue(((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).getUri().toString().startsWith("https://host/dir/a.apk?rand="));
    }
}
