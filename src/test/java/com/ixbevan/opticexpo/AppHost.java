package com.ixbevan.opticexpo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevan.opticexpo.Utility.MyApplication;
import com.ixbevan.opticexpo.Utility.UserUtility;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import server.ExpoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the tests and the launcher: a fresh web-service replacement on a free port of this
 * machine, the main looper, and the activities that the app starts.
 */
public class AppHost {

    public final ExpoServer server;

    public AppHost() throws java.io.IOException {
        server = ExpoServer.start(0);
        System.setProperty("opticexpo.url", server.baseUrl());
        // The app reads its context and service address into static fields once per class load; a test
        // process runs many app starts in one class loader.
        UserUtility.URL = server.baseUrl();
        UserUtility.act = MyApplication.getAppContext();
    }

    public void stop() {
        // The app's requests still open end here, on this server and looper, and not in the next test.
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        runUntil(() -> drained.getCount() == 0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Runs the main looper until the condition holds, the app's own threads working meanwhile. */
    public static void runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Whether a loading dialog is up. */
    public static boolean loading() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** Starts the activity that {@code from} asked for, as the system would; null when it asked for none. */
    public static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the activity to ask for another one and starts it. */
    public static Activity awaitNext(Activity from, long millis) {
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null, millis);
        return startNext(from);
    }

    /** The texts of the shown TextViews (buttons and fields included) under a view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window as a PNG. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The system's media store: the framework has it scan the file:// camera output of an app targeting SDK 22
     * and hands the camera the content:// address it answers for that file.
     */
    public static class MediaScanner extends ContentProvider {
        static File scanned;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
