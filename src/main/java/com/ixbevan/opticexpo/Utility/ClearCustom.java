package com.ixbevan.opticexpo.Utility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Empties the custom notification lines when the service is created. It is started by that
 * notification's delete intent.
 */
public class ClearCustom extends Service {
	public ClearCustom() {
		MyFirebaseMessagingService.notifications.clear();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stops after each start, so the next dismissal creates it again and the constructor clears again.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
