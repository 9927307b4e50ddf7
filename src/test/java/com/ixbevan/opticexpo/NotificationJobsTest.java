/*
 * Robolectric tests of the push-message service. deliver starts MyFirebaseMessagingService with a
 * messaging intent holding a comma-joined message and waits until the service stops itself. The
 * tests then read what was posted under ids 100 to 103 from the shadow NotificationManager. tap
 * builds the activity named by a notification's content intent, and dismiss starts the service
 * named by its delete intent, reusing an instance that has not stopped, as the system would. The
 * service's static line lists are shared between deliveries and are cleared in setUp; calls counts
 * requests in the server log to see screens reload.
 */
package com.ixbevan.opticexpo;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Fragment.Download_Fragment;
import com.ixbevan.opticexpo.Fragment.Home_Fragment;
import com.ixbevan.opticexpo.Fragment.News_Fragment;
import com.ixbevan.opticexpo.Utility.MyFirebaseMessagingService;
import com.ixbevan.opticexpo.Utility.UserUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages post their notifications, taps open their screens, dismissing one empties its lines. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * The local service that serves the notification image and the data the screens load.
     */
    private AppHost host;
    private Application app;
    // The services the system keeps running between starts, by class name.
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * Start id for dismissal starts, raised before each use so every start gets a new one.
     */
    private int starts;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        app = RuntimeEnvironment.getApplication();
        // A fresh process starts with empty line lists; Robolectric keeps the statics across tests.
        MyFirebaseMessagingService.notifications.clear();
        MyFirebaseMessagingService.notificationDownload.clear();
        MyFirebaseMessagingService.notificationNews.clear();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void storeUser() {
        // Saves a signed-in user in preferences; tests that skip this run signed out, and taps
        // then open the login screen.
        UserUtility.setIdPreference("3");
        UserUtility.setUserPreference("exhibitor@example.com");
        UserUtility.setNamePreference("Karan Patel");
        UserUtility.setUtiPreference("pa");
        UserUtility.setMemPreference("Wholesaler");
    }

    /** The messaging host delivers "Kind,Title,Text,ImageURL" (an image on the server). */
    private void deliver(String kind, String title, String text) {
        // The image URL points at the local server's port, so the service loads the picture from
        // there.
        Intent i = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "expo")
                .putExtra("message", kind + "," + title + "," + text + ",http://127.0.0.1:" + host.server.port()
                        + "/Files/Images/popup1.png");
        // create and startCommand with flags 0 and start id 1 run the service as the system would
        // on a new message.
        Service s = Robolectric.buildService(MyFirebaseMessagingService.class, i).create().startCommand(0, 1).get();
        // The service stopping itself is taken as the end of its work, with up to ten seconds for
        // the image download.
        AppHost.runUntil(() -> shadowOf(s).isStoppedBySelf(), 10000);
    }

    private Notification posted(int id) {
        // Null when nothing was posted under the id, which the reload test relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private View content(Notification n) {
        // Inflates the notification's custom layout into a throwaway parent so its texts and image
        // can be read.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    /** The inbox lines, then the summary. */
    private List<String> inbox(Notification n) {
        List<String> l = new ArrayList<>();
        // The inbox-style lines in order; throws if the notification has no lines.
        for (CharSequence c : n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) {
            l.add(c.toString());
        }
        l.add(n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        return l;
    }

    private Activity tap(Notification n) throws Exception {
        // The intent stored in the content PendingIntent names the activity to open.
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        // setup runs create, start and resume, so the activity handles the intent as it would on a
        // tap.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
    }

    /** Starts the delete intent's service as the system would: a new instance unless one is still running. */
    private void dismiss(Notification n) throws Exception {
        Intent i = shadowOf(n.deleteIntent).getSavedIntent();
        String cls = i.getComponent().getClassName();
        ServiceController<? extends Service> c = running.get(cls);
        // A service that has stopped itself is destroyed and replaced; a running one gets the new
        // start.
        if (c == null || shadowOf(c.get()).isStoppedBySelf()) {
            if (c != null) {
                c.destroy();
            }
            c = Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), i).create();
            running.put(cls, c);
        }
        // The same controller is given the new intent, so a running instance sees a second start.
        c.withIntent(i).startCommand(0, ++starts);
    }

    private Fragment shown(Activity a) {
        // The activity may add its fragment later, so this waits up to five seconds.
        AppHost.runUntil(() -> ((AppCompatActivity) a).getSupportFragmentManager().findFragmentById(R.id.container) != null, 5000);
        return ((AppCompatActivity) a).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private int calls(String name) {
        // Counts while holding the log's lock, since the server may add lines during the count.
        synchronized (host.server.log) {
            int n = 0;
            for (String line : host.server.log) {
                n += line.equals("POST " + name) ? 1 : 0;
            }
            return n;
        }
    }

    @Test
    public void messagesPostTheirNotifications() {
        storeUser();
        deliver("Custom-Notification", "Fair opens", "Hall A at ten");
        // Each kind has its own id: 100 custom, 101 downloads, 102 news, 103 premium.
        Notification n = posted(100);
        View v = content(n);
        assertEquals(Arrays.asList("Fair opens", "Hall A at ten"), AppHost.visibleTexts(v).subList(0, 2));
        // The third text holds a colon.
        assertTrue(AppHost.visibleTexts(v).get(2).contains(":"));
        // The image from the message URL is shown 240 pixels wide.
        assertEquals(240, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.not_iv_img)).getDrawable()).getBitmap().getWidth());
        assertEquals(Arrays.asList("Fair opens: Hall A at ten", "You have 1 Notifications."), inbox(n));

        deliver("Custom-Notification", "Lunch", "Food court open");
        n = posted(100);
        // With a second message the custom view shows the app name and the count instead of one
        // message.
        assertEquals(Arrays.asList("Optic Expo", "You have 2 Notifications."), AppHost.visibleTexts(content(n)).subList(0, 2));
        assertEquals(Arrays.asList("Fair opens: Hall A at ten", "Lunch: Food court open", "You have 2 Notifications."), inbox(n));

        deliver("New-Download", "Brochure", "Now available");
        assertEquals(Arrays.asList("Brochure", "Now available"), AppHost.visibleTexts(content(posted(101))).subList(0, 2));
        assertEquals(Arrays.asList("Brochure: Now available", "You have 1 Downloads."), inbox(posted(101)));
        deliver("New-News", "Awards", "Winners named");
        assertEquals(Arrays.asList("Awards", "Winners named"), AppHost.visibleTexts(content(posted(102))).subList(0, 2));
        assertEquals(Arrays.asList("Awards: Winners named", "You have 1 News."), inbox(posted(102)));
        deliver("Go-Premium", "Premium", "Your account is upgraded");
        assertEquals(Arrays.asList("Premium", "Your account is upgraded"), AppHost.visibleTexts(content(posted(103))).subList(0, 2));
    }

    @Test
    public void tapsOpenTheirScreens() throws Exception {
        storeUser();
        deliver("Custom-Notification", "Fair opens", "Hall A at ten");
        deliver("New-Download", "Brochure", "Now available");
        deliver("New-News", "Awards", "Winners named");
        deliver("Go-Premium", "Premium", "Your account is upgraded");

        // Each tap opens its screen and empties that kind's list of lines.
        assertTrue(shown(tap(posted(100))) instanceof Home_Fragment);
        assertTrue(MyFirebaseMessagingService.notifications.isEmpty());
        assertTrue(shown(tap(posted(101))) instanceof Download_Fragment);
        assertTrue(MyFirebaseMessagingService.notificationDownload.isEmpty());
        assertTrue(shown(tap(posted(102))) instanceof News_Fragment);
        assertTrue(MyFirebaseMessagingService.notificationNews.isEmpty());

        // Go-Premium signs out on the device so the next login brings the new user type.
        Activity dash = tap(posted(103));
        assertTrue(dash instanceof DashBoardActivity);
        assertEquals(LoginActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dash.isFinishing());
        // Signing out leaves the stored id and type empty.
        assertEquals("", UserUtility.getIdPreference());
        assertEquals("", UserUtility.getUtiPreference());
    }

    @Test
    public void withoutStoredUserTapsOpenLogin() throws Exception {
        deliver("Custom-Notification", "Fair opens", "Hall A at ten");
        deliver("New-Download", "Brochure", "Now available");
        deliver("New-News", "Awards", "Winners named");
        // With no stored user, each of the three kinds opens the login screen.
        for (int id = 100; id <= 102; id++) {
            assertTrue(tap(posted(id)) instanceof LoginActivity);
        }
    }

    @Test
    public void dismissingEmptiesTheLines() throws Exception {
        storeUser();
        String[] kinds = {"Custom-Notification", "New-Download", "New-News"};
        List<List<String>> lists = Arrays.asList(MyFirebaseMessagingService.notifications,
                MyFirebaseMessagingService.notificationDownload, MyFirebaseMessagingService.notificationNews);
        for (int k = 0; k < 3; k++) {
            // Twice per kind: the second dismissal finds the service of the first one.
            deliver(kinds[k], "One", "first");
            for (int round = 0; round < 2; round++) {
                deliver(kinds[k], "Two", "second");
                // Two lines before dismissing: "One" and "Two" in the first round, "Three" and
                // "Two" in the second.
                assertEquals(2, lists.get(k).size());
                dismiss(posted(100 + k));
                // Dismissing empties that kind's list.
                assertTrue(kinds[k], lists.get(k).isEmpty());
                deliver(kinds[k], "Three", "third");
                assertEquals(Arrays.asList("Three", "third"), AppHost.visibleTexts(content(posted(100 + k))).subList(0, 2));
                assertEquals("Three: third", inbox(posted(100 + k)).get(0));
                // One line plus the summary: the message after a dismissal starts a new list.
                assertEquals(2, inbox(posted(100 + k)).size());
            }
        }
    }

    @Test
    public void screenInFrontReloadsInsteadOfNotifying() {
        storeUser();
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class,
                new Intent(app, DashBoardActivity.class).putExtra("open", "login")).setup().get();
        NavigationView nav = (NavigationView) dash.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        // The screen loads once and marks downloads as the screen in front.
        AppHost.runUntil(() -> calls("Get_Download_File") == 1 && UserUtility.getActPreference().equals("D"), 5000);
        deliver("New-Download", "Brochure", "Now available");
        // A download message reloads the open list instead of posting.
        AppHost.runUntil(() -> calls("Get_Download_File") == 2, 5000);
        assertEquals(2, calls("Get_Download_File"));
        // Nothing is posted under the downloads id.
        assertNull(posted(101));

        nav.getMenu().performIdentifierAction(R.id.nav_news, 0);
        // Opening news changes the screen in front; news messages then reload that list instead of
        // posting.
        AppHost.runUntil(() -> calls("Select_All_News") == 1 && UserUtility.getActPreference().equals("N"), 5000);
        deliver("New-News", "Awards", "Winners named");
        AppHost.runUntil(() -> calls("Select_All_News") == 2, 5000);
        assertEquals(2, calls("Select_All_News"));
        assertNull(posted(102));
    }
}
