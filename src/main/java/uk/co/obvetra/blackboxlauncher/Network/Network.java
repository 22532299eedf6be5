/*
 * Reports whether the device's active network is connected, using the platform connectivity
 * service.
 */
package uk.co.obvetra.blackboxlauncher.Network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network
{
    /**
     * Returns true when the active network is connected.
     */
    public static boolean isNetworkConnected(Activity activity)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, so the check short-circuits to false before isConnected is
        // called.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
