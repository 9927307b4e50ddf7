/*
 * Drives the app's account screens under Robolectric against an AppHost. Each test builds real
 * activities, types into fields and clicks buttons. It then waits until the server log, a toast, a
 * dialog or the next activity shows the expected result. submit fills and sends the login form,
 * logIn waits for the screen it leads to, calls and lastOtp read the server log, and
 * answerFacebook feeds a canned result to the pending login request. A fresh AppHost is made
 * before each test and stopped after it; stored profile values are checked through UserUtility's
 * preferences.
 */
package com.ixbevan.opticexpo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.Forgot_Activity;
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Activity.Splash;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen with its social sign-ins and links, the OTP dialog, password recovery and change, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Each test gets its own host; helpers that read its log take it as a parameter.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Stopping in @After runs even when a test fails, so a failed test still shuts its host
        // down.
        host.stop();
    }

    static LoginActivity loginScreen() {
        // setup() takes the activity through create, start and resume, so its views are live
        // before a test touches them.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Starts an activity with one extra, as the app's own intents do. */
    static <T extends Activity> T start(Class<T> cls, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, value);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The text is set straight on the EditText, so no key events or input method run; the activity
     * sees only the final value when it reads the field.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static CharSequence error(View root, int id) {
        // Reads the EditText's own error, null when the field passed its check; the
        // change-password dialog puts its errors on TextInputLayout, so it is read through
        // layoutError instead.
        return ((EditText) root.findViewById(id)).getError();
    }

    static void awaitToast(String text) {
        // Waits up to 5 seconds for the latest toast to match, then asserts, so a timeout fails
        // with the actual text in the message.
        AppHost.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The activity the app asked for, not started. */
    static Intent awaitIntent(Activity from) {
        // peek leaves the intent on the list so that get can then take it off, and the next call
        // sees the one after it.
        AppHost.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
        return shadowOf(from).getNextStartedActivity();
    }

    static void submit(LoginActivity login, String email, String psw) {
        // The decor view is the root from which type and error look up the fields.
        View root = login.getWindow().getDecorView();
        type(root, R.id.lg_et_email, email);
        type(root, R.id.lg_et_psw, psw);
        login.findViewById(R.id.lg_bt_login).performClick();
    }

    static Activity logIn(String email, String psw) {
        LoginActivity login = loginScreen();
        submit(login, email, psw);
        // Waits up to 5 seconds for the activity the login leads to; the caller checks which one
        // it is.
        return AppHost.awaitNext(login, 5000);
    }

    static int calls(AppHost host, String name) {
        int n = 0;
        // Walks a snapshot from toArray, so lines the server appends during the count are not
        // seen.
        for (String line : host.server.log.toArray(new String[0])) {
            // Only exact "POST name" lines count: three refused Login submissions give 3, while
            // lines for any other method add nothing.
            n += line.equals("POST " + name) ? 1 : 0;
        }
        return n;
    }

    /** The OTP of the last SMS the server sent. */
    static String lastOtp(AppHost host) {
        String otp = null;
        for (String line : host.server.log.toArray(new String[0])) {
            // The pattern must match the whole line; the OTP is the run of digits after "your OTP
            // is".
            Matcher m = Pattern.compile("^SMS to .*: your OTP is (\\d+)$").matcher(line);
            // Each matching line overwrites the one before, so the latest SMS wins, and null comes
            // back when none was sent.
            otp = m.matches() ? m.group(1) : otp;
        }
        return otp;
    }

    /** Lets the main looper's clock run on a few frames, so new content is laid out as on a screen. */
    static void idle() {
        // 100 ms of looper time runs tasks posted with delays up to that span before the test
        // looks for their result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The intent the activity started for a result, taken off the list of started activities as well. */
    static ShadowActivity.IntentForResult askedForResult(Activity a) {
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // Robolectric records a start-for-result in both lists. Taking it off the plain list too
        // keeps a later awaitIntent or getNextStartedActivity from returning this request.
        assertEquals(asked.intent, shadowOf(a).getNextStartedActivity());
        return asked;
    }

    /** Plays the Facebook app: answers the login button's request with a profile. */
    static void answerFacebook(LoginActivity login, String name, String email) {
        login.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult asked = askedForResult(login);
        // The login button must send the Facebook SDK's login action. The test then answers with
        // RESULT_OK and a fixed profile: id, name, gender, email and picture URL.
        assertEquals("com.facebook.login.LOGIN", asked.intent.getAction());
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("id", "1001")
                .putExtra("name", name).putExtra("gender", "male").putExtra("email", email)
                .putExtra("picture", "https://graph.example/1001/picture.jpg"));
    }

    @Test
    public void emailLoginOpensDashboardWithStoredProfile() {
        // The premium account must land on the dashboard with open=login and all six profile
        // preferences filled from the server reply.
        Activity dash = logIn("premium@example.com", "premium123");
        assertTrue(dash instanceof DashBoardActivity);
        assertEquals("login", dash.getIntent().getStringExtra("open"));
        assertEquals("5", UserUtility.getIdPreference());
        assertEquals("premium@example.com", UserUtility.getUserPreference());
        assertEquals("Vikram Rao", UserUtility.getNamePreference());
        assertTrue(UserUtility.getImgPreference().endsWith("/Files/Images/profile5.png"));
        assertEquals("pr", UserUtility.getUtiPreference());
        assertEquals("Manufacturer", UserUtility.getMemPreference());
        // The drawer header must show the same name as the stored preference.
        NavigationView nav = (NavigationView) dash.findViewById(R.id.nav_view);
        TextView header = (TextView) nav.getHeaderView(0).findViewById(R.id.drawer_user_name);
        assertEquals("Vikram Rao", header.getText().toString());
    }

    @Test
    public void emailLoginChecksFieldsAndReportsRefusals() {
        LoginActivity login = loginScreen();
        View root = login.getWindow().getDecorView();
        // The checks run in order: empty email, email format, then password. Each stops before a
        // request, so the Login count stays 0 until the disabled account's attempt.
        submit(login, "", "free123");
        assertEquals("Please enter email.", error(root, R.id.lg_et_email).toString());
        submit(login, "free@example", "free123");
        assertEquals("Please enter valid email.", error(root, R.id.lg_et_email).toString());
        // A password of one space counts as empty, and the earlier email error must be cleared
        // once the email passes.
        submit(login, "free@example.com", " ");
        assertNull(error(root, R.id.lg_et_email));
        assertEquals("Please enter password.", error(root, R.id.lg_et_psw).toString());
        assertEquals(0, calls(host, "Login"));

        // A disabled account gets no toast; the test only waits for the progress dialog to close
        // and then checks that no toast appeared.
        submit(login, "disabled@example.com", "disabled123");
        Dialog progress = ShadowDialog.getLatestDialog();
        AppHost.runUntil(() -> !progress.isShowing(), 5000);
        assertFalse(progress.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        submit(login, "free@example.com", "wrong");
        awaitToast("Please Enter Valid Email And Password.");
        // A refused login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // An address with upper-case letters and a hyphen in the domain must pass the format check
        // and reach the server, making the third Login call after the disabled and wrong-password
        // attempts.
        submit(login, "nobody@Mail-2.example.com", "free123");
        assertNull(error(root, R.id.lg_et_email));
        AppHost.runUntil(() -> calls(host, "Login") == 3, 5000);
        assertEquals(3, calls(host, "Login"));
    }

    @Test
    public void unverifiedLoginAsksForTheOtpThatVerifiesTheAccount() {
        // The controller is kept so the activity can be recreated mid-flow.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        submit(controller.get(), "new@example.com", "new123");
        awaitToast("Your OTP Sent Successfully. You Will Receive OTP Via SMS & E-Mail.Please Enter OTP.");
        // The mobile number from the reply is stored before the OTP dialog is used.
        assertEquals("9876500006", UserUtility.getMOPreference());
        // A rotation recreates the screen and its dialog.
        LoginActivity login = controller.recreate().get();
        // The dialog is found by its otp tag in the new activity's fragment manager, so it must
        // survive recreation as a DialogFragment.
        DialogFragment otp = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("otp");
        assertTrue(otp.getDialog().isShowing());
        View dialog = otp.getView();

        // A wrong code is refused with a toast. A resend then makes the server log a new SMS,
        // whose code lastOtp reads.
        type(dialog, R.id.otp_et_text, "00000");
        dialog.findViewById(R.id.otp_bt_send).performClick();
        awaitToast("Please Enter Valid OTP.");
        dialog.findViewById(R.id.otp_tv_resend).performClick();
        awaitToast("Success");
        type(dialog, R.id.otp_et_text, lastOtp(host));
        dialog.findViewById(R.id.otp_bt_send).performClick();
        // A correct code opens a new LoginActivity and finishes the old one, so the user must log
        // in again.
        Activity next = AppHost.awaitNext(login, 5000);
        assertTrue(next instanceof LoginActivity);
        assertTrue(login.isFinishing());
        assertEquals("Your number has verified successfully.", ShadowToast.getTextOfLatestToast());

        // The same credentials now reach the dashboard and store the account's id.
        submit((LoginActivity) next, "new@example.com", "new123");
        assertTrue(AppHost.awaitNext(next, 5000) instanceof DashBoardActivity);
        assertEquals("6", UserUtility.getIdPreference());
    }

    @Test
    public void facebookLoginOpensDashboardForACompleteProfile() {
        LoginActivity login = loginScreen();
        // A Facebook email that matches a complete account goes straight to the dashboard; the
        // intent is checked but not started.
        answerFacebook(login, "Karan Patel", "exhibitor@example.com");
        Intent next = awaitIntent(login);
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("open"));
        assertEquals("3", UserUtility.getIdPreference());
        assertEquals("pa", UserUtility.getUtiPreference());
        assertEquals("Karan Patel", UserUtility.getNamePreference());

        // An unverified account reached through Facebook gets the same OTP toast, stored number
        // and dialog as an email login.
        LoginActivity unverified = loginScreen();
        answerFacebook(unverified, "Neha Joshi", "new@example.com");
        awaitToast("Your OTP Sent Successfully. You Will Receive OTP Via SMS & E-Mail.Please Enter OTP.");
        assertEquals("9876500006", UserUtility.getMOPreference());
        assertTrue(((DialogFragment) unverified.getSupportFragmentManager().findFragmentByTag("otp")).getDialog().isShowing());
    }

    @Test
    public void facebookLoginOfANewAccountAsksToCompleteTheProfile() {
        LoginActivity login = loginScreen();
        // A Facebook email with no account leads to SU_Activity with task=update, and the picture
        // URL from Facebook becomes the stored image.
        answerFacebook(login, "Asha Verma", "asha@example.com");
        Intent next = awaitIntent(login);
        assertEquals(SU_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("update", next.getStringExtra("task"));
        assertEquals("asha@example.com", UserUtility.getUserPreference());
        assertEquals("https://graph.example/1001/picture.jpg", UserUtility.getImgPreference());
    }

    @Test
    public void googleLoginSignsInWithTheAccountTheHostAnswers() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_sign_in).performClick();
        ShadowActivity.IntentForResult asked = askedForResult(login);
        // Google sign-in is requested with code 7, and the canned result carries displayName and
        // email.
        assertEquals(7, asked.requestCode);
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("displayName", "Anita Shah").putExtra("email", "maker@example.com"));
        Intent next = awaitIntent(login);
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", UserUtility.getIdPreference());

        // An unknown Google account goes to profile completion with its display name stored.
        login = loginScreen();
        login.findViewById(R.id.btn_sign_in).performClick();
        asked = askedForResult(login);
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("displayName", "Dev Kumar").putExtra("email", "dev@example.com"));
        next = awaitIntent(login);
        assertEquals(SU_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("update", next.getStringExtra("task"));
        assertEquals("Dev Kumar", UserUtility.getNamePreference());

        // The account made through Google does not accept this email-and-password login.
        submit(loginScreen(), "dev@example.com", "123");
        awaitToast("Please Enter Valid Email And Password.");
    }

    @Test
    public void socialLinksFollowTheServerFlagsAndOpenTheirPages() {
        LoginActivity login = loginScreen();
        // The link rows appear only after the server's flags arrive, so the test waits for the
        // Facebook row first; Twitter must stay GONE.
        AppHost.runUntil(() -> login.findViewById(R.id.ll_facebook).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_facebook).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_google).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_youtube).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_twitter).getVisibility());
        int[] icons = {R.id.iv_btnfacebook, R.id.iv_btngoogle, R.id.iv_btnyoutube};
        String[] links = {"https://www.facebook.com/", "https://www.google.co.in/", "https://www.youtube.com/"};
        // Each icon must start an ACTION_VIEW intent for its page; icons and pages are matched by
        // array index.
        for (int i = 0; i < icons.length; i++) {
            login.findViewById(icons[i]).performClick();
            Intent view = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(links[i]), view.getData());
        }
    }

    @Test
    public void forgotPasswordMailsItAndReturnsToLogin() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.lg_tv_forgot).performClick();
        // Returns the activity the login screen started; the login screen finishes as it leaves.
        Activity forgot = AppHost.startNext(login);
        assertTrue(forgot instanceof Forgot_Activity);
        assertTrue(login.isFinishing());
        type(forgot.getWindow().getDecorView(), R.id.fp_et_email, "free@example.com");
        forgot.findViewById(R.id.fp_send).performClick();
        assertTrue(AppHost.awaitNext(forgot, 5000) instanceof LoginActivity);
        assertEquals("Password is Sent To Your Email", ShadowToast.getTextOfLatestToast());
        // The server log must show the mail sent with the account's current password.
        assertTrue(host.server.log.contains("E-mail to free@example.com: your password is free123"));
    }

    @Test
    public void forgotPasswordChecksTheAddress() {
        Activity forgot = Robolectric.buildActivity(Forgot_Activity.class).setup().get();
        View root = forgot.getWindow().getDecorView();
        forgot.findViewById(R.id.fp_send).performClick();
        assertEquals("Please enter email.", error(root, R.id.fp_et_email).toString());
        type(root, R.id.fp_et_email, "free@example");
        forgot.findViewById(R.id.fp_send).performClick();
        assertEquals("Please enter valid email.", error(root, R.id.fp_et_email).toString());
        // Both format errors are caught before any Forgot_Password call.
        assertEquals(0, calls(host, "Forgot_Password"));
        // A well-formed but unknown address reaches the server, which refuses it with a toast, and
        // the screen stays open.
        type(root, R.id.fp_et_email, "nobody@Mail-2.example.com");
        forgot.findViewById(R.id.fp_send).performClick();
        awaitToast("Please insert correct field.");
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    private static DialogFragment openChangePassword(Activity dash) {
        ((NavigationView) dash.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_change, 0);
        // The menu action's dialog may be posted rather than shown at once; idling lets it appear
        // before the lookup by the change tag.
        idle();
        return (DialogFragment) ((FragmentActivity) dash).getSupportFragmentManager().findFragmentByTag("change");
    }

    private static void changePassword(View dialog, String old, String psw, String confirm) {
        type(dialog, R.id.cp_et_oldpsw, old);
        type(dialog, R.id.cp_et_newpsw, psw);
        type(dialog, R.id.cp_et_cnfpsw, confirm);
        dialog.findViewById(R.id.cp_bt_reset).performClick();
    }

    @Test
    public void changePasswordFromTheDrawerTakesEffectAtTheNextLogin() {
        Activity dash = logIn("exhibitor@example.com", "exhibit123");
        DialogFragment change = openChangePassword(dash);
        assertTrue(change.getDialog().isShowing());
        // The new password holds &, + and %, which must survive form encoding for the next login
        // with it to succeed.
        changePassword(change.getView(), "exhibit123", "fresh&4+5%6", "fresh&4+5%6");
        awaitToast("Password Updated Successfully.");
        // After success, the dialog is either dismissed or gone.
        assertTrue(change.getDialog() == null || !change.getDialog().isShowing());
        assertTrue(logIn("exhibitor@example.com", "fresh&4+5%6") instanceof DashBoardActivity);
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheCurrentPassword() {
        // The id preference is set by hand, so the dashboard can be built without logging in.
        UserUtility.setIdPreference("3");
        ActivityController<DashBoardActivity> controller = Robolectric.buildActivity(DashBoardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DashBoardActivity.class).putExtra("open", "login")).setup();
        openChangePassword(controller.get());
        // A rotation recreates the screen and its dialog.
        Activity dash = controller.recreate().get();
        View dialog = ((DialogFragment) ((FragmentActivity) dash).getSupportFragmentManager().findFragmentByTag("change")).getView();
        // The fields are checked in order old, new, confirm, then match; each error sits on its
        // TextInputLayout, and none of these attempts reaches the server.
        changePassword(dialog, "", "", "");
        assertEquals("Please enter password.", String.valueOf(layoutError(dialog, R.id.cp_il_oldpsw)));
        changePassword(dialog, "exhibit123", "", "");
        assertEquals("Please enter password.", String.valueOf(layoutError(dialog, R.id.cp_il_newpsw)));
        changePassword(dialog, "exhibit123", "fresh456", "");
        assertEquals("Please enter password.", String.valueOf(layoutError(dialog, R.id.cp_il_cnfpsw)));
        changePassword(dialog, "exhibit123", "fresh456", "fresh457");
        assertEquals("New Password and Confirm password both are different.",
                String.valueOf(layoutError(dialog, R.id.cp_il_cnfpsw)));
        assertEquals(0, calls(host, "Change_Password"));
        // A wrong current password is caught only by the server, which answers with a toast.
        changePassword(dialog, "wrong", "fresh456", "fresh456");
        awaitToast("Incorrect Current Password.");
    }

    private static CharSequence layoutError(View root, int id) {
        return ((TextInputLayout) root.findViewById(id)).getError();
    }

    @Test
    public void logoutEndsTheSessionAndTheNextStartOpensLogin() {
        LoginActivity login = loginScreen();
        answerFacebook(login, "Karan Patel", "exhibitor@example.com");
        Activity dash = AppHost.awaitNext(login, 5000);
        // The Facebook login leaves an access token, which logout must clear.
        assertTrue(AccessToken.getCurrentAccessToken() != null);
        ((NavigationView) dash.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.awaitNext(dash, 5000) instanceof LoginActivity);
        assertEquals(1, calls(host, "Logout"));
        assertNull(AccessToken.getCurrentAccessToken());
        // Each of the six preferences must read back as an empty string, not null.
        for (String pref : new String[]{UserUtility.getIdPreference(), UserUtility.getUserPreference(),
                UserUtility.getNamePreference(), UserUtility.getImgPreference(), UserUtility.getUtiPreference(),
                UserUtility.getMemPreference()}) {
            assertEquals("", pref);
        }
        // A fresh Splash start must lead to the login screen; it gets 10 seconds, double the other
        // waits.
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(AppHost.awaitNext(splash, 10000) instanceof LoginActivity);
    }
}
