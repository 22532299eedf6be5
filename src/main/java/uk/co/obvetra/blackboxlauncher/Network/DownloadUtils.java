/*
 * Builds DownloadManager requests that save to a caller-given destination URI. The first overload
 * appends a file name to a base URL and adds a time-based query value; the second uses the URL as
 * given and also uses it as the title.
 */
package uk.co.obvetra.blackboxlauncher.Network;

import android.app.DownloadManager;
import android.net.Uri;

import java.util.Calendar;

public class DownloadUtils
{
    public static DownloadManager.Request buildDownloadRequest(String url, String fileName, Uri destinationUri)
    {
        // Adds a slash only when neither side has one, so "host/upgrade" plus "app.apk" becomes
        // "host/upgrade/app.apk".
        if (!url.endsWith("/") && !fileName.startsWith("/")) { url += "/"; }

        url += fileName;
        // The current millisecond count makes the URL differ on each call.
        url += "?rand=" + String.valueOf(Calendar.getInstance().getTimeInMillis());

        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setDescription("Download");
        request.setDestinationUri(destinationUri);
        return request;
    }

    public static DownloadManager.Request buildDownloadRequest(String url, Uri destinationUri)
    {
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(url);
        request.setDescription("Download");
        request.setDestinationUri(destinationUri);
        return request;
    }
}
