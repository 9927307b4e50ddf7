/*
 * Runs the login screen: email-and-password login, Facebook and Google sign-in, and a row of
 * social-media links whose visibility comes from the server. onCreate binds the views, sets up the
 * Facebook callback and the Google API client, and starts a request that decides which link rows
 * to show. Taps go through onClick, and sign-in results come back through onActivityResult; each
 * path starts one of three AsyncTask classes. Each task builds a form-style parameter string off
 * the UI thread, posts it with ServiceHandler.makeServiceCall, and parses the JSON reply in
 * onPostExecute. It then stores profile fields through uu and opens the dashboard, the sign-up
 * screen in update mode, or an OTP dialog, all sharing the token field that is read from
 * FirebaseInstanceId before each login starts.
 */
package com.ixbevan.opticexpo.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevan.opticexpo.Dialog.OTP_Dialog;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.MyApplication;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.plus.Plus;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Implements View.OnClickListener so that one onClick, switching on the view id, serves every
 * clickable view registered in onCreate.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Taken from the application rather than the activity at field-initialization time; it is read
     * only in SetFontText to reach the assets.
     */
    private Context act = MyApplication.getAppContext();
    /**
     * Assigned in onCreate and handed to the uu dialogs and to OTP_Dialog; it stays null until
     * onCreate has run.
     */
    private Activity activity;

    private EditText etEmail, etPsw;
    private Button btLogin;
    private TextView signup, tvForgot,tvTitle;

    private UserUtility uu;
    /**
     * method is set to "POST" in the constructor and never changed, so every request in this class
     * uses it; token starts as "" and is overwritten in onCreate and again before each login
     * request.
     */
    private String method, URLL, URLFBGP,URLSMA, token = "";

    private LoginButton btFBLogin;
    private CallbackManager callbackManager;
    /**
     * Filled in by the Graph request callback and read by FBLoginAccess.doInBackground, which
     * takes no constructor arguments and so depends on these being assigned first.
     */
    private String fbdata,fbimgurl,fbemail,fbname,fbgender;

    private LinearLayout llFacebook,llGoogle,llYouTube,llTwitter;
    private ImageView ivFacebook,ivGoogle,ivYouTube,ivTwitter;

    private GoogleApiClient mGoogleApiClient;
    private SignInButton btnSignIn;
    /**
     * Request code passed to startActivityForResult for Google sign-in; onActivityResult compares
     * against the same constant, so both places must keep using it.
     */
    private static final int RC_SIGN_IN = 7;

    /**
     * Builds each endpoint by appending its name straight onto UserUtility.URL with no separator,
     * so that base value must already end with whatever the server path needs.
     */
    public LoginActivity() {
        URLL = UserUtility.URL + "Login";
        URLFBGP = UserUtility.URL + "Fb_Or_Google_Login";
        URLSMA = UserUtility.URL + "Get_Social_Media";
        method = "POST";
    }

    private static boolean isValidEmail(String email) {
        String emailPattern1 = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z]+";
        String emailPattern2 = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9-]+\\.+[a-zA-Z]+";
        return !TextUtils.isEmpty(email) && email.matches(emailPattern1)
                || !TextUtils.isEmpty(email) && email.matches(emailPattern2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before setContentView because the inflated layout contains a
        // LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        AppEventsLogger.activateApp(this);
        // Created before registerCallback below, and fed every activity result in onActivityResult
        // so that the Facebook callback can fire.
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.login_activity);
        activity = LoginActivity.this;
        uu = new UserUtility();
        // FirebaseInstanceId.getToken can return null until a token has been generated, which is
        // why token is read again right before each login task starts.
        token = FirebaseInstanceId.getInstance().getToken();

        signup = (TextView) findViewById(R.id.lg_tv_signup);
        tvForgot = (TextView) findViewById(R.id.lg_tv_forgot);
        tvTitle = (TextView) findViewById(R.id.lg_title);

        etEmail = (EditText) findViewById(R.id.lg_et_email);
        etPsw = (EditText) findViewById(R.id.lg_et_psw);
        btLogin = (Button) findViewById(R.id.lg_bt_login);

        llFacebook = (LinearLayout) findViewById(R.id.ll_facebook);
        llGoogle = (LinearLayout) findViewById(R.id.ll_google);
        llYouTube = (LinearLayout) findViewById(R.id.ll_youtube);
        llTwitter = (LinearLayout) findViewById(R.id.ll_twitter);

        ivFacebook = (ImageView) findViewById(R.id.iv_btnfacebook);
        ivGoogle = (ImageView) findViewById(R.id.iv_btngoogle);
        ivYouTube = (ImageView) findViewById(R.id.iv_btnyoutube);
        ivTwitter = (ImageView) findViewById(R.id.iv_btntwitter);

        btnSignIn = (SignInButton) findViewById(R.id.btn_sign_in);
        btFBLogin = (LoginButton) findViewById(R.id.login_button);

        // All four social rows start hidden; only a successful SocicaMediaAccess reply can make
        // them visible, so with no network or a bad reply they stay hidden.
        llFacebook.setVisibility(View.GONE);
        llGoogle.setVisibility(View.GONE);
        llYouTube.setVisibility(View.GONE);
        llTwitter.setVisibility(View.GONE);

        btFBLogin.setReadPermissions("email, public_profile, user_likes, user_photos, user_about_me");
        btFBLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                // Runs after the Facebook login succeeds: a Graph "me" request for the access
                // token, whose callback collects the profile fields and then starts FBLoginAccess.
                GraphRequest request = GraphRequest.newMeRequest
                        (
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {

                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {

                                        try {
                                            Log.e("FB", response.toString());
                                            // JSONObject.get throws JSONException when a field is
                                            // absent, so a profile without name, gender or email
                                            // jumps to the catch and FBLoginAccess is never
                                            // started.
                                            fbname = response.getJSONObject().get("name").toString();
                                            fbgender = response.getJSONObject().get("gender").toString();
                                            fbemail = response.getJSONObject().get("email").toString();
                                            // The picture field is itself an object of the form
                                            // {"data":{"url":...}}, so it is turned into a string,
                                            // re-parsed twice, and the inner "url" is kept;
                                            // optString gives "" if url is missing.
                                            fbdata = response.getJSONObject().get("picture").toString();
                                            JSONObject jo = null;
                                            jo = new JSONObject(fbdata);
                                            String data = jo.optJSONObject("data").toString();
                                            jo = new JSONObject(data);
                                            fbimgurl= jo.optString("url");

                                            // Reads the token again just before the request so
                                            // that FBLoginAccess sends the latest value held in
                                            // the shared token field.
                                            do {
                                                token = FirebaseInstanceId.getInstance().getToken();
                                            } while (token == "");

                                            // Started from inside the Graph callback, after the fb
                                            // fields above are set, because the task reads them
                                            // from the activity.
                                            new FBLoginAccess().execute();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                // Limits the Graph reply to the fields read in the callback; executeAsync returns
                // at once and the callback runs when the reply arrives.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, name, gender, email, picture");

                request.setParameters(parameters);
                request.executeAsync();

            }

            // Cancel and error are ignored: no message is shown and the user simply stays on this
            // screen.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        // Every listener here is this activity, so all of these taps end up in the onClick switch.
        tvForgot.setOnClickListener(this);
        signup.setOnClickListener(this);
        btLogin.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        ivFacebook.setOnClickListener(this);
        ivGoogle.setOnClickListener(this);
        ivYouTube.setOnClickListener(this);
        ivTwitter.setOnClickListener(this);

        // Each watcher re-runs the matching validator after every edit, so the error hint appears
        // or clears as the user types.
        etEmail.addTextChangedListener(new MyTextWatcher(etEmail));
        etPsw.addTextChangedListener(new MyTextWatcher(etPsw));

        btnSignIn.setSize(SignInButton.SIZE_STANDARD);

        SetFontText();

        // Without connectivity, the social-media request is skipped and a network error is shown
        // instead; the rows then stay hidden.
        if (UserUtility.checkConnectivity()) {
            new SocicaMediaAccess().execute();
        } else {
            uu.showNWError(activity, R.string.internet);
        }

        // Initialize sign in options
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(Scopes.PLUS_LOGIN))
                .requestScopes(new Scope(Scopes.PLUS_ME))
                .requestScopes(new Scope(Scopes.PLUS_LOGIN))
                .requestScopes(new Scope(Scopes.PROFILE))
                .build();
        // Initialize Google API Client

        if (mGoogleApiClient == null) {
            // Built only when no client exists yet; the same client is later handed to
            // getSignInIntent in onClick.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addApi(LocationServices.API)
                    .addApi(Plus.API, Plus.PlusOptions.builder().build())
                    .build();
        }

        // Gives the sign-in button the same scope array that the options above request.
        btnSignIn.setScopes(gso.getScopeArray());
    }

    /**
     * Every result goes to callbackManager first, so the Facebook LoginButton callback fires; only
     * RC_SIGN_IN results are also treated as Google sign-in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * Only a successful result goes further; on failure nothing is shown. The account's display
     * name and email become the GPLoginAccess arguments.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if (result.isSuccess()) {
            // Signed in successfully, register the account with the server.
            GoogleSignInAccount acct = result.getSignInAccount();
            // Refreshes the shared token field just before GPLoginAccess reads it in
            // doInBackground.
            do {
                token = FirebaseInstanceId.getInstance().getToken();
            } while (token == "");

            new GPLoginAccess(acct.getDisplayName(), acct.getEmail()).execute();
        }
    }

    @Override
    public void onClick(View v) {
        // i is reused for the forgot and sign-up screens; the others each open a fixed web page.
        Intent i, ifb, igb, iy, it;
        switch (v.getId()) {
            case R.id.lg_bt_login:
                // With &&, validatePsw runs only when the email passes, so a bad email and an
                // empty password show just the email error until the email is fixed.
                if (validateEmail() && validatePsw()) {
                    // Reads the token again before LoginAccess is created, so the request carries
                    // the latest value held in token.
                    do{
                        token = FirebaseInstanceId.getInstance().getToken();
                    }while(token == "");
                    new LoginAccess(etEmail.getText().toString(), etPsw.getText().toString()).execute();
                }
                break;
            case R.id.lg_tv_forgot:
                i = new Intent(LoginActivity.this, Forgot_Activity.class);
                startActivity(i);
                // Forgot and sign-up both finish this activity, so pressing back from those
                // screens does not return here.
                finish();
                break;
            case R.id.lg_tv_signup:
                i = new Intent(LoginActivity.this, SU_Activity.class);
                // "Save" here opens SU_Activity for a new account, while the login tasks open it
                // with "update" for an existing one with an incomplete profile.
                i.putExtra("task","Save");
                startActivity(i);
                finish();
                break;
            case R.id.btn_sign_in:
                // Starts the Google sign-in flow; its result comes back to onActivityResult under
                // RC_SIGN_IN.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            case R.id.iv_btnfacebook:
                // Each link image opens a fixed web page with ACTION_VIEW, leaving the choice of
                // app to the system.
                ifb = new Intent(Intent.ACTION_VIEW);
                ifb.setData(Uri.parse("https://www.facebook.com/"));
                startActivity(ifb);
                break;
            case R.id.iv_btngoogle:
                igb = new Intent(Intent.ACTION_VIEW);
                igb.setData(Uri.parse("https://www.google.co.in/"));
                startActivity(igb);
                break;
            case R.id.iv_btnyoutube:
                iy = new Intent(Intent.ACTION_VIEW);
                iy.setData(Uri.parse("https://www.youtube.com/"));
                startActivity(iy);
                break;
            case R.id.iv_btntwitter:
                it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse("https://twitter.com"));
                startActivity(it);
                break;
        }
    }

    /**
     * Trims before checking, so spaces alone count as empty; on failure it sets the field error
     * and focus, and on success it clears the error with setError(null).
     */
    private boolean validateEmail() {
        boolean valid;
        String email = etEmail.getText().toString().trim();
        if (email.isEmpty()) {
            etEmail.setError("Please enter email.");
            requestFocus(etEmail);
            valid = false;
        } else {
            if (!isValidEmail(email)) {
                etEmail.setError("Please enter valid email.");
                requestFocus(etEmail);
                valid = false;
            } else {
                etEmail.setError(null);
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Only checks that the trimmed password is not empty; there are no length or content rules.
     */
    private boolean validatePsw() {
        boolean valid;
        String psw = etPsw.getText().toString().trim();
        if (psw.isEmpty()) {
            etPsw.setError("Please enter password.");
            requestFocus(etPsw);
            valid = false;
        } else {
            etPsw.setError(null);
            valid = true;
        }
        return valid;
    }

    /**
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Holds the view it watches so that afterTextChanged can pick the validator by view id.
     */
    public class MyTextWatcher implements TextWatcher {

        View v;

        public MyTextWatcher(View v) {
            this.v = v;
        }


        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }


        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }


        /**
         * Dispatches on the watched view's id; a view with any other id gets no validation.
         */
        public void afterTextChanged(Editable s) {
            switch (v.getId()) {
                case R.id.lg_et_email:
                    validateEmail();
                    break;
                case R.id.lg_et_psw:
                    validatePsw();
                    break;
            }
        }
    }

    /**
     * Creates the typeface from an asset on every call and applies it to six views, so it must run
     * after those views are bound in onCreate.
     */
    public void SetFontText() {
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(),
                "Railway.otf");
        etEmail.setTypeface(typeFace);
        etPsw.setTypeface(typeFace);
        tvForgot.setTypeface(typeFace);
        btLogin.setTypeface(typeFace);
        signup.setTypeface(typeFace);
        tvTitle.setTypeface(typeFace);
    }

    /**
     * Fetches the social-media flags with an empty POST body and shows or hides the four link rows
     * from the reply.
     */
    public class SocicaMediaAccess extends AsyncTask<Void, Void, String> {


        public SocicaMediaAccess() {
        }

        protected String doInBackground(Void... arg0) {
            String res = null;
            try {
                String reqParam = "";
                // Any exception is only printed, leaving res null, which onPostExecute then fails
                // to parse.
                res = ServiceHandler.makeServiceCall(URLSMA, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return res;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null or malformed reply, a missing array, or a missing flag key all land in
                // the catch, which shows the JSON warning.
                JSONObject json = new JSONObject(s);
                JSONArray jarr = json.optJSONArray("Social_Media_Array");
                // Per row and per flag, "A" shows the row and "D" hides it; any other value leaves
                // it as it was. With several rows the last one wins: FlagFaceBook "A" in row 0 and
                // "D" in row 1 ends with Facebook hidden.
                for (int i = 0; i < jarr.length(); i++) {
                    if (jarr.optJSONObject(i).getString("FlagFaceBook").toString().equalsIgnoreCase("A")) {
                        llFacebook.setVisibility(View.VISIBLE);
                    }
                    if (jarr.optJSONObject(i).getString("FlagFaceBook").toString().equalsIgnoreCase("D")) {
                        llFacebook.setVisibility(View.GONE);
                    }
                    if (jarr.optJSONObject(i).getString("FlagTwitter").toString().equalsIgnoreCase("A")) {
                        llTwitter.setVisibility(View.VISIBLE);
                    }
                    if (jarr.optJSONObject(i).getString("FlagTwitter").toString().equalsIgnoreCase("D")) {
                        llTwitter.setVisibility(View.GONE);
                    }
                    if (jarr.optJSONObject(i).getString("FlagYouTube").toString().equalsIgnoreCase("A")) {
                        llYouTube.setVisibility(View.VISIBLE);
                    }
                    if (jarr.optJSONObject(i).getString("FlagYouTube").toString().equalsIgnoreCase("D")) {
                        llYouTube.setVisibility(View.GONE);
                    }
                    if (jarr.optJSONObject(i).getString("FlagGoogle").toString().equalsIgnoreCase("A")) {
                        llGoogle.setVisibility(View.VISIBLE);
                    }
                    if (jarr.optJSONObject(i).getString("FlagGoogle").toString().equalsIgnoreCase("D")) {
                        llGoogle.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.showWarning(activity,R.string.json);
            }
        }
    }

    // GOOGLE LOGIN ACCESS CLASS
    public class GPLoginAccess extends AsyncTask<Void, Void, String> {

        /**
         * The display name and email of the Google account, passed in from handleSignInResult.
         */
        String name = "", emailid = "";

        public GPLoginAccess(String name, String emailid) {
            this.name = name;
            this.emailid = emailid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // If showing the progress dialog throws, it is dismissed at once and the request
                // still runs.
                uu.progressDialog(activity, R.string.wait);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
            }
        }

        protected String doInBackground(Void... arg0) {
            String res = null;
            try {
                String reqParam = "";
                // Name and email are appended as given, with no call to ServiceHandler.getEncode,
                // unlike the image path in FBLoginAccess.
                reqParam = reqParam + "Name=" + name;
                reqParam = reqParam + "&ImagePath=";
                reqParam = reqParam + "&EmailId=" + emailid;
                reqParam = reqParam + "&Mobile_No=";
                reqParam = reqParam + "&Gender=M";
                reqParam = reqParam + "&CityId=4";
                reqParam = reqParam + "&DateOfBirth=";
                // Each call sends a fresh random UUID as the password; Gender, CityId and
                // MemberTypeId are fixed values, and Account_Type "GB" marks this as the Google
                // path.
                reqParam = reqParam + "&Password=" + UUID.randomUUID();
                reqParam = reqParam + "&Account_Type=GB";
                // token is read here on the background thread from the outer activity field, which
                // was refreshed just before execute.
                reqParam = reqParam + "&Tokan="+token;
                reqParam = reqParam + "&DeviceType=Android";
                reqParam = reqParam + "&UserType=No";
                reqParam = reqParam + "&DeviceName="+UserUtility.getDeviceName();
                reqParam = reqParam + "&NameOfCompany=";
                reqParam = reqParam + "&MemberTypeId=1";
                reqParam = reqParam + "&DealingIn=";
                reqParam = reqParam + "&Designation=";
                res = ServiceHandler.makeServiceCall(URLFBGP, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Expects "Fb_Or_Google_Login" with Status and UserStatus per row, plus
                // "User_Profile_Detail" for profile data; a missing key or array ends in the catch
                // with the JSON warning.
                JSONObject json = new JSONObject(result);
                JSONArray jarr = json.optJSONArray("Fb_Or_Google_Login");
                for (int i = 0; i < jarr.length(); i++) {
                    // Status "Success" dismisses the progress dialog, then UserStatus chooses
                    // between storing the profile (Success) and the OTP dialog (OTP).
                    if (jarr.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                        uu.dissmissProgress();
                        if (jarr.optJSONObject(i).getString("UserStatus").toString().equalsIgnoreCase("Success")) {
                            JSONArray jarr1 = json.optJSONArray("User_Profile_Detail");
                            for (int j = 0; j < jarr1.length(); j++) {
                                // Every profile row is stored through uu, so with several rows the
                                // last row's values are the ones that remain.
                                uu.setIdPreference(jarr1.optJSONObject(j).getString("User_Id").toString());
                                uu.setUserPreference(jarr1.optJSONObject(j).getString("Email_Id").toString());
                                uu.setImgPreference(jarr1.optJSONObject(j).getString("Profile_Image").toString());
                                uu.setNamePreference(jarr1.optJSONObject(j).getString("Name").toString());
                                uu.setUtiPreference(jarr1.optJSONObject(j).getString("User_Type").toString());
                                // Goes to the dashboard only when Mobile_No is not "0", company,
                                // designation and dealing-in are non-empty, and Member_Type_Id is
                                // not "0"; otherwise the sign-up screen opens with "update" to
                                // complete the profile. A row with Mobile_No "0" therefore always
                                // goes to update.
                                if (!jarr1.optJSONObject(j).getString("Mobile_No").toString().equalsIgnoreCase("0") && !jarr1.optJSONObject(j).getString("Name_Of_Company").toString().equalsIgnoreCase("") && !jarr1.optJSONObject(j).getString("Designation").toString().equalsIgnoreCase("") && !jarr1.optJSONObject(j).getString("Dealing_In").toString().equalsIgnoreCase("") && !jarr1.optJSONObject(j).getString("Member_Type_Id").toString().equalsIgnoreCase("0")) {
                                    Intent i1 = new Intent(LoginActivity.this, DashBoardActivity.class);
                                    i1.putExtra("open","login");
                                    startActivity(i1);
                                    finish();
                                } else {
                                    Intent i1 = new Intent(LoginActivity.this, SU_Activity.class);
                                    i1.putExtra("task","update");
                                    startActivity(i1);
                                    finish();
                                }
                            }
                        }
                        // For example, a reply whose row has Status "Success" and UserStatus "OTP"
                        // stores each Mobile_No from the profile array, opens OTP_Dialog tagged
                        // "otp" and shows the OTP toast.
                        if (jarr.optJSONObject(i).getString("UserStatus").toString().equalsIgnoreCase("OTP")) {
                            JSONArray jarr1 = json.optJSONArray("User_Profile_Detail");
                            for (int j = 0; j < jarr1.length(); j++) {
                                uu.setMOPreference(jarr1.optJSONObject(j).getString("Mobile_No").toString());
                            }
                            FragmentManager fm = getSupportFragmentManager();
                            OTP_Dialog OTPDialog = new OTP_Dialog(activity);
                            OTPDialog.show(fm, "otp");
                            uu.ToastMsg("Your OTP Sent Successfully. You Will Receive OTP Via SMS & E-Mail.Please Enter OTP.");
                        }
                    }

                    // Status "Fail" dismisses the dialog; UserStatus "Fail" adds the
                    // invalid-credentials toast, while "Disabled" shows no message.
                    if (jarr.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Fail")) {
                        uu.dissmissProgress();
                        if (jarr.optJSONObject(i).getString("UserStatus").toString().equalsIgnoreCase("Fail")) {
                            uu.dissmissProgress();
                            uu.ToastMsg("Please Enter Valid Email And Password.");
                        }

                        if (jarr.optJSONObject(i).getString("UserStatus").toString().equalsIgnoreCase("Disabled")) {
                            uu.dissmissProgress();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(activity,R.string.json);
            }
        }
    }

    // FACEBOOK LOGIN ACCESS CLASS
    public class FBLoginAccess extends AsyncTask<Void, Void, String> {

        /**
         * Takes no arguments; it reads fbname, fbemail and fbimgurl from the activity, which the
         * Graph callback sets before starting it.
         */
        public FBLoginAccess() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // If showing the progress dialog throws, it is dismissed at once and the request
                // still runs.
                uu.progressDialog(activity, R.string.wait);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
            }
        }

        protected String doInBackground(Void... arg0) {
            String res = null;
            try {
                String reqParam = "";
                reqParam = reqParam + "Name=" + fbname;
                // Only the image URL goes through ServiceHandler.getEncode; name and email are
                // appended as they are.
                reqParam = reqParam + "&ImagePath=" + ServiceHandler.getEncode(fbimgurl);
                reqParam = reqParam + "&EmailId=" + fbemail;
                reqParam = reqParam + "&Mobile_No=";
                reqParam = reqParam + "&Gender=M";
                reqParam = reqParam + "&CityId=4";
                reqParam = reqParam + "&DateOfBirth=";
                // A fresh random UUID is sent as the password on each call, with Account_Type "FB"
                // marking the Facebook path; the other fixed fields match GPLoginAccess.
                reqParam = reqParam + "&Password=" + UUID.randomUUID();
                reqParam = reqParam + "&Account_Type=FB";
                reqParam = reqParam + "&Tokan="+token;
                reqParam = reqParam + "&DeviceType=Android";
                reqParam = reqParam + "&UserType=No";
                reqParam = reqParam + "&DeviceName="+UserUtility.getDeviceName();
                reqParam = reqParam + "&NameOfCompany=";
                reqParam = reqParam + "&MemberTypeId=1";
                reqParam = reqParam + "&DealingIn=";
                reqParam = reqParam + "&Designation=";
                res = ServiceHandler.makeServiceCall(URLFBGP, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Parses the same reply shape as GPLoginAccess; any missing key or unparsable
                // reply ends in the catch with the JSON warning.
                JSONObject json = new JSONObject(result);
                JSONArray jarr = json.optJSONArray("Fb_Or_Google_Login");
                for (int i = 0; i < jarr.length(); i++) {
                    if (jarr.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                        uu.dissmissProgress();
                        // On UserStatus "Success" each profile row is stored through uu, so the
                        // last row's values remain.
                        if (jarr.optJSONObject(i).getString("UserStatus").toString().equalsIgnoreCase("Success")) {
                            JSONArray jarr1 = json.optJSONArray("User_Profile_Detail");
                            for (int j = 0; j < jarr1.length(); j++) {
                                uu.setIdPreference(jarr1.optJSONObject(j).getString("User_Id").toString());
                                uu.setUserPreference(jarr1.optJSONObject(j).getString("Email_Id").toString());
                                uu.setImgPreference(jarr1.optJSONObject(j).getString("Profile_Image").toString());
                                uu.setNamePreference(jarr1.optJSONObject(j).getString("Name").toString());
                                uu.setUtiPreference(jarr1.optJSONObject(j).getString("User_Type").toString());
                                // Same routing as the Google path except that Member_Type_Id is
                                // not checked here: dashboard when mobile, company, designation
                                // and dealing-in are filled in, otherwise sign-up in update mode.
                                if (!jarr1.optJSONObject(j).getString("Mobile_No").toString().equalsIgnoreCase("0") && !jarr1.optJSONObject(j).getString("Name_Of_Company").toString().equalsIgnoreCase("") && !jarr1.optJSONObject(j).getString("Designation").toString().equalsIgnoreCase("") && !jarr1.optJSONObject(j).getString("Dealing_In").toString().equalsIgnoreCase("")) {
                                    Intent i1 = new Intent(LoginActivity.this, DashBoardActivity.class);
                                    i1.putExtra("open","login");
                                    startActivity(i1);
                                    finish();
                                } else {
                                    Intent i1 = new Intent(LoginActivity.this, SU_Activity.class);
                                    i1.putExtra("task","update");
                                    startActivity(i1);
                                    finish();
                                }
                            }
                        }
                        // On UserStatus "OTP" the mobile number from each profile row is stored,
                        // then the OTP dialog and toast are shown.
                        if (jarr.optJSONObject(i).getString("UserStatus").toString().equalsIgnoreCase("OTP")) {
                            JSONArray jarr1 = json.optJSONArray("User_Profile_Detail");
                            for (int j = 0; j < jarr1.length(); j++) {
                                uu.setMOPreference(jarr1.optJSONObject(j).getString("Mobile_No").toString());
                            }
                            FragmentManager fm = getSupportFragmentManager();
                            OTP_Dialog OTPDialog = new OTP_Dialog(activity);
                            OTPDialog.show(fm, "otp");
                            uu.ToastMsg("Your OTP Sent Successfully. You Will Receive OTP Via SMS & E-Mail.Please Enter OTP.");
                        }
                    }

                    // Status "Fail" dismisses the dialog; UserStatus "Fail" shows the credentials
                    // toast, while "Disabled" shows nothing further.
                    if (jarr.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Fail")) {
                        uu.dissmissProgress();
                        if (jarr.optJSONObject(i).getString("UserStatus").toString().equalsIgnoreCase("Fail")) {
                            uu.dissmissProgress();
                            uu.ToastMsg("Please Enter Valid Email And Password.");
                        }

                        if (jarr.optJSONObject(i).getString("UserStatus").toString().equalsIgnoreCase("Disabled")) {
                            uu.dissmissProgress();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(activity,R.string.json);
            }
        }
    }

    // NORMAL LOGIN ACCESS CLASS
    public class LoginAccess extends AsyncTask<Void, Void, String> {

        /**
         * The email and password exactly as typed, passed in from onClick after validation.
         */
        String email = "", psw = "";

        public LoginAccess(String email, String psw) {
            this.email = email;
            this.psw = psw;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the social tasks, this call is not wrapped in a try.
            uu.progressDialog(activity, R.string.wait);
        }

        protected String doInBackground(Void... arg0) {
            String res = null;
            try {
                String reqParam = "";
                // Email and password are encoded with ServiceHandler.getEncode; token and device
                // name are appended as they are.
                reqParam = reqParam + "EmailId=" + ServiceHandler.getEncode(email);
                reqParam = reqParam + "&Password=" + ServiceHandler.getEncode(psw);
                reqParam = reqParam + "&Tokan="+token;
                reqParam = reqParam + "&DeviceType=Android";
                reqParam = reqParam + "&DeviceName="+UserUtility.getDeviceName();
                res = ServiceHandler.makeServiceCall(URLL, reqParam,
                        method);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
            }
            return res;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject json = new JSONObject(s);
                // Expects "User_Login" for status rows and "User_Profile" for profile rows, which
                // are different keys from the social-login reply.
                JSONArray jarr = json.optJSONArray("User_Login");
                for (int i = 0; i < jarr.length(); i++) {
                    if (jarr.optJSONObject(i).getString("Status").toString()
                            .equalsIgnoreCase("Success")) {
                        uu.dissmissProgress();
                        if (jarr.optJSONObject(i).getString("UserStatus").toString()
                                .equalsIgnoreCase("Success")) {
                            // On UserStatus "Success" every profile row is stored, including
                            // Member_Type through setMemPreference. The dashboard then opens with
                            // no profile-completeness check, unlike the social paths.
                            JSONArray jarr1 = json.optJSONArray("User_Profile");
                            for (int j = 0; j < jarr1.length(); j++) {
                                uu.setIdPreference(jarr1.optJSONObject(j)
                                        .getString("User_Id").toString());
                                uu.setUserPreference(jarr1.optJSONObject(j)
                                        .getString("Email_Id").toString());
                                uu.setImgPreference(jarr1.optJSONObject(j)
                                        .getString("Profile_Image").toString());
                                uu.setNamePreference(jarr1.optJSONObject(j)
                                        .getString("Name").toString());
                                uu.setUtiPreference(jarr1.optJSONObject(j)
                                        .getString("User_Type").toString());
                                uu.setMemPreference(jarr1.optJSONObject(j).getString("Member_Type").toString());
                                Intent i1 = new Intent(LoginActivity.this, DashBoardActivity.class);
                                i1.putExtra("open","login");
                                startActivity(i1);
                                finish();
                            }
                        }

                        // On OTP the dialog is dismissed once more, each Mobile_No is stored, and
                        // OTP_Dialog is shown from this activity's support fragment manager.
                        if (jarr.optJSONObject(i).getString("UserStatus").toString().equalsIgnoreCase("OTP")) {
                            uu.dissmissProgress();
                            JSONArray jarr1 = json.optJSONArray("User_Profile");
                            for (int j = 0; j < jarr1.length(); j++) {
                                uu.setMOPreference(jarr1.optJSONObject(j).getString("Mobile_No").toString());

                            }
                            FragmentManager fm = getSupportFragmentManager();
                            OTP_Dialog OTPDialog = new OTP_Dialog(activity);
                            OTPDialog.show(fm, "otp");
                            uu.ToastMsg("Your OTP Sent Successfully. You Will Receive OTP Via SMS & E-Mail.Please Enter OTP.");
                        }
                    }
                    // Status "Fail" with UserStatus "Fail" shows the invalid email-and-password
                    // toast; "Disabled" only dismisses the dialog.
                    if (jarr.optJSONObject(i).getString("Status").toString()
                            .equalsIgnoreCase("Fail")) {
                        uu.dissmissProgress();
                        if (jarr.optJSONObject(i).getString("UserStatus").toString()
                                .equalsIgnoreCase("Fail")) {
                            uu.dissmissProgress();
                            uu.ToastMsg("Please Enter Valid Email And Password.");

                        }

                        if (jarr.optJSONObject(i).getString("UserStatus").toString()
                                .equalsIgnoreCase("Disabled")) {
                            uu.dissmissProgress();
                        }
                    }
                }
            } catch (Exception e) {
                // A null reply, bad JSON or a missing key lands here: the progress dialog is
                // dismissed and the JSON warning is shown.
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(activity,R.string.json);
            }
        }
    }

}
