/*
 * Returns fixed build flags, with marine on and contour connect off, and holds two launcher name
 * constants.
 */
package uk.co.obvetra.blackboxlauncher.Utils;

public class BuildFlavour
{

	public static boolean isMarine()
	{
		return true;
	}

	public static boolean isContourConnect()
	{
		return false;
	}
	
	public static final String BLACKBOX_LAUNCHER 	= "BlackBoxLauncher";
	public static final String CONTOUR_LAUNCHER     = "ContourLauncher";
}
