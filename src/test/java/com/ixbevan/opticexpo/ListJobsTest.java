/*
 * Robolectric tests drive the app's list screens against AppHost's in-process web-service
 * replacement. Each test logs in through helpers shared from RegistrationJobsTest, opens a screen
 * from a dashboard tile or the drawer, taps rows and dialog buttons, then checks toasts, started
 * intents and the server log of calls and e-mails. setUp builds a fresh host and sets the spinner
 * property for each test, and tearDown stops the host and clears the property. Some tests edit
 * host.server.data mid-test so the service returns an empty list or fails.
 */
package com.ixbevan.opticexpo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.VM_Activity;
import com.ixbevan.opticexpo.Fragment.Download_Fragment;
import com.ixbevan.opticexpo.Fragment.Magazine_Fragment;
import com.ixbevan.opticexpo.Fragment.Member_Fragment;
import com.ixbevan.opticexpo.Fragment.News_Fragment;
import com.ixbevan.opticexpo.Fragment.PL_Fragment;
import com.ixbevan.opticexpo.JustifyText.TextViewEx;
import com.ixbevan.opticexpo.Utility.MyFirebaseMessagingService;
import com.ixbevan.opticexpo.Utility.UserUtility;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ixbevan.opticexpo.RegistrationJobsTest.downloaded;
import static com.ixbevan.opticexpo.RegistrationJobsTest.drawer;
import static com.ixbevan.opticexpo.RegistrationJobsTest.expoTile;
import static com.ixbevan.opticexpo.RegistrationJobsTest.login;
import static com.ixbevan.opticexpo.RegistrationJobsTest.rows;
import static com.ixbevan.opticexpo.RegistrationJobsTest.shown;
import static com.ixbevan.opticexpo.RegistrationJobsTest.tap;
import static com.ixbevan.opticexpo.RegistrationJobsTest.text;
import static com.ixbevan.opticexpo.RegistrationJobsTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Participants, news, magazines, downloads, members. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    /**
     * Rebuilt for each test, so edits to server.data or entries in server.log never carry over
     * from one test to the next.
     */
    private AppHost host;
    /**
     * Set from login in most tests; started() and shared() read intents from it, so it must be
     * assigned before either is called.
     */
    private DashBoardActivity db;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Set before any screen is built and cleared in tearDown, so it stays limited to this
        // class's tests in the shared JVM.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Stops the server built in setUp; the property is cleared after it.
        host.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private int calls(String name) {
        // Counts only log entries equal to "POST " plus the name, so e-mail and error lines are
        // never counted; after one news load, calls("Select_All_News") is 1.
        return (int) host.server.log.stream().filter(("POST " + name)::equals).count();
    }

    /** Delivers a push message as the messaging host does and waits for the screen to load its list again. */
    private void pushReloads(String message, String list) {
        // The baseline is taken before delivery, so the assertion below demands exactly one new
        // load; a duplicate reload or none fails.
        int before = calls(list);
        // Creating the service and calling startCommand with a messaging-event intent that carries
        // a "message" extra hands it the message through its normal start path.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("message", message)).create().startCommand(0, 1);
        // Waits up to 5000 ms for the new call; the exact-count check follows.
        AppHost.runUntil(() -> calls(list) > before, 5000);
        assertEquals(before + 1, calls(list));
    }

    /** The activity the app asked for, then the intent a chooser it asked for carries. */
    private Intent started() {
        // Each call takes the next recorded start, so tests must read intents in the order the app
        // started them.
        return shadowOf(db).getNextStartedActivity();
    }

    private Intent shared() {
        // Fails unless the next start is a chooser whose EXTRA_INTENT is an ACTION_SEND, which is
        // returned for its text to be checked.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * Only sets the box's text; any filtering is left to the screen itself.
     */
    private static void search(View root, int box, String text) {
        ((EditText) root.findViewById(box)).setText(text);
    }

    @Test
    public void participantListFiltersByNameAndSendsAContactEnquiry() throws Exception {
        db = login("free@example.com", "free123");
        View pl = expoTile(db, "Participant List", PL_Fragment.class).getView();
        // The last argument is the row count this step expects: 2 before the search, 1 after
        // "meera".
        rows(pl, R.id.lv_partici, 2);
        search(pl, R.id.party_search, "meera");
        tap(rows(pl, R.id.lv_partici, 1), 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Meera Iyer", text(popup.getWindow().getDecorView(), R.id.pp_tv_name));
        assertEquals("Iyer Optics Pvt Ltd", text(popup.getWindow().getDecorView(), R.id.pp_tv_cmpny));
        popup.findViewById(R.id.pp_bt_contact).performClick();
        assertTrue(toasted("Sent Successfully."));
        // The enquiry is checked as the e-mail the server logs, addressed to the stall holder with
        // the sender's name, address and phone.
        assertTrue(host.server.log.contains("E-mail to premium.exhibitor@example.com: please contact Ravi Mehta <free@example.com>, 9876500001"));

        // No stall is let any more: the list comes empty, the screen settles and its search box takes text.
        JSONArray users = host.server.data.getJSONArray("Users");
        // Edits the live server data in place; the host is rebuilt for the next test, so the
        // change stays in this test.
        for (int i = 0; i < users.length(); i++) {
            users.getJSONObject(i).put("Stole_No", "");
        }
        // A baseline, so the wait below is for the reload this tile opening causes and not the
        // earlier load.
        int loads = calls("Get_All_Participation_User");
        View empty = expoTile(db, "Participant List", PL_Fragment.class).getView();
        // Waits for both the new call and the loading dialog to close, and the next line proves it
        // closed within 5000 ms.
        AppHost.runUntil(() -> calls("Get_All_Participation_User") > loads && !AppHost.loading(), 5000);
        assertFalse(AppHost.loading());
        search(empty, R.id.party_search, "meera");
        // Searching an empty list still leaves no rows.
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.lv_partici)).getChildCount());
    }

    @Test
    public void appointmentNeedsADateAnHourAndAMinute() {
        db = login("free@example.com", "free123");
        View pl = expoTile(db, "Participant List", PL_Fragment.class).getView();
        // answers[chosen] is the toast expected when the first chosen spinners are set to item 1
        // and the rest left at 0: chosen 0 gives the date message, 2 the minute message, and 3 a
        // booking.
        String[] answers = {"PLease select date.", "PLease select Hour.", "PLease select minute.",
                "Your Appointment is Booked Successfully."};
        int[] spinners = {R.id.sp_app_date, R.id.sp_app_hh, R.id.sp_app_mm};
        for (int chosen = 0; chosen < answers.length; chosen++) {
            // Each round opens the participant popup and the appointment dialog anew.
            tap(rows(pl, R.id.lv_partici, 2), 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.pp_bt_appointment).performClick();
            AlertDialog book = (AlertDialog) ShadowDialog.getLatestDialog();
            for (int s = 0; s < spinners.length; s++) {
                Spinner spinner = book.findViewById(spinners[s]);
                int item = s < chosen ? 1 : 0;
                spinner.setSelection(item);
                // Waits until the spinner's shown view displays the text of the chosen item, so
                // the positive button reads the new selection.
                AppHost.runUntil(() -> spinner.getSelectedView() != null
                        && spinner.getItemAtPosition(item).equals(((TextView) spinner.getSelectedView()).getText().toString()), 5000);
            }
            book.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(toasted(answers[chosen]));
        }
        // Only the last round books, and its e-mail carries the date and time picked as item 1 of
        // each spinner.
        assertTrue(host.server.log.contains("E-mail to exhibitor@example.com: appointment on 14/11/2025 at 10:00 AM booked by "
                + "Ravi Mehta <free@example.com>, 9876500001"));
    }

    @Test
    public void newsOpensJustifiedIsSharedAndReloadsOnAPushWhileShown() {
        db = login("free@example.com", "free123");
        View news = drawer(db, R.id.nav_news, News_Fragment.class).getView();
        // Opens the second of three news rows.
        tap(rows(news, R.id.listview, 3), 1);
        Dialog popup = ShadowDialog.getLatestDialog();
        TextViewEx desc = popup.findViewById(R.id.news_pop_desc);
        assertEquals("A free seminar on myopia control in children will be held in hall B on the second day.", desc.getText().toString());
        assertEquals(Layout.JUSTIFICATION_MODE_INTER_WORD, desc.getJustificationMode());
        popup.findViewById(R.id.news_popup_btnShare).performClick();
        // The shared text is the news title, a space, then the description.
        assertEquals("Seminar on myopia control " + desc.getText(), shared().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("N", UserUtility.getActPreference());
        // The push reloads Select_All_News once while the news screen is still shown.
        pushReloads("New-News,Hall change,The seminar moves to hall C.,", "Select_All_News");
    }

    @Test
    public void magazineTapAsksAViewerForThePdf() {
        db = login("free@example.com", "free123");
        // Taps the second of two magazine rows.
        tap(rows(drawer(db, R.id.nav_magazine, Magazine_Fragment.class).getView(), R.id.listview, 2), 1);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The expected link swaps everything from "/WebService/" onward in the base URL for
        // "/Files/Docs/magazine2.pdf": "prefix/WebService/anything" becomes
        // "prefix/Files/Docs/magazine2.pdf".
        assertEquals(host.server.baseUrl().replaceFirst("/WebService/.*", "/Files/Docs/magazine2.pdf"), view.getDataString());
    }

    @Test
    public void magazineViewerShowsItsTitleAndBackOpensTheMagazines() {
        // The viewer is built directly with path and title extras, so the dashboard from login is
        // not kept.
        login("free@example.com", "free123");
        VM_Activity vm = Robolectric.buildActivity(VM_Activity.class, new Intent(Intent.ACTION_VIEW).putExtra("path", "magazine2.pdf")
                .putExtra("title", "Optics Magazine, issue 2")).setup().get();
        assertEquals("Optics Magazine, issue 2", text(vm.getWindow().getDecorView(), R.id.vm_title));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // Back first closes the loading dialog, then leaves the screen.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        vm.onBackPressed();
        // Leaving the viewer starts the dashboard, which replaces db with an "open" extra of
        // "magazine" and shows the magazine list.
        db = (DashBoardActivity) AppHost.startNext(vm);
        assertEquals("magazine", db.getIntent().getStringExtra("open"));
        shown(db, Magazine_Fragment.class);
    }

    @Test
    public void downloadIsSavedAfterConfirmingAndTheListReloadsOnAPush() throws Exception {
        // Storage is granted before login so the confirmed download can be written.
        RegistrationJobsTest.grantStorage();
        db = login("exhibitor@example.com", "exhibit123");
        RecyclerView list = rows(drawer(db, R.id.nav_downloads, Download_Fragment.class).getView(), R.id.listview, 2);
        assertEquals("Exhibitor manual", text(list.getChildAt(0), R.id.dw_tv_title));
        list.getChildAt(0).findViewById(R.id.dw_bt_down).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The saved file must begin with the PDF signature.
        assertTrue(downloaded("download1.pdf").startsWith("%PDF"));
        assertEquals("D", UserUtility.getActPreference());
        pushReloads("New-Download,Floor plan,The final floor plan is out.,", "Get_Download_File");
        // An empty list from the server closes the loading dialog and says so.
        host.server.data.put("Download_File_Array", new JSONArray());
        pushReloads("New-Download,Floor plan,The final floor plan is out.,", "Get_Download_File");
        assertTrue(toasted(db.getString(R.string.json)));
        assertFalse(AppHost.loading());
    }

    /**
     * TABS and FIRST pair by index: FIRST[tab] is the first company listed under TABS[tab].
     */
    private static final String[] TABS = {"Manufacturer", "Wholesaler", "Retailer", "Service Provider", "Other"};
    private static final String[] FIRST = {"Clearview Lens Co.", "Western Optical Traders", "Eyecare Opticians",
            "Lens Lab Services", "Optometry Institute"};

    /** The member list of that tab, after choosing it. */
    private static View memberTab(Member_Fragment members, int tab) {
        TabLayout tabs = members.getView().findViewById(R.id.tab_member);
        // Tabs are filled after the members load, so this waits up to 5000 ms for all five.
        AppHost.runUntil(() -> tabs.getTabCount() == 5, 5000);
        assertEquals(TABS[tab], tabs.getTabAt(tab).getText().toString());
        tabs.getTabAt(tab).select();
        // Looks up the page by the pager's fragment tag "android:switcher:", the container id and
        // the tab index, e.g. tab 2 ends in ":2".
        Fragment page = members.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container_member + ":" + tab);
        rows(page.getView(), R.id.lv_reseller, 2);
        return page.getView();
    }

    private void dialedFirstManufacturer() {
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The first manufacturer's number as a dial URI, with no call placed.
        assertEquals("tel:9825000101", dial.getDataString());
    }

    @Test
    public void premiumMembersSearchEveryTabAndCallSaveViewAndShare() {
        // Premium login; the row's number, save, share and view buttons are exercised in turn.
        db = login("premium@example.com", "premium123");
        Member_Fragment members = drawer(db, R.id.nav_member, Member_Fragment.class);
        View row = ((RecyclerView) memberTab(members, 0).findViewById(R.id.lv_reseller)).getChildAt(0);
        row.findViewById(R.id.ml_bt_number).performClick();
        dialedFirstManufacturer();
        row.findViewById(R.id.ml_bt_save).performClick();
        Intent save = started();
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals("9825000101", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        row.findViewById(R.id.ml_bt_share).performClick();
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).startsWith("Name: Suresh Nair\nEmail: suresh@clearview.example.com"));
        row.findViewById(R.id.ml_bt_view).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.mp_bt_save).performClick();
        dialedFirstManufacturer();
        popup.findViewById(R.id.mp_bt_share).performClick();
        assertEquals("Name: Suresh Nair\nEmail: suresh@clearview.example.com\nContact: 9825000101\nDesignation: Director",
                shared().getStringExtra(Intent.EXTRA_TEXT));
        for (int tab = 0; tab < TABS.length; tab++) {
            View page = memberTab(members, tab);
            // Searches with the first six letters in lower case, e.g. "Clearview Lens Co." becomes
            // "clearv", and expects that company as the only row.
            search(page, R.id.member_search, FIRST[tab].substring(0, 6).toLowerCase());
            assertEquals(FIRST[tab], text(rows(page, R.id.lv_reseller, 1).getChildAt(0), R.id.ml_tv_company));
        }
    }

    @Test
    public void freeMemberSendsAContactEnquiryAfterConfirming() throws Exception {
        db = login("free@example.com", "free123");
        // The service fails once: the screen says so instead of showing empty tabs.
        Object members = host.server.data.remove("Members");
        Member_Fragment failed = drawer(db, R.id.nav_member, Member_Fragment.class);
        // Waits for the server to log an error and for loading to stop before checking the screen.
        AppHost.runUntil(() -> host.server.log.stream().anyMatch(l -> l.startsWith("Error:")) && !AppHost.loading(), 5000);
        assertEquals(0, ((TabLayout) failed.getView().findViewById(R.id.tab_member)).getTabCount());
        // The failure shows a dialog with R.string.network, and no tabs are created.
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(db.getString(R.string.network)));
        host.server.data.put("Members", members);
        db.onBackPressed();
        // Tab 2 is "Retailer".
        View page = memberTab(drawer(db, R.id.nav_member, Member_Fragment.class), 2);
        // Taps the second retailer row.
        tap((RecyclerView) page.findViewById(R.id.lv_reseller), 1);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Spectra Eyewear", text(popup.getWindow().getDecorView(), R.id.gmp_tv_company));
        popup.findViewById(R.id.gmp_bt_contact).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your enquiry will be sent to member.", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Only after this confirm is the enquiry sent, toasted and logged as an e-mail.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toasted("Enquiry Sent Successfully."));
        assertTrue(host.server.log.contains("E-mail to kavita@spectra.example.com: please contact Ravi Mehta <free@example.com>, 9876500001"));
    }
}
