/*
 * Downloads a named APK from a fixed upgrade URL into the public Downloads folder and opens it for
 * install once the download completes. The entry method checks connectivity, shows a progress
 * indicator, enqueues the download and registers a completion receiver. The receiver first opens
 * the file through DownloadManager's content URI. If that throws, it falls back to the local URI
 * found by querying the download id. It hides the progress indicator whether either attempt
 * succeeds or both fail.
 */
package uk.co.obvetra.blackboxlauncher.Network;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import uk.co.obvetra.blackboxlauncher.MessageHelper;
import uk.co.obvetra.blackboxlauncher.Utils.Translation;

public class UpgradeHelper
{
    private static final String patchworkUpgradeURL = "https://downloads.example/upgrade/";
    /**
     * Request code passed with the install intent, so the activity's result handler can tell when
     * the installer returns.
     */
    public static final int DownloadIntentNumber = 1;

    public static void downloadAPKAndInstall(Activity activity, String downloadName)
    {
        // Returns before the progress indicator is shown, so there is nothing to hide when
        // offline.
        if (!Network.isNetworkConnected(activity))
        {
            MessageHelper.ToastLong(Translation.GetPhrase(518), activity);
            return;
        }

        MessageHelper.ShowTwirlyThing(Translation.GetPhrase(107), Translation.GetPhrase(517), activity);

        final Uri destinationUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), downloadName));

        DownloadManager.Request request =  DownloadUtils.buildDownloadRequest(patchworkUpgradeURL, downloadName, destinationUri);
        DownloadManager downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id is captured by the receiver to locate the finished file and its MIME
        // type.
        long downloadId = downloadManager.enqueue(request);
        // The filter matches the completion action, and the receiver unregisters itself after
        // starting an install.
        activity.registerReceiver(createDownloadReceiver(activity, downloadManager, downloadId), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private static BroadcastReceiver createDownloadReceiver(final Activity activity, final DownloadManager downloadManager, final long downloadId)
    {
        return new BroadcastReceiver()
        {
            private void runInstall()
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Lets the opened app read the content URI returned by DownloadManager.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType
                (
                        downloadManager.getUriForDownloadedFile(downloadId),
                        downloadManager.getMimeTypeForDownloadedFile(downloadId)
                );

                activity.startActivityForResult(intent, UpgradeHelper.DownloadIntentNumber);
                // Reached only if the activity started without throwing; otherwise the fallback
                // path unregisters instead.
                activity.unregisterReceiver(this);
            }

            private void runBackupInstall()
            {
                Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));

                // With no matching row, nothing is launched, but the cursor is still closed and
                // the receiver unregistered.
                if (c.moveToFirst())
                {
                    String downloadLocalUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(downloadLocalUri), downloadManager.getMimeTypeForDownloadedFile(downloadId)));
                }
                c.close();
                activity.unregisterReceiver(this);
            }

            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Any exception from the primary install, such as no activity handling the intent,
                // switches to the query-based fallback.
                try
                {
                    runInstall();
                    MessageHelper.HideTwirlyThing();
                }
                catch (Exception e)
                {
                    try
                    {
                        runBackupInstall();
                        MessageHelper.HideTwirlyThing();
                    }
                    catch (Exception x){ MessageHelper.HideTwirlyThing(); }
                }
            }
        };
    }
}
