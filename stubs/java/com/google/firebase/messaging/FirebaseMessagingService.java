package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for the Firebase messaging service. The messaging host delivers a message by starting
 * the service with an Intent of action ACTION_MESSAGING_EVENT ("com.google.firebase.MESSAGING_EVENT")
 * whose extras are the message data plus "from". onStartCommand builds a RemoteMessage from them and
 * calls onMessageReceived off the main thread (on an AsyncTask, as the handler may fetch from the
 * network), then stops that start of the service.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Bundle extras = intent.getExtras();
        final RemoteMessage message = new RemoteMessage(extras == null ? new Bundle() : extras);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                onMessageReceived(message);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                stopSelf(startId);
            }
        }.execute();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
