/*
 * Lets a user ask for a password reset by entering an email address. The field is checked after
 * every edit and again on Send. A valid, trimmed address goes to GetPassword: onPreExecute shows a
 * progress dialog, doInBackground posts to the URLL endpoint with the method set in the
 * constructor, and onPostExecute reads the "Forgot_Password" array of the JSON reply. A "Success"
 * status returns the user to LoginActivity. Any other status, an empty array or an unreadable
 * reply dismisses the dialog and shows a message instead.
 */
package com.ixbevan.opticexpo.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.MyApplication;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class Forgot_Activity extends AppCompatActivity {

    private Activity activity;
    /**
     * Taken from MyApplication when the activity object is built, before onCreate runs; it is used
     * only to reach the assets for the font.
     */
    private Context act = MyApplication.getAppContext();
    private UserUtility uu;
    private EditText etEmail;
    private TextView tvTitle;
    private Button btSend;
    /**
     * Set once in the constructor and read by GetPassword.doInBackground on its worker thread.
     */
    private String URLL, method;

    public Forgot_Activity() {
        URLL = UserUtility.URL + "Forgot_Password";
        method = "POST";
    }

    private static boolean isValidEmail(String email) {
        final String emailPattern1 = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z]+";
        final String emailPattern2 = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9-]+\\.+[a-zA-Z]+";

        // && binds tighter than ||, so each pattern test is guarded by its own non-empty check.
        return !TextUtils.isEmpty(email) && email.matches(emailPattern1)
                || !TextUtils.isEmpty(email) && email.matches(emailPattern2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_activity);
        activity = this;
        uu = new UserUtility();
        etEmail = (EditText) findViewById(R.id.fp_et_email);
        btSend = (Button) findViewById(R.id.fp_send);
        tvTitle = (TextView) findViewById(R.id.fp_title);
        // Revalidating after each edit shows or clears the error while the user types.
        // validateEmail also requests focus and can force the keyboard open.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateEmail();
            }
        });

        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on click because an untouched empty field never fires
                // afterTextChanged.
                if (validateEmail()) {
                    if (uu.checkConnectivity())
                        new GetPassword(etEmail.getText().toString().trim()).execute();
                    else
                        uu.showNWError(activity, R.string.internet);
                }
            }
        });

        // The Railway.otf font is loaded from the application's assets and applied to all three
        // views.
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        etEmail.setTypeface(typeFace);
        btSend.setTypeface(typeFace);
        tvTitle.setTypeface(typeFace);
    }

    /**
     * Returns true only when the trimmed text is non-empty and passes isValidEmail. It sets an
     * error on the field for the two failing cases and clears it otherwise, so the field's error
     * always matches the last result.
     */
    private boolean validateEmail() {
        String email = etEmail.getText().toString().trim();
        boolean flag = false;

        if (email.isEmpty()) {
            etEmail.setError("Please enter email.");
            requestFocus(etEmail);
        } else if (!isValidEmail(email)) {
            etEmail.setError("Please enter valid email.");
            requestFocus(etEmail);
        } else {
            etEmail.setError(null);
            flag = true;
        }
        return flag;
    }

    /**
     * The soft keyboard is forced visible only when the field actually gained focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * super finishes this screen; starting LoginActivity afterwards makes back always land on the
     * login screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i1 = new Intent(this, LoginActivity.class);
        startActivity(i1);
        finish();
    }

    /**
     * Runs one request for the given email: the progress dialog in onPreExecute, the network call
     * off the main thread, then JSON handling back on the main thread.
     */
    private class GetPassword extends AsyncTask<Void, Void, String> {
        String email;

        public GetPassword(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the dialog cannot be shown, a network error is shown instead, but the task still
            // goes on to doInBackground.
            try {
                uu.progressDialog(activity, R.string.wait);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showNWError(activity, R.string.network);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // res stays null when the call throws. Parsing null in onPostExecute then throws, so
            // the catch there shows the data warning.
            String res = null;
            try {
                String reqParam = "";
                // The body is a single form field, with the email appended as typed. The
                // validation patterns allow only letters, digits, '.', '_', '-' and '@'.
                reqParam += "EmailId=" + email;

                res = ServiceHandler.makeServiceCall(URLL, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject json = new JSONObject(s);
                // optJSONArray returns null when the key is missing. array.length() then throws,
                // which ends in the catch below.
                JSONArray array = json.optJSONArray("Forgot_Password");
                // Each element is handled on its own. With two elements, two toasts appear, and a
                // "Success" at any index starts LoginActivity and finishes this screen.
                for (int i = 0; i < array.length(); i++) {
                    if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                        Intent i3 = new Intent(Forgot_Activity.this, LoginActivity.class);
                        startActivity(i3);
                        finish();
                        uu.dissmissProgress();
                        uu.ToastMsg("Password is Sent To Your Email");
                    } else {
                        uu.dissmissProgress();
                        uu.ToastMsg("Please insert correct field.");
                    }
                }
                // An empty array gets the same message.
                if (array.length() == 0) {
                    uu.dissmissProgress();
                    uu.ToastMsg("Please insert correct field.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(activity, R.string.data);
            }
        }
    }
}
