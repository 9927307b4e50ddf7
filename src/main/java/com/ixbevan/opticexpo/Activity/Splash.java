/*
 * Shows a splash screen with a progress bar that a background thread fills from 0 to 100 in steps
 * of 1. It sleeps 30 ms per step, so about 3 seconds pass. Each value is posted to the main thread
 * through the handler. When the bar is full, LoginActivity opens if both stored preferences are
 * empty; otherwise DashBoardActivity opens with "open" set to "login".
 */
package com.ixbevan.opticexpo.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.UserUtility;

public class Splash extends Activity {

    ProgressBar progressBar;
    ImageView ivLogo;
    int progressStatus = 0;
    /**
     * Created when the activity object is built on the main thread, so its posted runnables update
     * the progress bar there.
     */
    Handler handler = new Handler();
    UserUtility uu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        uu = new UserUtility();
        ivLogo = (ImageView) findViewById(R.id.splash_logo);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        new Thread(new Runnable() {
            public void run() {
                while (progressStatus < 100) {
                    progressStatus += 1;
                    // The runnable reads progressStatus when it runs, which may be a later value
                    // than the one just set.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressStatus);
                        }
                    });
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Nothing opens once back has closed the splash screen.
                if (progressStatus == 100 && !isFinishing()) {
                    // Only when both the user and the id preferences are empty does the login
                    // screen open; a value in either one goes to the dashboard.
                    if (uu.getUserPreference().toString().equalsIgnoreCase("")
                            && uu.getIdPreference().equalsIgnoreCase("")) {
                        Intent i = new Intent(Splash.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        Intent i1 = new Intent(Splash.this, DashBoardActivity.class);
                        i1.putExtra("open", "login");
                        startActivity(i1);
                        finish();
                    }
                }
            }
        }).start();
    }
}
