package uk.co.obvetra.blackboxlauncher;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

public class ProgramPath
{
    /**
     * Returns true if we have storage permission, otherwise requests it and returns false.
     */
    public static boolean CheckStoragePermission(Activity activity, int MY_PERMISSIONS_REQUEST_STORAGE)
    {
        int writePermissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // Both permissions must be not denied. If either is denied, both are requested together.
        if (readPermissionCheck != PackageManager.PERMISSION_DENIED && writePermissionCheck != PackageManager.PERMISSION_DENIED)
        {
            return true;
        }

        // Permission is not granted, so request it
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MY_PERMISSIONS_REQUEST_STORAGE);
        // false means a request is pending, not refused. The outcome reaches the activity's
        // onRequestPermissionsResult with the given request code.
        return false;
    }

    /**
     * Checks the program's folders exist. If not, it creates them.
     */
    public static void CheckProgramFolders()
    {
        // Check the root folder exists
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "BlackBox");
        // mkdirs results are ignored, so a folder may still be missing afterwards, for example
        // without storage permission. These paths must match the Get methods below.
        if (!root.exists())
        {
            root.mkdirs();
        }

        // Check the boundary folder exists
        File boundaryFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "BlackBox/boundary");
        // mkdirs creates missing parents, so the order of these checks doesn't matter.
        if (!boundaryFolder.exists())
        {
            boundaryFolder.mkdirs();
        }

        // Check the job folder exists
        File jobFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "BlackBox/jobs");
        if (!jobFolder.exists())
        {
            jobFolder.mkdirs();
        }
    }

    /**
     * Returns the file path of the root data folder.
     */
    public static File GetRootDataFolder()
    {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "BlackBox");
    }

    /**
     * Returns the file path of the boundary data folder.
     */
    public static File GetBoundaryDataFolder()
    {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "BlackBox/boundary");
    }

    /**
     * Returns the file path of the job data folder.
     */
    public static File GetJobDataFolder()
    {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "BlackBox/jobs");
    }

    /**
     * Not supported; always returns null.
     */
    public static File GetSDCardFolder(Activity activity)
    {

            // Callers must handle null.
            return null;
    }
}
