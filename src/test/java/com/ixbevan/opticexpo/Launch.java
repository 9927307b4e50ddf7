package com.ixbevan.opticexpo;

import android.app.Activity;

import android.widget.EditText;

import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start on its host here (run by the README's start command, not by the test run): starts the web-service
 * replacement, launches the launcher activity, follows the activities the app starts, then prints the screen it
 * reached with its visible texts and writes a PNG of it to target/screen.png. With -Demail=... -Dpassword=... it
 * types them into the login screen and taps Login, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
public class Launch {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        System.out.println("web service: " + host.server.baseUrl());
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        for (Activity next = AppHost.awaitNext(screen, 10000); next != null; next = AppHost.awaitNext(screen, 3000)) {
            screen = next;
            if (screen instanceof LoginActivity && System.getProperty("email") != null) {
                ((EditText) screen.findViewById(R.id.lg_et_email)).setText(System.getProperty("email"));
                ((EditText) screen.findViewById(R.id.lg_et_psw)).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.lg_bt_login).performClick();
            }
        }
        File png = new File("target/screen.png");
        AppHost.screenshot(screen, png);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (String text : AppHost.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        host.stop();
    }
}
