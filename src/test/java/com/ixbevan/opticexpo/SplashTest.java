/*
 * Builds the Splash activity under Robolectric and checks which screen it opens next, depending on
 * whether a user e-mail and id have been saved through UserUtility beforehand; a new AppHost is
 * created before each test and stopped after it.
 */
package com.ixbevan.opticexpo;

import android.app.Activity;
import android.content.Intent;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Activity.Splash;
import com.ixbevan.opticexpo.Utility.UserUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start screen leads to login on a fresh install and to the dashboard for a stored user. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * setup() drives Splash through create, start and resume. Polling peekNextStartedActivity
     * leaves the Intent queued so that getNextStartedActivity can still return it; the wait,
     * bounded by the 10000 argument, covers a launch that happens after setup returns.
     */
    private Intent nextAfterSplash() {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        AppHost.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensLogin() {
        assertEquals(LoginActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
    }

    @Test
    public void storedUserOpensDashboard() {
        // Both preferences are saved before nextAfterSplash builds the activity, so Splash sees
        // the stored user when it starts.
        UserUtility.setUserPreference("pa@opticexpo.test");
        UserUtility.setIdPreference("2");
        Intent next = nextAfterSplash();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        // The dashboard launch must also carry the extra "open" set to "login".
        assertEquals("login", next.getStringExtra("open"));
    }
}
