package uk.co.obvetra.blackboxlauncher.Utils;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import uk.co.obvetra.blackboxlauncher.ProgramPath;

public class BuildUtil
{
	public final static int BUILD_VERSION_PATCHWORK = 0;
	public final static int BUILD_VERSION_MICRON 	= 1;
	public final static int BUILD_VERSION_VFLEX 	= 2;
	public final static int BUILD_VERSION_AGROVISTA	= 3;

	private static String BuildFileName = "system.sys";
	private static int CurrentBuildVersion;
	
	public static void setBuildVersion(int newBuild)
	{
		ClearVersion();
		CurrentBuildVersion = newBuild;
		WriteVersion();
		SetWorkingVersion();
	}

	private static boolean ReadVersion()
	{
		try
		{
			// Open the file...
			File file = new File(ProgramPath.GetRootDataFolder(), BuildFileName);
			
			// Read the first line...
		    BufferedReader br = new BufferedReader(new FileReader(file));
		    String line = br.readLine();
            br.close();
		    CurrentBuildVersion = Integer.valueOf(line);

			return true;
		}
		catch (Exception e)
		{
			return false;
		}	
	}
	
	private static void WriteVersion()
	{
		try
		{
			// Open the file...
			File file = new File(ProgramPath.GetRootDataFolder(), BuildFileName);

			// Write the build version...
			FileWriter writer = new FileWriter(file);
			writer.append(CurrentBuildVersion + "\r\n");
			writer.flush();
			writer.close();
		}
		catch (Exception e)
		{

		}		
	}
	
	public static void Initialize(Activity activity)
	{
		// Set the initial version...
		ReadVersion();
		SetWorkingVersion();
	}

	private static void ClearVersion()
	{
		try
		{
			// Open the file...
			File file = new File(ProgramPath.GetRootDataFolder(), BuildFileName);

			//Delete the build version...
			file.delete();
		}
		catch (Exception e)
		{
			//Ignore if this is the first creation...
		}	
	}	
	
	private static void SetWorkingVersion()
	{
		//Clear all....
		Settings.IsMicronMode = false;
		Settings.IsVFlexMode = false;
		Settings.IsAgrovistaMode = false;
		
		//Set the correct one...
		switch (CurrentBuildVersion)
		{
			case BUILD_VERSION_PATCHWORK:
				// Default on all false...
				break;
				
			case BUILD_VERSION_MICRON:
				Settings.IsMicronMode = true;
				break;
				
			case BUILD_VERSION_VFLEX:
				Settings.IsVFlexMode = true;
				break;

			case BUILD_VERSION_AGROVISTA:
				Settings.IsAgrovistaMode = true;
				break;

			default:
				// Default on all false...
				break;				
		}
	}
}
