package uk.co.obvetra.blackboxlauncher.Utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that the home screen starts when it initialises.
 */
public class ShutdownHelper extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		// Started, never bound
		return null;
	}
}
