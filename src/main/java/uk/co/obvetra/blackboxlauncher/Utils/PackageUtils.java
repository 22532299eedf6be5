/*
 * Reads package metadata from an APK archive without installing it. Returns null for names not
 * ending in ".apk", for unparseable archives, or on any exception.
 */
package uk.co.obvetra.blackboxlauncher.Utils;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.io.File;

public class PackageUtils
{
    public static PackageInfo getAPKInfo(Activity activity, File file)
    {
        try
        {
            if (!file.getName().endsWith(".apk"))
            {
                return null;
            }

            // Flags of 0 ask only for basic fields such as package name and version.
            return activity.getPackageManager().getPackageArchiveInfo
            (
                file.getAbsolutePath(),
                0
            );
        }
        catch (Exception e){ return null; }
    }
}
