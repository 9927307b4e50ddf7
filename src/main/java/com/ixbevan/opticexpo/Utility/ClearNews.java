package com.ixbevan.opticexpo.Utility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Empties the news notification lines when the service is created. It is started by that
 * notification's delete intent.
 */
public class ClearNews extends Service {
	public ClearNews() {
		MyFirebaseMessagingService.notificationNews.clear();
	}

	@Override
	public IBinder onBind(Intent intent) {

		throw new UnsupportedOperationException("Not yet implemented");
	}
}
