/*
 * Drives DashBoardActivity under Robolectric against the stub server that a fresh AppHost starts
 * before each test and stops after it. Each test stores a signed-in user through UserUtility,
 * grants the manifest's permissions, builds the dashboard, then reaches screens through the
 * navigation drawer, the promo popup or the tile grids, and polls with AppHost.runUntil until the
 * server's replies have arrived. The helpers read results from Robolectric shadows: shown dialogs,
 * toasts, notifications, WebView load data and map markers. Several tests edit host.server.data
 * between screen openings to reach empty or malformed replies, and one restarts the host with a
 * data file written to a temporary directory.
 */
package com.ixbevan.opticexpo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Dialog.ChangeDialog;
import com.ixbevan.opticexpo.Fragment.*;
import com.ixbevan.opticexpo.SubFragment.MA_More_Fragment;
import com.ixbevan.opticexpo.Utility.UserUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's jobs: drawer by user type, home, promo popup, downloads, go premium, expo and information screens, contact, nearby. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    /** Long enough for a busy machine; a wait ends as soon as its condition holds. */
    private static final int WAIT = 20000;

    /**
     * Replaced in the middle of everyPopupCodeOpensItsScreen, so tearDown always stops whichever
     * host is current.
     */
    private AppHost host;
    /**
     * Overwritten by every start call, so it holds only the latest dashboard; the back-press test
     * uses it to take its activity through pause, stop and destroy.
     */
    private ActivityController<DashBoardActivity> controller;

    @Before
    public void setUp() throws Exception {
        // A new host per test gives each test its own server on a free port and resets
        // UserUtility's static service address and context.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Stopping first drains the AsyncTask serial executor, so requests a test left open finish
        // against this server and not the next test's.
        host.stop();
    }

    /** A signed-in user as a login stores it, the permissions a targetSdk-22 install holds, then the dashboard. */
    private DashBoardActivity start(String id, String uti, String mem) throws Exception {
        // The preferences are written before the activity is built so the dashboard sees this
        // user; the drawer test checks menu visibility right after start returns. A later start
        // with other values simply overwrites them.
        UserUtility.setIdPreference(id);
        UserUtility.setUserPreference("user" + id + "@example.com");
        UserUtility.setUtiPreference(uti);
        UserUtility.setMemPreference(mem);
        Context app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, read back from the package info, as an
        // install-time grant would; denyLocation later takes back only the location pair.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The device's public Download folder.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        // setup() takes the activity through create, start, resume and visible, so on return its
        // layout exists and its first server requests have been sent.
        controller = Robolectric.buildActivity(DashBoardActivity.class,
                new Intent(app, DashBoardActivity.class).putExtra("open", "login")).setup();
        // The replies are not in yet; callers that need them pass the result through settle.
        return controller.get();
    }

    /** Waits until the popup, the brochure link and the home screen have their server data. */
    private DashBoardActivity settle(DashBoardActivity a) {
        // Three signs of the server's data: the brochure path is known, the popup image has its
        // click listener, and the slider holds at least one slide. If the wait times out this
        // returns anyway and the test's own assertions fail.
        AppHost.runUntil(() -> a.getBrochurefile() != null && popup().findViewById(R.id.img).hasOnClickListeners()
                && hasSlides((SliderLayout) a.findViewById(R.id.slider)), WAIT);
        // Returning the same activity lets calls nest as settle(start(...)).
        return a;
    }

    /** The slider library divides by its slide count when asked for the current slide of an empty slider. */
    private static boolean hasSlides(SliderLayout slider) {
        try {
            return slider.getCurrentSlider() != null;
        } catch (ArithmeticException noSlidesYet) {
            // Treated as not loaded yet, so runUntil keeps polling instead of the test dying on
            // the exception.
            return false;
        }
    }

    /** The promo popup of the latest dashboard. */
    private static Dialog popup() {
        // Scans every dialog shown in the process and keeps the last whose class is exactly
        // Dialog; ProgressDialog and AlertDialog subclasses never match. When several dashboards
        // were started in one test, the newest popup wins; with none shown this returns null.
        Dialog popup = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            popup = d.getClass() == Dialog.class ? d : popup;
        }
        return popup;
    }

    /** The screen in the dashboard's container once the main looper has run. */
    private static Fragment shown(DashBoardActivity a) {
        // Idling first lets pending fragment transactions commit; without it the container would
        // still hold the previous screen.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * performIdentifierAction runs the drawer's item handler as a tap would; the idle in shown(a)
     * then commits the fragment that handler replaced.
     */
    private static void drawer(DashBoardActivity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shown(a);
    }

    /** Checks the latest dialog's message and answers it with its positive button. */
    private static void confirm(Object message) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The message may be given as a string resource id or as literal text; both are compared
        // with the dialog's message view.
        String text = message instanceof Integer ? d.getContext().getString((Integer) message) : (String) message;
        assertEquals(text, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets whatever the positive button's handler posted run before the caller checks
        // its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitToast(String text) {
        // The wait ends at once if the latest toast already has this text, which is why callers
        // that expect the same toast twice call ShadowToast.reset first.
        AppHost.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), WAIT);
        // Asserting after the wait turns a timeout into a failure showing the expected and actual
        // toast text.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the tile with this title in a grid of tiles, as a finger would. */
    private static void tapTile(RecyclerView rv, String title) {
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            // A RecyclerView binds views only for positions in its visible range, so each position
            // is scrolled to and the list is measured and laid out again at its current size;
            // findViewByPosition returns null for positions that are not bound.
            rv.scrollToPosition(p);
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            View v = rv.getLayoutManager().findViewByPosition(p);
            if (title.equals(((TextView) v.findViewById(R.id.recycle_title)).getText().toString())) {
                // Child coordinates are relative to the RecyclerView, which is what its
                // dispatchTouchEvent expects; a tile at left 0 and width 240 gets x = 120.
                float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                // A down and an up 50 ms apart at the same point make a tap for the grid's item
                // touch handling; a performClick on the tile would bypass it.
                rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        // Reached only when no position of the adapter carries this title.
        throw new AssertionError("no tile " + title);
    }

    /** Whether the image view shows this file of the server (compared by its first pixel). */
    private static boolean showsImage(View iv, String file) {
        // Until the image loader delivers a bitmap the view holds no drawable or another drawable
        // type, so this reports false and the caller keeps waiting.
        if (!(((ImageView) iv).getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) ((ImageView) iv).getDrawable()).getBitmap();
        // Only pixel (0, 0) is compared, so two server images count as the same when their
        // top-left pixels match; the file is read relative to the test's working directory.
        return shown.getPixel(0, 0) == BitmapFactory.decodeFile("stubs/server/files/Images/" + file).getPixel(0, 0);
    }

    /** Waits until the image view shows one of these files of the server. */
    private static void awaitImage(View iv, String... files) {
        // Several files are allowed where the app loads more than one image into the same view and
        // the last to finish is shown.
        AppHost.runUntil(() -> Arrays.stream(files).anyMatch(f -> showsImage(iv, f)), WAIT);
        // The message lists the accepted file names when none of them arrived in time.
        assertTrue(Arrays.toString(files), Arrays.stream(files).anyMatch(f -> showsImage(iv, f)));
    }

    private static String awaitPage(Activity a, int webView) {
        WebView wv = a.findViewById(webView);
        // The shadow records the WebView's most recent loadData call; the wait ends when the
        // screen has loaded any HTML.
        AppHost.runUntil(() -> shadowOf(wv).getLastLoadData() != null, WAIT);
        // Returns the HTML string passed to loadData, which callers search for the server's text.
        return shadowOf(wv).getLastLoadData().data;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(Activity a, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) a.findViewById(id)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // Null if the map had not become ready during the idle.
        return map[0];
    }

    /** The venue marker (last coordinates of Get_Company_Info) and the camera on it at zoom 7. */
    private static void assertVenueMarker(GoogleMap map) {
        // Waits for at least one marker, so an empty map fails at the assertion below and not by a
        // vacuous loop.
        AppHost.runUntil(() -> !map.getMarkers().isEmpty(), WAIT);
        LatLng venue = new LatLng(23.0364, 72.5461);
        assertFalse(map.getMarkers().isEmpty());
        for (MarkerOptions m : map.getMarkers()) {
            // Every marker, not just one, must sit on the venue.
            assertEquals(venue, m.getPosition());
        }
        assertEquals(venue, map.getCameraTarget());
        // A delta of zero makes the zoom an exact match.
        assertEquals(7f, map.getCameraZoom(), 0f);
    }

    /** Waits for the downloader's notification; the file must then hold the server's document. */
    private static void awaitDownload(Activity a, String name) throws Exception {
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is the one the app's downloader posts; its presence ends the wait.
        AppHost.runUntil(() -> shadowOf(nm).getNotification(0) != null, WAIT);
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        // Comparing all the bytes proves the saved file is the server's document and not a partial
        // or error body; it lands in the Download folder that start created.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/Docs/" + name)), Files.readAllBytes(saved.toPath()));
    }

    /** Opens a screen whose list the server answers empty: its loading dialog closes and the message shows. */
    private static void emptyListSaysSo(Activity a, Runnable open, String message) {
        // Clearing the latest toast keeps an earlier identical message from satisfying awaitToast
        // before the screen has answered.
        ShadowToast.reset();
        open.run();
        awaitToast(message);
        assertFalse(AppHost.loading());
        // Both the loading dialog and any inline spinner must be gone, so a screen that shows the
        // message but leaves a spinner running still fails.
        assertFalse(spinning(a.getWindow().getDecorView()));
    }

    /** Whether a progress bar shows under the view. */
    private static boolean spinning(View v) {
        // Depth-first over the whole tree; a leaf view fails the instanceof test and skips the
        // loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (spinning(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        // isShown also checks every ancestor's visibility, so a ProgressBar inside a hidden
        // container does not count.
        return v instanceof ProgressBar && v.isShown();
    }

    /** The server's company coordinates, each row with these values. */
    private void venueAt(String lat, String lng) throws Exception {
        // Callers pass blank or unreadable strings to reach the app's handling of bad coordinates.
        JSONObject row = new JSONObject().put("Latitude", lat).put("Longitude", lng);
        // The same row is put twice so every entry of the array, including the last one the marker
        // is taken from, carries these values; the next request to the server sees them.
        host.server.data.put("Company_Info_Array", new JSONArray().put(row).put(row));
    }

    /** A user who took the location permission back in the system settings. */
    private static void denyLocation() {
        // Only the two location permissions change; the rest granted in start stay granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static DashBoardActivity expoTile(DashBoardActivity a, String tile) {
        // The tile grid exists only on the expo hub, so every call goes through the drawer first,
        // even when the hub is already shown.
        drawer(a, R.id.nav_expo);
        tapTile(a.findViewById(R.id.oe_recycler_view), tile);
        // Idling commits the fragment the tapped tile opened before callers look for its views.
        shown(a);
        return a;
    }

    @Test
    public void drawerItemsAndHomeTilesFollowTheUserType() throws Exception {
        // Uti, Mem, then whether Go Premium, Downloads and My Market are shown.
        Object[][] rows = {{"no", "Manufacturer", true, false, true}, {"no", "Retailer", true, false, false},
                {"pa", "Wholesaler", false, true, true}, {"pp", "Manufacturer", false, true, true},
                {"pr", "Manufacturer", false, false, true}, {"pr", "Retailer", false, false, false}};
        // Each row starts a new dashboard on the same host with that row's user type and
        // membership. For example the pa/Wholesaler row expects Go Premium hidden and Downloads
        // and My Market shown.
        for (Object[] r : rows) {
            DashBoardActivity a = start("1", (String) r[0], (String) r[1]);
            android.view.Menu m = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
            // The row and its expected triple are compared as lists, and the message names the
            // failing uti/mem pair.
            assertEquals(r[0] + "/" + r[1], Arrays.asList(r).subList(2, 5), Arrays.asList(m.findItem(R.id.nav_go_preminum).isVisible(),
                    m.findItem(R.id.nav_downloads).isVisible(), m.findItem(R.id.nav_my_market).isVisible()));
            // The home grid has six tiles for every user type in the table.
            assertEquals(6, ((RecyclerView) a.findViewById(R.id.home_recycler_view)).getAdapter().getItemCount());
        }
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        // A pp user is used because all the drawer items listed below are visible for that type.
        DashBoardActivity a = start("4", "pp", "Manufacturer");
        // nav_visitor and nav_go_preminum have tests of their own.
        Object[][] items = {{R.id.nav_home, Home_Fragment.class}, {R.id.nav_about_industry, AI_Fragment.class},
                {R.id.nav_association, AA_Fragment.class}, {R.id.nav_news, News_Fragment.class},
                {R.id.nav_member, Member_Fragment.class}, {R.id.nav_expo, OE_Fragment.class},
                {R.id.nav_downloads, Download_Fragment.class}, {R.id.nav_magazine, Magazine_Fragment.class},
                {R.id.nav_about_market, Market_Fragment.class}, {R.id.nav_near, NearBy_Fragment.class},
                {R.id.nav_contactus, Contact_Fragment.class}, {R.id.nav_my_market, MA_More_Fragment.class, "MyMarket"},
                {R.id.nav_wishlist, MA_More_Fragment.class, "WishList"}};
        for (Object[] item : items) {
            drawer(a, (Integer) item[0]);
            Fragment f = shown(a);
            assertEquals(item[1], f.getClass());
            // Only the My Market and Wishlist entries carry a third value, the "cat" argument that
            // tells the shared MA_More_Fragment which list it shows.
            if (item.length > 2) {
                assertEquals(item[2], f.getArguments().getString("cat"));
            }
        }
        drawer(a, R.id.nav_change);
        // Change is a dialog fragment found by its "change" tag, not a screen in the container.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("change") instanceof ChangeDialog);
        drawer(a, R.id.nav_logout);
        // The logout dialog is only read and not answered, so the activity stays open for the
        // test's end.
        assertEquals(a.getString(R.string.logout), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void homeAfterLoginShowsSliderAndTilesAndBackAtTheRootClosesTheApp() throws Exception {
        // Signs in through the real login screen so the dashboard below is built from the exact
        // intent the login started, extras included.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.lg_et_email)).setText("premium@example.com");
        ((EditText) login.findViewById(R.id.lg_et_psw)).setText("premium123");
        login.findViewById(R.id.lg_bt_login).performClick();
        // The login has answered once it asks for the next activity; peek leaves the intent in
        // place for the get on the next line.
        AppHost.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null, WAIT);
        controller = Robolectric.buildActivity(DashBoardActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        DashBoardActivity a = settle(controller.get());
        assertEquals(Home_Fragment.class, shown(a).getClass());

        SliderLayout slider = a.findViewById(R.id.slider);
        List<String> slides = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Keeps the file name after the last slash of each slide URL; three reads with a move
            // between them cover the three slides.
            slides.add(slider.getCurrentSlider().getUrl().replaceAll(".*/", ""));
            slider.moveNextPosition(false);
        }
        // Sorted because the check covers which slides are present, not the order the slider
        // starts in.
        slides.sort(null);
        assertEquals(Arrays.asList("slider1.png", "slider2.png", "slider3.png"), slides);

        Object[][] tiles = {{"Optic Expo 2016", OE_Fragment.class}, {"Market Place", Market_Fragment.class},
                {"Industries News", News_Fragment.class}, {"Member's List", Member_Fragment.class},
                {"Visitor Registration", VR_Fragment.class}, {"About Optic Industries", AI_Fragment.class}};
        for (Object[] tile : tiles) {
            tapTile(a.findViewById(R.id.home_recycler_view), (String) tile[0]);
            assertEquals(tile[1], shown(a).getClass());
            // The screen's loading dialog keeps a user from going back until its data is there.
            AppHost.runUntil(() -> !AppHost.loading(), WAIT);
            // Back from a tile screen returns to Home, so the next tile is tapped on the home grid
            // again.
            a.onBackPressed();
            assertEquals(Home_Fragment.class, shown(a).getClass());
        }
        a.onBackPressed();
        // Back at the root asks to close the app; the positive answer finishes the activity.
        confirm(R.string.close_app);
        assertTrue(a.isFinishing());
        // Takes the finished activity through the rest of its lifecycle so its teardown code also
        // runs in the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void popupShowsItsImageATapOpensItsScreenAndCloseDismissesIt() throws Exception {
        // The popup's image and target come from the server's popup entry; for this user the stub
        // data leads to popup2.png and the About Expo screen.
        DashBoardActivity a = start("5", "pr", "Manufacturer");
        Dialog popup = popup();
        awaitImage(popup.findViewById(R.id.img), "popup2.png");
        popup.findViewById(R.id.img).performClick();
        assertFalse(popup.isShowing());
        assertEquals(AE_Fragment.class, shown(a).getClass());

        // A second dashboard in the same test; popup() now finds this one's popup because it keeps
        // the last plain Dialog shown.
        DashBoardActivity b = start("5", "pr", "Manufacturer");
        popup().findViewById(R.id.close).performClick();
        assertFalse(popup().isShowing());
        // Closing the popup leaves the dashboard on its first screen.
        assertEquals(Home_Fragment.class, shown(b).getClass());
    }

    @Test
    public void everyPopupCodeOpensItsScreen() throws Exception {
        // Each code the popup may carry, paired with the screen it must open.
        Object[][] codes = {{"OE", OE_Fragment.class}, {"H", Home_Fragment.class}, {"AA", AA_Fragment.class},
                {"AE", AE_Fragment.class}, {"AI", AI_Fragment.class}, {"C", Contact_Fragment.class},
                {"D", Download_Fragment.class}, {"FP", FP_Fragment.class}, {"MZ", Magazine_Fragment.class},
                {"M", Member_Fragment.class}, {"MM", MA_More_Fragment.class}, {"MP", Market_Fragment.class},
                {"NH", NearBy_Fragment.class}, {"N", News_Fragment.class}, {"PL", PL_Fragment.class},
                {"PR", PR_Fragment.class}, {"VR", VR_Fragment.class}, {"VI", VisitorFragment.class}};
        // The server's data with one popup entry per code.
        Path dir = Files.createTempDirectory("expo");
        // The temporary directory links to the stub files so images and documents still resolve
        // while only data.json differs.
        Files.createSymbolicLink(dir.resolve("files"), Paths.get("stubs/server/files").toAbsolutePath());
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        System.setProperty("opticexpo.server.dir", dir.toString());
        try {
            for (Object[] code : codes) {
                // A single popup entry with a blank image path, so the tap target depends only on
                // the redirection code.
                data.put("Fregement_Array", new JSONArray().put(new JSONObject().put("ImagePath", "").put("Redirection_Android", code[0])));
                Files.write(dir.resolve("data.json"), data.toString().getBytes(StandardCharsets.UTF_8));
                // Restarting the host after each write gives every code a server started while the
                // property names the temporary directory.
                host.stop();
                host = new AppHost();
                DashBoardActivity a = settle(start("2", "no", "Manufacturer"));
                popup().findViewById(R.id.img).performClick();
                assertEquals((String) code[0], code[1], shown(a).getClass());
                assertFalse(popup().isShowing());
                // MM opens the shared more-fragment, which must be told to show My Market.
                if (code[0].equals("MM")) {
                    assertEquals("MyMarket", shown(a).getArguments().getString("cat"));
                }
            }
        } finally {
            // Cleared first so later tests get the default server data even when an assertion
            // failed.
            System.clearProperty("opticexpo.server.dir");
            // Deleted in this order: the data file, the link (Files.deleteIfExists removes the
            // link itself, not its target), then the directory, which resolve("") names and which
            // must be empty by then.
            for (String f : new String[]{"data.json", "files", ""}) {
                Files.deleteIfExists(dir.resolve(f));
            }
        }
    }

    @Test
    public void toolbarIconDownloadsTheBrochureWithProgressAndNotification() throws Exception {
        DashBoardActivity a = settle(start("5", "pr", "Manufacturer"));
        // The toolbar icon with this id starts the brochure download after a confirmation.
        a.findViewById(R.id.db_iv_logout).performClick();
        confirm(R.string.download_message);
        awaitDownload(a, "brochure.pdf");
        ProgressDialog progress = null;
        // Keeps the last dialog whose class is exactly ProgressDialog, which is the download's
        // progress dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progress = d.getClass() == ProgressDialog.class ? (ProgressDialog) d : progress;
        }
        // A finished download shows a full bar of 100 out of 100 and has dismissed the dialog.
        assertEquals(Arrays.asList(100, 100, false), Arrays.asList(progress.getMax(), progress.getProgress(), progress.isShowing()));
        android.app.Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // The notification uses a custom RemoteViews layout, so it is inflated against the
        // activity to read its texts.
        View content = n.contentView.apply(a, null);
        assertEquals("Download completed.", text(content, R.id.download_custometitle));
        assertEquals("brochure.pdf", text(content, R.id.customtext));
        assertFalse(text(content, R.id.tv_timer).isEmpty());

        // A brochure the server no longer has gets a warning, not a completion notification.
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing notification 0 makes the null check at the end prove that the second download
        // posted nothing.
        nm.cancelAll();
        JSONArray about = host.server.data.getJSONArray("About_Us_Array");
        // Every About Us row gets the missing path, so whichever row the app reads points at a
        // file the server lacks.
        for (int i = 0; i < about.length(); i++) {
            about.getJSONObject(i).put("Brochure_File", "Files/Docs/missing.pdf");
        }
        // settle waits for the new brochure path before the icon is tapped.
        DashBoardActivity b = settle(start("5", "pr", "Manufacturer"));
        b.findViewById(R.id.db_iv_logout).performClick();
        confirm(R.string.download_message);
        // The failed download ends in a PromptDialog warning instead of the completion
        // notification.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof cn.refactor.lib.colordialog.PromptDialog, WAIT);
        assertTrue(ShadowDialog.getLatestDialog() instanceof cn.refactor.lib.colordialog.PromptDialog);
        assertNull(shadowOf((NotificationManager) b.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
    }

    @Test
    public void goPremiumFromTheDrawerThenFromMyMarketIsAlreadyApplied() throws Exception {
        DashBoardActivity a = start("2", "no", "Manufacturer");
        // A no-type Manufacturer sees Go Premium in the drawer, as the visibility table shows.
        drawer(a, R.id.nav_go_preminum);
        confirm(R.string.premium);
        awaitToast("Request Sent Successfully.");
        drawer(a, R.id.nav_my_market);
        View premium = a.findViewById(R.id.mf_bt_premium);
        assertTrue(premium.isShown());
        // The premium button on My Market sends the same request; the server's second reply for
        // this user is Already Applied.
        premium.performClick();
        confirm(R.string.premium);
        awaitToast("Already Applied.");
    }

    @Test
    public void expoHubShowsTheAboutTextAndBannerAndItsTilesOpenTheirScreens() throws Exception {
        DashBoardActivity a = start("5", "pr", "Manufacturer");
        drawer(a, R.id.nav_expo);
        // Waits for the hub's description HTML and checks the paragraph wrapping the server's
        // text.
        assertTrue(awaitPage(a, R.id.ot_tv_des).contains("<p style=\"text-align:justify\">Visitors rated the last edition 92% useful."));
        awaitImage(a.findViewById(R.id.ot_iv_banner), "venue2.png");
        Object[][] tiles = {{"Floor Plan", FP_Fragment.class}, {"Visitor", VisitorFragment.class},
                {"To Participate", PR_Fragment.class}, {"About Expo", AE_Fragment.class}, {"Participant List", PL_Fragment.class}};
        for (Object[] tile : tiles) {
            tapTile(a.findViewById(R.id.oe_recycler_view), (String) tile[0]);
            assertEquals(tile[1], shown(a).getClass());
            // A screen's loading dialog keeps a user from going back or tapping until its data is there.
            AppHost.runUntil(() -> !AppHost.loading(), WAIT);
            a.onBackPressed();
            assertEquals(OE_Fragment.class, shown(a).getClass());
            AppHost.runUntil(() -> !AppHost.loading(), WAIT);
        }
        // An empty About Us list makes the hub show the technical error message, not the
        // R.string.json message other screens use.
        host.server.data.put("About_Us_Array", new JSONArray());
        emptyListSaysSo(a, () -> drawer(a, R.id.nav_expo), "Due To Some Technical Error, Please Try Again.");
    }

    @Test
    public void aboutExpoShowsTheVenueOnTheMapOpensTheWebsiteAndDownloadsTheBrochure() throws Exception {
        DashBoardActivity a = expoTile(start("5", "pr", "Manufacturer"), "About Expo");
        // The toolbar title changes with the screen.
        assertEquals("About The Expo", text(a.getWindow().getDecorView(), R.id.db_tv_title));
        assertTrue(awaitPage(a, R.id.tvweb).contains("Visitors rated the last edition 92% useful."));
        awaitImage(a.findViewById(R.id.ae_iv_banner), "venue2.png");
        assertVenueMarker(map(a, R.id.ae_map));
        a.findViewById(R.id.ae_et_website).performClick();
        // The website field starts a browser intent with the server's site address.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.org", web.getDataString());
        a.findViewById(R.id.ae_et_download).performClick();
        confirm(R.string.download_message);
        awaitDownload(a, "brochure.pdf");

        // Without the location permission the venue is still marked.
        denyLocation();
        // Reopened through the hub so the map is set up again after the permission change.
        assertVenueMarker(map(expoTile(a, "About Expo"), R.id.ae_map));
        // Blank or unreadable coordinates leave the map without a marker; the text is loaded after them.
        for (String c : new String[]{"", "n/a"}) {
            venueAt(c, c);
            // The wait for the page text replaces a wait for the map, since the text is loaded
            // after the coordinates are read.
            awaitPage(expoTile(a, "About Expo"), R.id.tvweb);
            assertTrue(c, map(a, R.id.ae_map).getMarkers().isEmpty());
        }
        host.server.data.put("About_Us_Array", new JSONArray());
        // Without About Us rows the screen shows the R.string.json message as a toast.
        emptyListSaysSo(a, () -> expoTile(a, "About Expo"), a.getString(R.string.json));
    }

    @Test
    public void industryAndAssociationPagesShowTheirServerTextAndBanner() throws Exception {
        DashBoardActivity a = start("5", "pr", "Manufacturer");
        // Drawer item, title, page, text, banner, image.
        Object[][] pages = {
                {R.id.nav_about_industry, "About The Industry", R.id.ai_tv_tvdescription, "Visitors rated the last edition 92% useful.", R.id.ai_iv_banner, "venue2.png"},
                {R.id.nav_association, "About Association", R.id.aa_tv_tvdescription, "Members get a 10% discount on stall bookings", R.id.aa_iv_banner, "association2.png"}};
        for (Object[] p : pages) {
            // Each row drives one drawer page and its title, description HTML and banner image.
            drawer(a, (Integer) p[0]);
            assertEquals(p[1], text(a.getWindow().getDecorView(), R.id.db_tv_title));
            assertTrue(awaitPage(a, (Integer) p[2]).contains((String) p[3]));
            awaitImage(a.findViewById((Integer) p[4]), (String) p[5]);
        }
        host.server.data.put("About_Us_Array", new JSONArray());
        host.server.data.put("Association_Info_Array", new JSONArray());
        for (Object[] p : pages) {
            // With both lists empty, each page closes its loading and shows the R.string.json
            // toast.
            emptyListSaysSo(a, () -> drawer(a, (Integer) p[0]), a.getString(R.string.json));
        }
    }

    @Test
    public void floorPlanShowsThePlanAndBookNowOpensTheBookingPage() throws Exception {
        DashBoardActivity a = expoTile(start("5", "pr", "Manufacturer"), "Floor Plan");
        // Each plan of the reply is loaded at once, so the one that finishes last stays on screen.
        awaitImage(a.findViewById(R.id.ivLargeImageView), "floorplan1.png", "floorplan2.png");
        a.findViewById(R.id.fp_bt).performClick();
        // The Book Now confirmation uses literal text, so confirm is passed a string rather than a
        // resource id.
        confirm("Are You Sure To Book Now?");
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The booking address comes from the server's floor plan data.
        assertEquals("http://www.example.org/stall-booking", web.getDataString());
        host.server.data.put("Floor_Plan_Info_Array", new JSONArray());
        // An empty floor plan list gives the R.string.json toast.
        emptyListSaysSo(a, () -> expoTile(a, "Floor Plan"), a.getString(R.string.json));
    }

    @Test
    public void visitorInfoShowsItsTextAndOpensVisitorRegistration() throws Exception {
        DashBoardActivity a = expoTile(start("5", "pr", "Manufacturer"), "Visitor");
        assertTrue(awaitPage(a, R.id.v_tv_des).contains("<p style=\"color:#444\">Parking is free at gate 2."));
        awaitImage(a.findViewById(R.id.v_iv_banner), "visitor2.png");
        // The download field on this screen opens visitor registration in the same container
        // instead of downloading.
        a.findViewById(R.id.v_et_download).performClick();
        assertEquals(VR_Fragment.class, shown(a).getClass());

        // The description of the array's second entry is changed so the next load reads the caret
        // form.
        host.server.data.getJSONArray("Visitor_Information_Array").getJSONObject(1)
                .put("Description", "<p style=^width:100%^>Free parking.</p>");
        // The app turns carets into double quotes before loading the HTML: style=^width:100%^
        // becomes style="width:100%".
        assertTrue(awaitPage(expoTile(a, "Visitor"), R.id.v_tv_des).contains("<p style=\"width:100%\">Free parking.</p>"));
        host.server.data.put("Visitor_Information_Array", new JSONArray());
        // An empty visitor list gives the technical error message.
        emptyListSaysSo(a, () -> expoTile(a, "Visitor"), "Due To Some Technical Error, Please Try Again.");
    }

    @Test
    public void contactShowsTheVenueAndSendsTheFormThenClearsIt() throws Exception {
        DashBoardActivity a = start("5", "pr", "Manufacturer");
        drawer(a, R.id.nav_contactus);
        assertVenueMarker(map(a, R.id.ct_map));
        int[] fields = {R.id.ct_et_name, R.id.ct_et_email, R.id.ct_et_phone_no, R.id.ct_et_msg};
        String[] values = {"Ann Lee", "ann@example.com", "9876543210", "Need a corner stall"};
        for (int i = 0; i < 4; i++) {
            ((EditText) a.findViewById(fields[i])).setText(values[i]);
        }
        a.findViewById(R.id.ct_btn_submit).performClick();
        awaitToast("We Will Contact You Soon");
        // The stub server writes a line to its log for each e-mail it would send; the form's four
        // values appear in it.
        assertTrue(host.server.log.contains("E-mail to the organisers: Ann Lee <ann@example.com>, 9876543210: Need a corner stall"));
        for (int f : fields) {
            EditText et = a.findViewById(f);
            // After a sent form every field is empty and none keeps an error.
            assertEquals("", et.getText().toString());
            assertNull(et.getError());
        }

        // Without the location permission the venue is still marked.
        denyLocation();
        drawer(a, R.id.nav_contactus);
        assertVenueMarker(map(a, R.id.ct_map));
        // With blank coordinates the map has no marker and the form still sends (its reply comes after them).
        venueAt("", "");
        drawer(a, R.id.nav_contactus);
        for (int i = 0; i < 4; i++) {
            ((EditText) a.findViewById(fields[i])).setText(values[i]);
        }
        // Reset so the toast from the first submit cannot end the wait.
        ShadowToast.reset();
        a.findViewById(R.id.ct_btn_submit).performClick();
        awaitToast("We Will Contact You Soon");
        // Checked after the toast because the form's reply arrives after the coordinates were
        // handled.
        assertTrue(map(a, R.id.ct_map).getMarkers().isEmpty());
    }

    @Test
    public void contactFormChecksStopAtTheFirstBadField() throws Exception {
        DashBoardActivity a = start("5", "pr", "Manufacturer");
        drawer(a, R.id.nav_contactus);
        // Name, e-mail, mobile, message typed; the field that must complain and its message.
        String[][] cases = {{"", "", "", "", "name", "Please enter name."}, {"Ann2", "", "", "", "name", "Please enter valid name."},
                {"Ann Lee", "", "", "", "email", "Please enter email."}, {"Ann Lee", "ann@example", "", "", "email", "Please enter valid email."},
                {"Ann Lee", "ann@example.com", "", "", "phone", "Please enter number."},
                {"Ann Lee", "ann@example.com", "987654321", "", "phone", "Please enter valid number."},
                {"Ann Lee", "ann@example.com", "9876543210", " ", "msg", "Please enter message."}};
        List<String> names = Arrays.asList("name", "email", "phone", "msg");
        int[] fields = {R.id.ct_et_name, R.id.ct_et_email, R.id.ct_et_phone_no, R.id.ct_et_msg};
        for (String[] c : cases) {
            for (int i = 0; i < 4; i++) {
                ((EditText) a.findViewById(fields[i])).setText(c[i]);
                ((EditText) a.findViewById(fields[i])).setError(null);
            }
            a.findViewById(R.id.ct_btn_submit).performClick();
            // names maps the complaining field's label to its index in fields; the error must
            // match exactly.
            assertEquals(c[5], String.valueOf(((EditText) a.findViewById(fields[names.indexOf(c[4])])).getError()));
        }
        // Idling lets anything the failed submits posted run before the server log is checked.
        shown(a);
        // No case got past the checks, so the server never received a contact insert.
        assertFalse(host.server.log.contains("POST Contact_Insert"));
    }

    @Test
    public void nearbyListsThePlacesFromTheServer() throws Exception {
        DashBoardActivity a = start("5", "pr", "Manufacturer");
        drawer(a, R.id.nav_near);
        RecyclerView list = a.findViewById(R.id.nearby_recycler_view);
        // The three places of the stub data must all be bound as rows before reading.
        AppHost.runUntil(() -> list.getChildCount() == 3, WAIT);
        // visibleTexts walks rows in order and each row's text views in layout order: name,
        // address, latitude, longitude.
        assertEquals(Arrays.asList("Hotel Riverside", "Ashram Road, Ahmedabad", "23.0330", "72.5700",
                "Hotel Lakeview", "Vastrapur, Ahmedabad", "23.0390", "72.5290",
                "City Inn", "Navrangpura, Ahmedabad", "23.0370", "72.5600"), AppHost.visibleTexts(list));
    }
}
