/*
 * Exercises the dashboard's visitor and participation screens end to end under Robolectric. It
 * also holds static helpers that other test classes call. The helpers open screens from the drawer
 * or the expo grid, wait for lists, toasts, warnings and downloads, and tap RecyclerView rows with
 * real touch events. They can also rebuild the activity as the system does. The tests register
 * visitors and participants, check that each form stops at its first failing field without a
 * request, and refuse a repeated email. They also download a pass PDF and show the JSON warning
 * when the passes request fails. Each test gets a new AppHost and device-like spinner selection,
 * both undone in tearDown.
 */
package com.ixbevan.opticexpo;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Fragment.AE_Fragment;
import com.ixbevan.opticexpo.Fragment.OE_Fragment;
import com.ixbevan.opticexpo.Fragment.PR_Fragment;
import com.ixbevan.opticexpo.Fragment.VR_Tab;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Visitor registration, visitor passes, participation; the helpers serve ListJobsTest too. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

    /**
     * The back end of the current test; host.server holds the tables and the log of requests and
     * e-mails that the tests search.
     */
    private AppHost host;
    /**
     * The logged-in dashboard; reassigned after recreated, because the old instance is no longer
     * on screen.
     */
    private DashBoardActivity db;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // A device reports a spinner's selection from its layout, with the row's view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        host.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * The cast makes the call fail if logging in lands anywhere but the dashboard.
     */
    static DashBoardActivity login(String email, String password) {
        return (DashBoardActivity) AccountJobsTest.logIn(email, password);
    }

    /**
     * Performs the drawer menu item as a tap would, then waits until the container shows a
     * fragment of the wanted class.
     */
    static <T extends Fragment> T drawer(DashBoardActivity db, int item, Class<T> screen) {
        ((NavigationView) db.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shown(db, screen);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(DashBoardActivity db, Class<T> screen) {
        // Fragment transactions commit asynchronously, so the container is polled until it holds a
        // screen instance before the unchecked cast.
        AppHost.runUntil(() -> screen.isInstance(db.getSupportFragmentManager().findFragmentById(R.id.container)), 5000);
        return (T) db.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits for the list to show that many rows. */
    static RecyclerView rows(View root, int list, int count) {
        // Waits for both the list view and an exact child count, then asserts the count so a wait
        // that ran out fails here. getChildCount counts only laid-out rows.
        AppHost.runUntil(() -> root.findViewById(list) != null && ((RecyclerView) root.findViewById(list)).getChildCount() == count, 5000);
        assertEquals(count, ((RecyclerView) root.findViewById(list)).getChildCount());
        return root.findViewById(list);
    }

    /** A finger's tap on a row, for the lists that take taps through RecyclerItemClickListener. */
    static void tap(RecyclerView list, int row) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a moment since the last tap, not a double tap
        View child = list.getChildAt(row);
        // The touch lands on the child's centre in the list's own coordinates, since getX and getY
        // are relative to the parent.
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same instant and point read as one tap, not a long press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the expo screen from the drawer and taps its tile of that title. */
    static <T extends Fragment> T expoTile(DashBoardActivity db, String title, Class<T> screen) {
        RecyclerView tiles = drawer(db, R.id.nav_expo, OE_Fragment.class).getView().findViewById(R.id.oe_recycler_view);
        // A one-slot array lets the lambda record the row, and -1 means not found yet. Each pass
        // keeps the last child whose title matches, and scrolls the grid 100 px if none did.
        int[] tile = {-1};
        AppHost.runUntil(() -> {
            for (int i = 0; i < tiles.getChildCount(); i++) {
                tile[0] = title.equals(text(tiles.getChildAt(i), R.id.recycle_title)) ? i : tile[0];
            }
            if (tile[0] < 0) {
                tiles.scrollBy(0, 100); // the user drags the grid to the tiles below
            }
            return tile[0] >= 0;
        }, 5000);
        // If the title never appears, tile[0] stays -1 and getChildAt returns null, so the tap
        // fails.
        tap(tiles, tile[0]);
        return shown(db, screen);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean toasted(String text) {
        // Waits for the latest toast to match, then returns the comparison so the caller's assert
        // decides.
        AppHost.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static void grantStorage() {
        // Granted before the tests that download, so the app can save into external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs(); // as on a device
    }

    /** The downloader's notification is up and the file is in the Download folder. */
    static String downloaded(String name) throws Exception {
        // Exactly one notification must be up, with the downloader's ticker text.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.runUntil(() -> shadowOf(nm).size() == 1, 5000);
        assertEquals("Download completed.", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
        // ISO-8859-1 maps each byte to one char, so the PDF's bytes can be searched for plain text
        // with contains.
        return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Download/" + name).toPath()), "ISO-8859-1");
    }

    /**
     * form alternates view id and text, e.g. {R.id.reg_vis_name, "Ann Lee", ...}, and sets each
     * EditText in turn.
     */
    private static void fill(View root, Object... form) {
        for (int i = 0; i < form.length; i += 2) {
            ((EditText) root.findViewById((Integer) form[i])).setText((String) form[i + 1]);
        }
    }

    /**
     * The city list comes from a server reply, so its adapter is awaited and must hold 6 rows.
     * After the selection, the selected row view's sp_id must read the row number, e.g. row 2
     * shows "2". That is the value later stored as CityId.
     */
    private static void citiesLoaded(View root, int id, int row) {
        Spinner city = root.findViewById(id);
        AppHost.runUntil(() -> city.getAdapter() != null, 5000);
        assertEquals(6, city.getAdapter().getCount());
        city.setSelection(row);
        AppHost.runUntil(() -> city.getSelectedView() != null && String.valueOf(row).equals(text(city.getSelectedView(), R.id.sp_id)), 5000);
    }

    /**
     * Clicks the button through the rows {field, empty message, bad value, its message, good value}: each click
     * stops at the first failing field, with its message, and leaves the next field unchecked.
     */
    private static void checkChain(View root, int button, Object[][] rows) {
        for (int i = 0; i < rows.length; i++) {
            EditText field = root.findViewById((Integer) rows[i][0]);
            // The first click comes while the field is still empty, so it must give the empty
            // message.
            root.findViewById(button).performClick();
            assertEquals(rows[i][1], String.valueOf(field.getError()));
            // The next field must carry no error, which shows the checks stopped at this field.
            if (i + 1 < rows.length) {
                assertNull(((EditText) root.findViewById((Integer) rows[i + 1][0])).getError());
            }
            // A null bad value marks a field that only has an emptiness check.
            if (rows[i][2] != null) {
                field.setText((String) rows[i][2]);
                root.findViewById(button).performClick();
                assertEquals(rows[i][3], String.valueOf(field.getError()));
            }
            // The good value lets the next row's click pass this field.
            field.setText((String) rows[i][4]);
        }
    }

    /**
     * Id and text pairs for fill, all valid, so a click on the button reaches the server.
     */
    private static final Object[] VISITOR = {R.id.reg_vis_name, "Ann Lee", R.id.reg_vis_address, "Ring Road",
            R.id.reg_vis_area, "Navrangpura", R.id.reg_vis_comp_name, "Lee Optics", R.id.reg_vis_phone_no, "9876512345",
            R.id.reg_vis_email, "ann@example.com"};

    @Test
    public void visitorRegistersFromTheDrawerThenSeesPassesAndCannotRegisterTwice() throws Exception {
        db = login("free@example.com", "free123");
        VR_Tab tab = drawer(db, R.id.nav_visitor, VR_Tab.class);
        // A visitor without passes gets the form alone and no tab bar.
        AppHost.runUntil(() -> tab.getView().findViewById(R.id.reg_vis_city) != null, 5000);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.tab_member).getVisibility());
        assertEquals("Visitor Registration", text(db.findViewById(R.id.drawer_layout), R.id.db_tv_title));
        citiesLoaded(tab.getView(), R.id.reg_vis_city, 2);
        fill(tab.getView(), VISITOR);
        tab.getView().findViewById(R.id.reg_vis_btn).performClick();
        assertTrue(toasted("Registration Successfully."));
        shown(db, AE_Fragment.class);
        // Success moves on to AE_Fragment, and the host logs an e-mail to the visitor with the
        // pass number.
        assertTrue(host.server.log.contains("E-mail to ann@example.com: your visitor pass is V0003"));

        db.onBackPressed(); // back to the Visitor screen, now with the Passes tab
        VR_Tab again = shown(db, VR_Tab.class);
        TabLayout tabs = again.getView().findViewById(R.id.tab_member);
        // After registering, the Visitor screen is rebuilt with two tabs, so the test waits for
        // both tabs and the form button.
        AppHost.runUntil(() -> tabs.getTabCount() == 2 && again.getView().findViewById(R.id.reg_vis_btn) != null, 5000);
        assertEquals("Passes", tabs.getTabAt(1).getText().toString());
        // The refused duplicate picks city 4, yet Ann's stored CityId stays "2", so a refused
        // attempt changes nothing. Raj's record takes "4".
        citiesLoaded(again.getView(), R.id.reg_vis_city, 4);
        fill(again.getView(), VISITOR);
        again.getView().findViewById(R.id.reg_vis_btn).performClick();
        assertTrue(toasted("Visitor Email-Id already Exists, please use different Email-Id."));
        // An email with upper case, digits and a hyphen, and text with +, & and %, must all reach
        // the Visitors table exactly as typed.
        fill(again.getView(), R.id.reg_vis_email, "raj@Optic-Hub24.co.in", R.id.reg_vis_comp_name, "Raj & Sons 24",
                R.id.reg_vis_address, "Shop 5+6 & 7, 100% Road");
        again.getView().findViewById(R.id.reg_vis_btn).performClick();
        assertTrue(toasted("Registration Successfully."));
        assertEquals("2", host.server.find("Visitors", "EmailId", "ann@example.com").optString("CityId"));
        JSONObject raj = host.server.find("Visitors", "EmailId", "raj@Optic-Hub24.co.in");
        assertEquals(Arrays.asList("4", "Shop 5+6 & 7, 100% Road", "Raj & Sons 24"),
                Arrays.asList(raj.optString("CityId"), raj.optString("Address"), raj.optString("CompanyName")));
    }

    @Test
    public void visitorFormStopsAtTheFirstFailingField() {
        db = login("free@example.com", "free123");
        VR_Tab tab = drawer(db, R.id.nav_visitor, VR_Tab.class);
        AppHost.runUntil(() -> tab.getView().findViewById(R.id.reg_vis_btn) != null, 5000);
        checkChain(tab.getView(), R.id.reg_vis_btn, new Object[][]{
                {R.id.reg_vis_name, "Please enter name.", "R2 D2", "Please enter valid name.", "Ann Lee"},
                {R.id.reg_vis_address, "Please enter address.", null, null, "Ring Road"},
                {R.id.reg_vis_area, "Please enter area.", null, null, "Navrangpura"},
                {R.id.reg_vis_comp_name, "Please enter company name.", "& -", "Please enter valid company name.", "Lee Optics"},
                {R.id.reg_vis_phone_no, "Please enter number.", "98765", "Please enter valid number.", "9876512345"},
                {R.id.reg_vis_email, "Please enter email.", "ann@shop", "Please enter valid email.", "ann@example.com"}});
        // The server log has no registration request while any field fails.
        assertFalse(host.server.log.contains("POST Visitor_Register"));
    }

    @Test
    public void visitorWithPassesDownloadsAPassFromItsCard() throws Exception {
        grantStorage();
        db = login("premium@example.com", "premium123");
        VR_Tab tab = drawer(db, R.id.nav_visitor, VR_Tab.class);
        TabLayout tabs = tab.getView().findViewById(R.id.tab_member);
        // A visitor with passes opens on two tabs, and the title reads "Visitor" instead of
        // "Visitor Registration".
        AppHost.runUntil(() -> tabs.getTabCount() == 2, 5000);
        assertEquals("Visitor", text(db.findViewById(R.id.drawer_layout), R.id.db_tv_title));
        assertEquals("Visitor Registration", tabs.getTabAt(0).getText().toString());
        tabs.getTabAt(1).select();
        RecyclerView passes = rows(tab.getView(), R.id.pass_rv, 2);
        assertEquals("V0001", text(passes.getChildAt(0), R.id.pass_tv_no));
        // Tapping the pass card downloads V0001.pdf, whose text must name the pass.
        passes.getChildAt(0).findViewById(R.id.pass_card).performClick();
        assertTrue(downloaded("V0001.pdf").contains("Visitor pass V0001"));

        db = recreated(db); // the system rebuilds the screen, as on a rotation
        db.onBackPressed(); // the rebuilt activity opens on Home; back returns to the Visitor screen
        VR_Tab back = shown(db, VR_Tab.class);
        TabLayout again = back.getView().findViewById(R.id.tab_member);
        AppHost.runUntil(() -> again.getTabCount() == 2, 5000);
        again.getTabAt(1).select();
        // The rebuilt dashboard loads the Passes list again with both passes, the second being
        // V0002.
        assertEquals("V0002", text(rows(back.getView(), R.id.pass_rv, 2).getChildAt(1), R.id.pass_tv_no));

        host.server.data.remove("Visitors"); // the server fails on the passes request and answers no JSON
        drawer(db, R.id.nav_visitor, VR_Tab.class);
        // With the Visitors table gone, reopening the screen must end in the warning held in
        // R.string.json.
        assertTrue(warned(R.string.json));
    }

    /** The activity that took db's place when the system recreated it. */
    static DashBoardActivity recreated(DashBoardActivity db) throws Exception {
        // Robolectric's ShadowActivity keeps its ActivityController in a private field. After
        // recreate, that controller holds the new activity, which is returned.
        Field controller = ShadowActivity.class.getDeclaredField("controller");
        controller.setAccessible(true);
        db.recreate();
        shadowOf(Looper.getMainLooper()).idle(); // the recreation is posted to the main thread
        // The rebuilt screens load again behind loading dialogs that back can't close; the user waits for them.
        AppHost.runUntil(() -> !AppHost.loading(), 5000);
        return (DashBoardActivity) ((ActivityController<?>) controller.get(shadowOf(db))).get();
    }

    /** The loading dialog is gone and a warning with that message is up. */
    static boolean warned(int message) {
        // The expected text comes from the app's resources, so the check follows whatever the
        // string resource holds.
        String text = RuntimeEnvironment.getApplication().getString(message);
        // Another screen's loading may still be closing when the warning comes up.
        BooleanSupplier warning = () -> !AppHost.loading()
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text);
        AppHost.runUntil(warning, 5000);
        // The condition is checked once more after the wait, so the result reflects the state when
        // warned returns.
        return warning.getAsBoolean();
    }

    /**
     * Id and text pairs for fill, all valid; the email matches the one the duplicate check later
     * refuses.
     */
    private static final Object[] PARTICIPANT = {R.id.reg_parti_name, "Ann Lee", R.id.reg_parti_comp_name, "Lee Optics",
            R.id.reg_parti_email, "ann@example.com", R.id.reg_parti_phone_no, "9876512345",
            R.id.reg_parti_address, "Ring Road", R.id.reg_parti_msg, "A small stall"};

    @Test
    public void participantRegistersFromTheExpoTileOnceOnly() throws Exception {
        db = login("free@example.com", "free123");
        // The "To Participate" tile may sit below the visible grid, so expoTile scrolls to it.
        PR_Fragment pr = expoTile(db, "To Participate", PR_Fragment.class);
        citiesLoaded(pr.getView(), R.id.reg_parti_city, 2);
        fill(pr.getView(), PARTICIPANT);
        pr.getView().findViewById(R.id.reg_part_btn).performClick();
        assertTrue(toasted("Registration Successfully, Thank You."));
        // Success returns to the expo screen, and the host logs a confirmation e-mail naming the
        // company.
        shown(db, OE_Fragment.class);
        assertTrue(host.server.log.contains("E-mail to ann@example.com: your participation request for Lee Optics is received"));

        PR_Fragment again = expoTile(db, "To Participate", PR_Fragment.class);
        citiesLoaded(again.getView(), R.id.reg_parti_city, 2);
        fill(again.getView(), PARTICIPANT);
        again.getView().findViewById(R.id.reg_part_btn).performClick();
        // The same email is refused on the second attempt with the participation duplicate
        // message.
        assertTrue(toasted("Participation Already Exists, Please Use Different Email-Id."));
        fill(again.getView(), R.id.reg_parti_email, "raj@Optic-Hub24.co.in", R.id.reg_parti_comp_name, "Raj & Sons 24",
                R.id.reg_parti_address, "Shop 5+6 & 7, 100% Road", R.id.reg_parti_msg, "Corner & 2+ power points");
        again.getView().findViewById(R.id.reg_part_btn).performClick();
        assertTrue(toasted("Registration Successfully, Thank You."));
        // The record for the new email must keep the +, & and % of the address, message and
        // company name unchanged.
        JSONObject raj = host.server.find("Participations", "EmailId", "raj@Optic-Hub24.co.in");
        assertEquals(Arrays.asList("Shop 5+6 & 7, 100% Road", "Corner & 2+ power points", "Raj & Sons 24"),
                Arrays.asList(raj.optString("Address"), raj.optString("Message"), raj.optString("CompanyName")));
    }

    @Test
    public void participationFormStopsAtTheFirstFailingField() {
        db = login("free@example.com", "free123");
        PR_Fragment pr = expoTile(db, "To Participate", PR_Fragment.class);
        checkChain(pr.getView(), R.id.reg_part_btn, new Object[][]{
                {R.id.reg_parti_name, "Please enter name.", "Ann 2", "Please enter valid name.", "Ann Lee"},
                {R.id.reg_parti_comp_name, "Please enter company name.", "- &", "Please enter valid company name.", "Lee Optics"},
                {R.id.reg_parti_address, "Please enter address.", null, null, "Ring Road"},
                {R.id.reg_parti_msg, "Please enter message.", null, null, "A small stall"},
                {R.id.reg_parti_phone_no, "Please enter number.", "12345", "Please enter valid number.", "9876512345"},
                {R.id.reg_parti_email, "Please enter email.", "ann@shop", "Please enter valid email.", "ann@example.com"}});
        // No participation request reaches the server while the form has a failing field.
        assertFalse(host.server.log.contains("POST Participation_Register"));
    }
}
