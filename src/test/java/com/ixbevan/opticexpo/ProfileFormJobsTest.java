/*
 * Drives the sign-up and profile screen, SU_Activity, under Robolectric the way a user would. It
 * types text, picks a date, sets spinners and answers camera and gallery requests, all against the
 * AppHost back end. Each test gets a fresh host, camera and storage permissions, and device-like
 * spinner selection, and tearDown undoes the last two. The static helpers from AccountJobsTest
 * cover typing, reading errors, waiting for toasts, logging in and inspecting the host. The local
 * helpers open the date picker and the photo chooser, and read back the size of the image the
 * server stored. The tests cover the order of the sign-up checks, the OTP step after sign-up, and
 * saving a profile edit with a new picture.
 */
package com.ixbevan.opticexpo;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Utility.UserUtility;

import cn.refactor.lib.colordialog.PromptDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;

import static com.ixbevan.opticexpo.AccountJobsTest.awaitToast;
import static com.ixbevan.opticexpo.AccountJobsTest.calls;
import static com.ixbevan.opticexpo.AccountJobsTest.error;
import static com.ixbevan.opticexpo.AccountJobsTest.idle;
import static com.ixbevan.opticexpo.AccountJobsTest.lastOtp;
import static com.ixbevan.opticexpo.AccountJobsTest.logIn;
import static com.ixbevan.opticexpo.AccountJobsTest.loginScreen;
import static com.ixbevan.opticexpo.AccountJobsTest.start;
import static com.ixbevan.opticexpo.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-up and profile form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFormJobsTest {

    /**
     * The back end for one test, created in setUp and stopped in tearDown; tests read host.server
     * for stored records and count requests through calls(host, name).
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Spinners select as on a device: the listener hears of it with the row view, once laid out.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The photo chooser uses the camera and reads and writes image files, so these permissions
        // are granted before each test and the app's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so the switch is cleared here or it would
        // carry into later test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        host.stop();
    }

    /**
     * Writes a blank w by h PNG and closes the stream, since the try-with-resources owns out, so
     * each call needs a fresh stream. The size later tells which picture reached the server, e.g.
     * 320x240 for the camera shot and 200x100 for the gallery one.
     */
    private static void writeImage(OutputStream out, int w, int h) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** The size of the image the server holds at the address. */
    private static String imageSize(String address) throws Exception {
        // Fetches the address and formats the decoded width and height, so a 320 by 240 picture
        // gives "320x240"; a body that is not an image makes decodeStream return null and this
        // call throw.
        try (InputStream in = new URL(address).openStream()) {
            Bitmap b = BitmapFactory.decodeStream(in);
            return b.getWidth() + "x" + b.getHeight();
        }
    }

    /**
     * A touch-down on the birth date field opens a DatePickerDialog, taken as the latest dialog,
     * and OK confirms the date. The month is zero-based, so (1992, 4, 12) is 12 May 1992 and the
     * field then reads "05-12-1992". idle lets the date listener write the field before the caller
     * reads it.
     */
    private static void pickDob(Activity su, int year, int month, int day) {
        su.findViewById(R.id.si_et_dob).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Opens the chooser from the floating button and taps the camera or gallery row named by
     * source. Returns the start-for-result request the app then made, so the test can answer it
     * with receiveResult on the same intent.
     */
    private static ShadowActivity.IntentForResult choosePhoto(Activity su, int source) {
        su.findViewById(R.id.su_fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        return AccountJobsTest.askedForResult(su);
    }

    /**
     * The whole sign-up path, from the login screen's sign-up link (task "Save") through loaded
     * spinners, a camera photo, the form and OTP, to logging in with the new account and finding
     * its picture on the server.
     */
    @Test
    public void signUpWithCameraPhotoRegistersAnAccountToVerify() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.lg_tv_signup).performClick();
        assertEquals("Save", shadowOf(login).peekNextStartedActivity().getStringExtra("task"));
        SU_Activity su = (SU_Activity) AppHost.startNext(login);
        View root = su.getWindow().getDecorView();
        Spinner gender = su.findViewById(R.id.su_sp_gen), city = su.findViewById(R.id.su_sp_city),
                type = su.findViewById(R.id.su_sp_type);
        // The spinner lists arrive from a server reply, so the test waits for the type adapter
        // before counting rows.
        AppHost.runUntil(() -> type.getAdapter() != null, 5000);
        assertEquals(3, gender.getCount());
        assertEquals(6, city.getCount());
        assertEquals(6, type.getCount());
        idle();

        // Serves MediaStore.AUTHORITY from AppHost.MediaScanner, so the output uri the app puts in
        // the camera intent resolves, and the test writes the "photo" into MediaScanner.scanned.
        Robolectric.setupContentProvider(AppHost.MediaScanner.class, MediaStore.AUTHORITY);
        ShadowActivity.IntentForResult camera = choosePhoto(su, R.id.dlg_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(MediaStore.AUTHORITY, output.getAuthority());
        // A photo that cannot be decoded leaves the form as it was.
        new FileOutputStream(AppHost.MediaScanner.scanned).close();
        shadowOf(su).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The second answer carries a real 320x240 PNG, and this is the picture expected on the
        // server at the end.
        writeImage(new FileOutputStream(AppHost.MediaScanner.scanned), 320, 240);
        shadowOf(su).receiveResult(camera.intent, Activity.RESULT_OK, null);

        type(root, R.id.si_et_username, "Asha Verma");
        type(root, R.id.si_et_email, "asha@example.com");
        pickDob(su, 1992, 4, 12);
        assertEquals("05-12-1992", text(root, R.id.si_et_dob));
        type(root, R.id.si_et_number, "9876512345");
        type(root, R.id.si_et_compny, "Verma Optics");
        type(root, R.id.si_et_psw, "asha+1&2");
        type(root, R.id.si_et_dealing, "Frames");
        // idle after the three selections lets each spinner's listener run before sign-up reads
        // the choices.
        gender.setSelection(2);
        city.setSelection(4);
        type.setSelection(3);
        idle();
        su.findViewById(R.id.si_bt_signup).performClick();
        // After a successful sign-up the mobile number is kept in preferences, the form is emptied
        // and the dialog fragment tagged "otp" is showing.
        awaitToast("Registration Successfully, Please Verify OTP.");
        assertEquals("9876512345", UserUtility.getMOPreference());
        assertEquals("", text(root, R.id.si_et_username));
        assertEquals("", text(root, R.id.si_et_number));
        DialogFragment otp = (DialogFragment) su.getSupportFragmentManager().findFragmentByTag("otp");
        assertTrue(otp.getDialog().isShowing());

        // lastOtp reads the code the host issued. Sending it must lead back to LoginActivity,
        // where the new email and password then open the dashboard.
        type(otp.getView(), R.id.otp_et_text, lastOtp(host));
        otp.getView().findViewById(R.id.otp_bt_send).performClick();
        assertTrue(AppHost.awaitNext(su, 5000) instanceof LoginActivity);
        Activity dash = logIn("asha@example.com", "asha+1&2");
        assertTrue(dash instanceof DashBoardActivity);
        assertEquals("Retailer", UserUtility.getMemPreference());
        // The stored image address must hold the second, decodable camera picture.
        assertEquals("320x240", imageSize(UserUtility.getImgPreference()));
    }

    /** Types the value (unless the field is 0), taps the button and gives the error the field then shows. */
    private static String failure(SU_Activity su, int field, String value, int failing) {
        // With field 0 nothing is typed, so the same click can be repeated on the current form.
        // String.valueOf turns a missing error into "null", which callers compare against.
        View root = su.getWindow().getDecorView();
        if (field != 0) {
            type(root, field, value);
        }
        su.findViewById(R.id.si_bt_signup).performClick();
        return String.valueOf(error(root, failing));
    }

    @Test
    public void signUpStopsAtTheFirstInvalidFieldAndRefusesAKnownEmail() {
        SU_Activity su = start(SU_Activity.class, "task", "Save");
        int name = R.id.si_et_username, email = R.id.si_et_email, dob = R.id.si_et_dob, number = R.id.si_et_number,
                company = R.id.si_et_compny, psw = R.id.si_et_psw, dealing = R.id.si_et_dealing;
        assertEquals("Please enter name.", failure(su, 0, "", name));
        // Only the first failing field gets an error: while the name is empty, the email field has
        // none and reads "null".
        assertEquals("null", failure(su, 0, "", email));
        assertEquals("Username must be at least 3 characters.", failure(su, name, "Al", name));
        assertEquals("Username must be contains blank space, Ex:'abc xyz'.", failure(su, name, "Asha", name));
        assertEquals("Please enter valid name.", failure(su, name, "Asha V3", name));
        assertEquals("Please enter email.", failure(su, name, "Asha Verma", email));
        // An upper-case letter in the address is refused by this form.
        assertEquals("Please enter valid email.", failure(su, email, "asha@Example.com", email));
        assertEquals("Please select date.", failure(su, email, "asha@example.com", dob));
        pickDob(su, 1992, 4, 12);
        assertEquals("Please enter number.", failure(su, 0, "", number));
        assertEquals("Please enter valid number.", failure(su, number, "98765", number));
        assertEquals("Please enter company name.", failure(su, number, "9876512345", company));
        assertEquals("Please enter valid company name.", failure(su, company, "& -", company));
        assertEquals("Please enter password.", failure(su, company, "Verma & Sons 2", psw));
        assertEquals("Please enter dealing details.", failure(su, psw, "asha123", dealing));
        type(su.getWindow().getDecorView(), dealing, "Frames");
        // A birth date 15 years back, on 1 January, fails the age rule while every other field
        // passes.
        pickDob(su, Calendar.getInstance().get(Calendar.YEAR) - 15, 0, 1);
        assertEquals("Age must be 16 up.", failure(su, 0, "", dob));
        assertEquals(0, calls(host, "User_SignUp"));

        // Restoring a valid date lets the form through, so exactly one User_SignUp request goes
        // out and is answered with the duplicate message.
        pickDob(su, 1992, 4, 12);
        failure(su, email, "free@example.com", email);
        awaitToast("UserName already exits, please use different username.");
        assertEquals(1, calls(host, "User_SignUp"));
    }

    /**
     * Opening the profile from the dashboard's user icon passes task "update". The form shows the
     * stored record with the email hidden. Saving a gallery picture and an address with + and &
     * must return to the dashboard with "open" set to "login".
     */
    @Test
    public void profileEditShowsTheStoredProfileAndSavesItWithAGalleryPhoto() throws Exception {
        Activity dash = logIn("free@example.com", "free123");
        dash.findViewById(R.id.db_iv_user).performClick();
        assertEquals("update", shadowOf(dash).peekNextStartedActivity().getStringExtra("task"));
        SU_Activity su = (SU_Activity) AppHost.startNext(dash);
        View root = su.getWindow().getDecorView();
        // Fields fill from a server reply, so the test waits for the name before reading the
        // others.
        AppHost.runUntil(() -> text(root, R.id.si_et_username).length() > 0, 5000);
        idle();
        assertEquals("User Profile", text(root, R.id.su_tv_title));
        assertEquals(View.GONE, su.findViewById(R.id.si_et_email).getVisibility());
        assertEquals("Ravi Mehta", text(root, R.id.si_et_username));
        assertEquals("9876500001", text(root, R.id.si_et_number));
        assertEquals("02-14-1990", text(root, R.id.si_et_dob));
        assertEquals("Mehta Opticals", text(root, R.id.si_et_compny));
        assertEquals("Owner", text(root, R.id.si_et_desig));
        assertEquals("Spectacle frames", text(root, R.id.si_et_dealing));
        assertEquals("12 Station Road, Ahmedabad", text(root, R.id.si_et_address));
        assertEquals(1, ((Spinner) su.findViewById(R.id.su_sp_gen)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) su.findViewById(R.id.su_sp_city)).getSelectedItemId());
        assertEquals(3, ((Spinner) su.findViewById(R.id.su_sp_type)).getSelectedItemId());

        ShadowActivity.IntentForResult gallery = choosePhoto(su, R.id.dlg_gallery);
        // The gallery request is a chooser wrapping an ACTION_PICK intent, read from its
        // EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_PICK, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The picked picture is a 200x100 PNG in the app cache, returned as a file uri, so its
        // size identifies it on the server.
        File picked = new File(su.getCacheDir(), "picked.png");
        writeImage(new FileOutputStream(picked), 200, 100);
        shadowOf(su).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        type(root, R.id.si_et_username, "Ravi K Mehta");
        type(root, R.id.si_et_address, "Shop 4+5 & 6, Station Road");
        su.findViewById(R.id.si_bt_signup).performClick();
        Activity next = AppHost.awaitNext(su, 5000);
        assertTrue(next instanceof DashBoardActivity);
        assertEquals("login", next.getIntent().getStringExtra("open"));
        assertEquals("Update Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi K Mehta", UserUtility.getNamePreference());
        assertEquals("200x100", imageSize(UserUtility.getImgPreference()));
        // The server's row for user 1 must keep the + and & of the typed address exactly.
        assertEquals("Shop 4+5 & 6, Station Road", host.server.find("Users", "User_Id", "1").getString("Address"));
    }

    /**
     * With user 1 set in preferences and a birth date stored as "1990/02/14", the screen's loading
     * ends in a warning. The form still refuses a blank contact number and sends a changed one on
     * to OTP.
     */
    @Test
    public void profileSaveNeedsAContactNumberAndVerifiesANewOne() throws Exception {
        UserUtility.setIdPreference("1");
        UserUtility.setUserPreference("free@example.com");
        // A reply that cannot be read ends the loading with a warning.
        host.server.find("Users", "User_Id", "1").put("Birth_Of_Date", "1990/02/14");
        SU_Activity su = start(SU_Activity.class, "task", "update");
        View root = su.getWindow().getDecorView();
        // The warning is a PromptDialog, and by then no loading dialog may remain.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog, 5000);
        assertFalse(AppHost.loading());
        AppHost.runUntil(() -> text(root, R.id.si_et_number).length() > 0, 5000);
        // A single space counts as no contact number.
        type(root, R.id.si_et_number, " ");
        su.findViewById(R.id.si_bt_signup).performClick();
        assertEquals("Please enter contact number.", String.valueOf(error(root, R.id.si_et_number)));
        type(root, R.id.si_et_number, "9876599999");
        su.findViewById(R.id.si_bt_signup).performClick();
        awaitToast("Please Enter OTP.");
        // A new number makes one User_Profile_Update request, is kept in preferences and opens the
        // "otp" dialog.
        assertEquals(1, calls(host, "User_Profile_Update"));
        assertEquals("9876599999", UserUtility.getMOPreference());
        assertTrue(((DialogFragment) su.getSupportFragmentManager().findFragmentByTag("otp")).getDialog().isShowing());
    }
}
