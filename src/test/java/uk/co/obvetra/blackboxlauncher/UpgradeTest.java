/*
 * Robolectric tests of the upgrade flow: the upgrade button checks the time against an SNTP
 * server, offers a dialog of packages, queues a download and opens the downloaded APK for install.
 * Two local chronyd servers answer the time requests, one with this machine's clock and one three
 * days ahead under faketime, and SNTPClient.TimeServer picks between them for each test. A shadow
 * supplies the APK file type that the download service reports, and the connectivity shadow is
 * emptied to simulate no network. SetUp launches the home screen, and each test closes it at its
 * end.
 */
package uk.co.obvetra.blackboxlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import uk.co.obvetra.blackboxlauncher.Network.SNTPClient;
import uk.co.obvetra.blackboxlauncher.Utils.BuildUtil;

/**
 * Registers ApkDownloadManager in place of Robolectric's own DownloadManager shadow for every test
 * here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpgradeTest.ApkDownloadManager.class)
public class UpgradeTest
{
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * Process ids of the chronyd servers started once for the class, so that StopTimeServers can
     * end them.
     */
    private static final List<Long> timeServerPids = new ArrayList<>();

    /**
     * The download service's answer that Robolectric lacks: the downloaded file's type.
     */
    @Implements(DownloadManager.class)
    public static class ApkDownloadManager extends ShadowDownloadManager
    {
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id)
        {
            // Every download id gets the APK type, which the install intent then carries as its
            // type.
            return APK_TYPE;
        }
    }

    /**
     * Starts chronyd on 127.0.0.1 with this machine's time, and on 127.0.0.2 three days ahead.
     */
    @BeforeClass
    public static void StartTimeServers() throws Exception
    {
        StartTimeServer("127.0.0.1");
        // faketime -f +3d runs chronyd with its clock shifted three days forward, so its answers
        // are three days ahead of the device.
        StartTimeServer("127.0.0.2", "faketime", "-f", "+3d");
    }

    private static void StartTimeServer(String address, String... prefix) throws Exception
    {
        File folder = Files.createTempDirectory("chrony").toFile();
        File pidFile = new File(folder, "chronyd.pid");
        File config = new File(folder, "chrony.conf");
        // local stratum 10 lets chronyd serve its own clock without upstream sources, allow opens
        // it to loopback clients and cmdport 0 turns off its command port; each server gets its
        // own folder, so the pid and drift files do not clash.
        Files.write(config.toPath(), String.join("\n",
                "port 123", "bindaddress " + address, "allow 127.0.0.0/8", "local stratum 10", "cmdport 0",
                "pidfile " + pidFile, "driftfile " + new File(folder, "chrony.drift")).getBytes());

        List<String> command = new ArrayList<>(List.of(prefix));
        // -x keeps chronyd from adjusting the system clock, and -f points it at this folder's
        // config.
        command.addAll(List.of("chronyd", "-x", "-f", config.getPath()));
        // chronyd goes to the background, so waitFor returns when the starting process exits, not
        // when the server stops.
        new ProcessBuilder(command).inheritIO().start().waitFor();
        // Polls for up to 50 × 100 ms = 5 seconds; if the pid file is still empty, parseLong
        // throws and the class setup fails.
        for (int i = 0; i < 50 && pidFile.length() == 0; i++)
            Thread.sleep(100);
        timeServerPids.add(Long.parseLong(new String(Files.readAllBytes(pidFile.toPath())).trim()));
    }

    @AfterClass
    public static void StopTimeServers()
    {
        // ifPresent skips pids whose process has already gone; destroy asks each remaining server
        // to terminate.
        for (long pid : timeServerPids)
            ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
    }

    private ActivityController<homeActivity> controller;
    private homeActivity home;

    @Before
    public void SetUp()
    {
        // TimeServer is static and one test changes it, so each test starts from the local server
        // with the right time.
        SNTPClient.TimeServer = "127.0.0.1";
        ProgramPath.CheckProgramFolders();
        BuildUtil.setBuildVersion(BuildUtil.BUILD_VERSION_PATCHWORK);
        controller = Device.LaunchHome();
        home = controller.get();
    }

    private static Dialog LatestDialog()
    {
        return ShadowDialog.getLatestDialog();
    }

    private static boolean LatestDialogHas(int id)
    {
        // True only once a showing dialog contains the given view, which lets WaitFor tell the
        // choice dialog or message apart from the progress dialog shown first.
        return LatestDialog() != null && LatestDialog().isShowing() && LatestDialog().findViewById(id) != null;
    }

    private static String OkMessage()
    {
        return ((TextView) LatestDialog().findViewById(R.id.lblOkMessage)).getText().toString();
    }

    private String NextStartedAction()
    {
        return shadowOf(home).getNextStartedActivity().getAction();
    }

    private DownloadManager Downloads()
    {
        return (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private ShadowDownloadManager.ShadowRequest LastRequest()
    {
        // The latest request has the last index; this throws if nothing has been queued.
        return Shadow.extract(shadowOf(Downloads()).getRequest(shadowOf(Downloads()).getRequestCount() - 1));
    }

    private void Disconnect()
    {
        // With no active network info, Network.isNetworkConnected returns false.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void UpgradeChecksTheTimeThenDownloadsAndInstallsTheApk()
    {
        home.findViewById(R.id.btnUpgrade).performClick();
        // A progress dialog shows while the time check runs on SNTPClient's background thread.
        assertTrue(LatestDialog() instanceof ProgressDialog);
        // WaitFor idles the main looper for up to 10 seconds until the choice dialog appears.
        assertTrue(Device.WaitFor(() -> LatestDialogHas(R.id.btnUpgradeAir)));
        assertEquals("BlackBox Air", ((TextView) LatestDialog().findViewById(R.id.btnUpgradeAir)).getText());

        LatestDialog().findViewById(R.id.btnUpgradeAir).performClick();
        assertEquals(1, shadowOf(Downloads()).getRequestCount());
        ShadowDownloadManager.ShadowRequest queued = LastRequest();
        assertTrue(queued.getUri().toString().startsWith("https://downloads.example/upgrade/BlackBoxAir.apk?rand="));
        // The file is saved under its own name in the public Downloads folder.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BlackBoxAir.apk")),
                queued.getDestination());

        // The download service finishes the download
        queued.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast tells home the download has finished; Wait(0) runs the queued receiver on
        // the main looper.
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Device.Wait(0);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at the download service's URI for the queued id, and its type
        // comes from ApkDownloadManager.
        assertEquals(Downloads().getUriForDownloadedFile(queued.getId()), install.getData());
        assertEquals(APK_TYPE, install.getType());
        Device.Close(controller);
    }

    @Test
    public void UpgradeWithoutNetworkOffersWifiSettings()
    {
        Disconnect();
        home.findViewById(R.id.btnUpgrade).performClick();
        // Wait(0) runs what the click queued on the main looper, which brings up the message.
        Device.Wait(0);
        assertTrue(OkMessage().startsWith("No Network connection"));
        LatestDialog().findViewById(R.id.btnOKMessageOk).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, NextStartedAction());
        Device.Close(controller);
    }

    @Test
    public void UpgradeReportsAMissingOrWrongTimeServer()
    {
        // Nothing answers on 127.0.0.3
        SNTPClient.TimeServer = "127.0.0.3";
        home.findViewById(R.id.btnUpgrade).performClick();
        assertTrue(Device.WaitFor(() -> LatestDialogHas(R.id.lblOkMessage)));
        assertTrue(OkMessage().startsWith("Problem checking for upgrades"));
        LatestDialog().findViewById(R.id.btnOKMessageOk).performClick();

        // The device clock is three days behind this server
        SNTPClient.TimeServer = "127.0.0.2";
        home.findViewById(R.id.btnUpgrade).performClick();
        assertTrue(Device.WaitFor(() -> LatestDialogHas(R.id.lblOkMessage)));
        assertTrue(OkMessage().startsWith("Authentication error"));
        LatestDialog().findViewById(R.id.btnOKMessageOk).performClick();
        // OK on that message opens the date settings.
        assertEquals(Settings.ACTION_DATE_SETTINGS, NextStartedAction());
        Device.Close(controller);
    }

    private String QueuedUrl()
    {
        return LastRequest().getUri().toString();
    }

    @Test
    public void UpgradeDialogFollowsTheModeAndSolo()
    {
        // Micron: its Spraytrac II, the launcher and Cancel
        BuildUtil.setBuildVersion(BuildUtil.BUILD_VERSION_MICRON);
        // runUpgrade opens the choice dialog directly, with no wait, unlike the button.
        home.runUpgrade();
        Dialog dialog = LatestDialog();
        // In this mode the first and third buttons are invisible and the second is relabelled for
        // the mode's product.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnUpgradeAir).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnUpgradeStealth).getVisibility());
        assertEquals("Micron Spraytrac II", ((TextView) dialog.findViewById(R.id.btnUpgradeMarine)).getText());
        dialog.findViewById(R.id.btnUpgradeMarine).performClick();
        // Choosing a package closes the dialog as well as queuing the download.
        assertFalse(dialog.isShowing());
        assertTrue(QueuedUrl().contains("/MicronSpraytracII.apk?"));

        home.runUpgrade();
        LatestDialog().findViewById(R.id.btnUpgradeMenu).performClick();
        assertTrue(QueuedUrl().contains("/BlackBoxLauncher.apk?"));

        // Patchwork with Solo installed: the third button upgrades Solo
        BuildUtil.setBuildVersion(BuildUtil.BUILD_VERSION_PATCHWORK);
        // Installing Device.SOLO while the drawing thread sleeps, then waiting for a scan, lets
        // home see it before the dialog is built.
        Device.Change(home, new String[]{Device.SOLO}, new String[0]);
        Device.WaitForScan();
        home.runUpgrade();
        dialog = LatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnUpgradeAir).getVisibility());
        assertEquals("Solo", ((TextView) dialog.findViewById(R.id.btnUpgradeStealth)).getText());
        dialog.findViewById(R.id.btnUpgradeStealth).performClick();
        assertTrue(QueuedUrl().contains("/BlackBoxSolo.apk?"));

        // Cancel only closes
        home.runUpgrade();
        dialog = LatestDialog();
        dialog.findViewById(R.id.btnUpgradeCancel).performClick();
        assertFalse(dialog.isShowing());
        // Three downloads so far, for the mode's product, the launcher and Device.SOLO; Cancel
        // queued none.
        assertEquals(3, shadowOf(Downloads()).getRequestCount());

        // No network at download time: nothing is queued
        Disconnect();
        // The dialog still opens without a network; the check happens when a package is chosen,
        // and a toast is shown instead of a request.
        home.runUpgrade();
        LatestDialog().findViewById(R.id.btnUpgradeAir).performClick();
        Device.Wait(0);
        assertEquals("No network connection, the upgrade cannot be downloaded.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, shadowOf(Downloads()).getRequestCount());
        Device.Close(controller);
    }
}
