/*
 * Shows a dialog that can't be cancelled by back or outside taps, where the user enters a one-time
 * code to verify the stored mobile number. One click handler routes the resend link, the cancel
 * button and the send button. Resend and send each start an AsyncTask that shows progress, posts
 * the mobile number (plus the code for send) off the UI thread, and reads a JSON status array on
 * the UI thread. A verified account opens LoginActivity with open=login and finishes the host
 * activity. The tasks use uu and activity, which are set in onCreateView.
 */
package com.ixbevan.opticexpo.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.MyApplication;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class OTP_Dialog extends DialogFragment implements View.OnClickListener {
    UserUtility uu;
    EditText etOTP;
    Button btnSend, btCancel;
    TextView tvResend;
    /**
     * Application context taken when the fragment is built; it serves only as the Context for the
     * login intent.
     */
    Context act = MyApplication.getAppContext();

    Activity activity;

    /**
     * Verify endpoint; the resend endpoint below shares the same base URL and POST method.
     */
    private String URLOTP = UserUtility.URL + "Verify_Account_Otp";
    private String URLRESEND = UserUtility.URL + "ReSend_OTP";
    private String method = "POST";

    public OTP_Dialog() {
    }

    /**
     * The no-arg constructor is the one used on recreation, so onCreateView sets activity from the
     * host.
     */
    @SuppressLint("ValidFragment")
    public OTP_Dialog(Activity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.otp_dialog, container);
        uu = new UserUtility();
        activity = getActivity();

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        // After this, only the cancel button or finishing the host closes the dialog.
        setCancelable(false);

        tvResend = (TextView) rootView.findViewById(R.id.otp_tv_resend);
        etOTP = (EditText) rootView.findViewById(R.id.otp_et_text);
        btnSend = (Button) rootView.findViewById(R.id.otp_bt_send);
        btCancel = (Button) rootView.findViewById(R.id.otp_bt_cancel);

        btnSend.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        tvResend.setOnClickListener(this);

        return rootView;
    }

    private boolean validateOTP() {
        boolean valid = false;
        // Blank or whitespace-only input fails; on valid input, setError(null) clears any earlier
        // error.
        if (etOTP.getText().toString().trim().isEmpty()) {
            etOTP.setError("Please Enter OTP.");
            requestFocus(etOTP);
        } else {
            valid = true;
            etOTP.setError(null);
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.otp_tv_resend:
                // Resend needs no input, and each tap starts a new task with its own progress
                // dialog.
                new OtpReSendAccess().execute();
                break;
            case R.id.otp_bt_cancel:
                this.getDialog().dismiss();
                break;
            case R.id.otp_bt_send:
                if (validateOTP()) {
                    // The code is trimmed before it is sent, so " 1234 " goes out as 1234.
                    new OtpAccess(etOTP.getText().toString().trim()).execute();
                }
                break;
        }
    }

    /**
     * When the field takes focus, the host window's keyboard is set to stay visible.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public class OtpReSendAccess extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            uu.progressDialog(activity, R.string.wait);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays null if the request throws; parsing null in onPostExecute then throws into its
            // catch, which shows the JSON warning.
            String res = null;
            try {
                String reqParam = "";
                reqParam = reqParam + "MobileNo=" + uu.getMOPreference();
                res = ServiceHandler.makeServiceCall(URLRESEND, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject json = new JSONObject(s);
                // Reads the Resend_OTP array. Success and Fail, ignoring case, each close the
                // progress and toast; other statuses toast nothing.
                JSONArray statusArray = json.optJSONArray("Resend_OTP");
                for (int i = 0; i < statusArray.length(); i++) {
                    if (statusArray.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                        uu.dissmissProgress();
                        uu.ToastMsg("Success");
                    }
                    if (statusArray.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Fail")) {
                        uu.dissmissProgress();
                        uu.ToastMsg("Please Resend OTP Again.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(activity, R.string.json);
            }
        }
    }

    public class OtpAccess extends AsyncTask<Void, Void, String> {
        String otp;

        public OtpAccess(String otp) {
            this.otp = otp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            uu.progressDialog(activity, R.string.wait);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqParam = "";
                // The body is MobileNo=<stored number>&Otp=<code>, with neither value passed
                // through getEncode.
                reqParam = reqParam + "MobileNo=" + uu.getMOPreference();
                reqParam = reqParam + "&Otp=" + otp;
                res = ServiceHandler.makeServiceCall(URLOTP, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject json = new JSONObject(s);
                JSONArray statusArray = json.optJSONArray("Verify_Account_Otp");
                for (int i = 0; i < statusArray.length(); i++) {
                    if (statusArray.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                        uu.dissmissProgress();
                        uu.ToastMsg("Success.");
                        // User_Profile_Detail is read from the same top-level object as
                        // Verify_Account_Otp. Any entry whose Account_Type is OE, FB or GB,
                        // ignoring case, starts LoginActivity with open=login and finishes the
                        // host. If the array is missing, length throws and the catch shows the
                        // warning after the Success toast.
                        JSONArray array = json.optJSONArray("User_Profile_Detail");
                        for (int j = 0; j < array.length(); j++) {
                            if (array.optJSONObject(j).getString("Account_Type").toString().equalsIgnoreCase("OE")) {
                                Intent i2 = new Intent(act, LoginActivity.class);
                                i2.putExtra("open", "login");
                                startActivity(i2);
                                activity.finish();
                            }
                            if (array.optJSONObject(j).getString("Account_Type").toString().equalsIgnoreCase("FB")) {
                                Intent i2 = new Intent(act, LoginActivity.class);
                                i2.putExtra("open", "login");
                                startActivity(i2);
                                activity.finish();
                            }
                            if (array.optJSONObject(j).getString("Account_Type").toString().equalsIgnoreCase("GB")) {
                                Intent i2 = new Intent(act, LoginActivity.class);
                                i2.putExtra("open", "login");
                                startActivity(i2);
                                activity.finish();
                            }
                        }
                        // Toasted after the profile loop whatever the account types were.
                        uu.ToastMsg("Your number has verified successfully.");
                    }
                    // A Fail status leaves the dialog open so another code can be entered.
                    if (statusArray.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Fail")) {
                        uu.dissmissProgress();
                        uu.ToastMsg("Please Enter Valid OTP.");
                    }
                }
            } catch (Exception e) {
                // Bad JSON, a missing key or a null reply close the progress and show the JSON
                // warning.
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(activity, R.string.json);
            }
        }
    }
}
