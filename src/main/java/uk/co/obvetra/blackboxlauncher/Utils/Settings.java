package uk.co.obvetra.blackboxlauncher.Utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

public class Settings
{
	public static String AppVersionNo = "";
	
	//Application settings...
	public static String
		LastRunProgram 		= "";
	
	//Global defines...
	public static Boolean
		HaveWeAutoLaunched		= false,
		BlackBoxAirFound 	 	= false,
		BlackBoxMarineFound  	= false,
		BlackBoxStealthFound 	= false,
		MicronSpraytracFound    = false,
		BlackBoxSoloFound	    = false,
		contourConnectFound     = false,
		IsMicronMode 		    = false;

	public static boolean
		IsVFlexMode 		= false,
		IsAgrovistaMode 		= false;

	public static String
		Language 				= "";

	// Writes the Global Settings to persistence...
	public static void WriteSettings(Activity activity)
	{
		try
		{
			// Open or create the persistence...
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();

			// Write to the persistence...
			editor.putString("LastRunProgram", LastRunProgram);

			editor.apply();
		}
		catch (Exception e)
		{
		}
	}
	
	// Reads the stored values from the Global Settings...
	public static void ReadSettings(Activity activity)
	{
		try
		{
			// Load up the persistence...
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
	
			// Read from the persistence... 
			LastRunProgram = prefs.getString("LastRunProgram", "");			

			// Save the version info...
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            AppVersionNo = pInfo.versionName;
		}
		catch (Exception e)
		{
		}
	}
}
