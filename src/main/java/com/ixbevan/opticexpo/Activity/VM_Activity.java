/*
 * Reads the "path" and "title" extras, shows the title in the Railway font and opens a cancelable
 * loading dialog over the screen. The dialog is dismissed in onDestroy. Back starts
 * DashBoardActivity with "open" set to "magazine".
 */
package com.ixbevan.opticexpo.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.UserUtility;

/**
 * Shows a title passed in the intent under a loading dialog that back dismisses.
 */
public class VM_Activity extends AppCompatActivity {

    WebView wvFaq;
    TextView tv_title;
    UserUtility uu;
    String s, t;
    Activity act;
    ProgressDialog progDailog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vm);
        act = this;
        uu = new UserUtility();
        // Both extras must be present: getStringExtra returns null for a missing key, and calling
        // toString on null throws.
        s = getIntent().getStringExtra("path").toString();
        t = getIntent().getStringExtra("title").toString();
        wvFaq = (WebView) findViewById(R.id.vm_webview);
        tv_title = (TextView) findViewById(R.id.vm_title);
        tv_title.setText(t);
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        tv_title.setTypeface(typeFace);
        progDailog = ProgressDialog.show(act, "Loading", "Please wait...", true);
        // Back dismisses the dialog, and a second back leaves the screen.
        progDailog.setCancelable(true);
    }

    /**
     * Dismissing here keeps the dialog from outliving the activity's window.
     */
    @Override
    protected void onDestroy() {
        progDailog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and the dashboard is then started on its magazine section.
        super.onBackPressed();
        Intent i1 = new Intent(this, DashBoardActivity.class);
        i1.putExtra("open", "magazine");
        startActivity(i1);
    }
}
