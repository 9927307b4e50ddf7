package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the Play services client. There are no Play services here, so the client never
 * connects: isConnected() stays false and connect() reports SERVICE_MISSING (on the main thread)
 * to the OnConnectionFailedListener given to enableAutoManage, if one was given. An auto-managed
 * client connects when it is built; stopAutoManage ends that and may be called any number of times.
 */
public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final OnConnectionFailedListener failedListener;
    private FragmentActivity managingActivity;

    private GoogleApiClient(Builder b) {
        failedListener = b.failedListener;
        managingActivity = b.managingActivity;
    }

    public void connect() {
        if (failedListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
            });
        }
    }

    public void disconnect() {
    }

    public boolean isConnected() {
        return false;
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (managingActivity == activity) {
            managingActivity = null;
        }
    }

    public static class Builder {
        private OnConnectionFailedListener failedListener;
        private FragmentActivity managingActivity;

        public Builder(Context context) {
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            managingActivity = activity;
            failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (managingActivity != null) {
                client.connect();
            }
            return client;
        }
    }
}
