/*
 * Shows a dialog with old, new and confirm password fields and sends a password change to the
 * server. A shared text watcher checks each field as the user types. The reset button runs the
 * same checks in order, stopping at the first failure, and then checks connectivity. When all
 * pass, an AsyncTask shows a progress dialog, posts the user id and both passwords off the UI
 * thread, then reads the JSON reply on the UI thread to toast the server's message and, on
 * success, close the dialog. The checks use the views bound in onCreateView, so that call must
 * come first.
 */
package com.ixbevan.opticexpo.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeDialog extends DialogFragment {
    /**
     * Host activity used for keyboard handling and for the progress and warning dialogs.
     */
    Activity act;
    UserUtility uu;
    EditText etOld, etNew, etNewC;
    TextInputLayout ilOld, ilNew, ilNewC;
    Button btnReset;

    /**
     * Endpoint is the shared base URL with the action name appended; it is sent with the method
     * field below.
     */
    private String URLFP = UserUtility.URL + "Change_Password";
    private String method = "POST";

    public ChangeDialog() {

    }

    /**
     * The framework recreates fragments through the no-arg constructor, so onCreateView sets act
     * from the host activity.
     */
    @SuppressLint("ValidFragment")
    public ChangeDialog(Activity act) {
        this.act = act;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.change_psw_design, container);
        // A new utility is made for each view, so the tasks below use the one from the latest
        // onCreateView.
        uu = new UserUtility();
        act = getActivity();

        // requestFeature has to run before the dialog's content is set, which is why it sits here
        // ahead of returning the view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        ilOld = (TextInputLayout) rootView.findViewById(R.id.cp_il_oldpsw);
        ilNew = (TextInputLayout) rootView.findViewById(R.id.cp_il_newpsw);
        ilNewC = (TextInputLayout) rootView.findViewById(R.id.cp_il_cnfpsw);
        etOld = (EditText) rootView.findViewById(R.id.cp_et_oldpsw);
        etNew = (EditText) rootView.findViewById(R.id.cp_et_newpsw);
        etNewC = (EditText) rootView.findViewById(R.id.cp_et_cnfpsw);
        btnReset = (Button) rootView.findViewById(R.id.cp_bt_reset);

        // Each watcher holds its own field, so one class can send afterTextChanged to the matching
        // blank check.
        etOld.addTextChangedListener(new MyTextWatcher(etOld));
        etNew.addTextChangedListener(new MyTextWatcher(etNew));
        etNewC.addTextChangedListener(new MyTextWatcher(etNewC));

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty branches only end the chain; each check shows its own error and
                // focuses its field. For example, an empty old password stops at the first check,
                // so the match check never runs.
                if (!validatePswOld()) {
                } else if (!validatePswNew()) {
                } else if (!validatePswNewC()) {
                } else if (!validateNCPsw()) {
                } else if (!uu.checkConnectivity()) {
                    uu.showNWError(act, R.string.internet);
                } else {
                    // The confirm field is sent as the new password. It matches the new field as
                    // typed, and both values are sent untrimmed.
                    new ChangePass(etOld.getText().toString(), etNewC.getText().toString()).execute();
                }
            }
        });

        return rootView;
    }

    /**
     * Compares the text as typed, so "abc " and "abc" differ. The error goes on the confirm
     * field.
     */
    private boolean validateNCPsw() {
        // Reached from the click handler only after both new fields have passed the blank checks.
        boolean valid = false;
        if (!etNewC.getText().toString().equals(etNew.getText().toString())) {
            ilNewC.setError("New Password and Confirm password both are different.");
            requestFocus(etNewC);
        } else {
            ilNewC.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    private boolean validatePswOld() {
        boolean valid = false;
        // Whitespace-only input counts as empty here, though the text is later sent without
        // trimming.
        if (etOld.getText().toString().trim().isEmpty()) {
            ilOld.setError("Please enter password.");
            requestFocus(etOld);
        } else {
            ilOld.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    private boolean validatePswNew() {
        boolean valid = false;
        if (etNew.getText().toString().trim().isEmpty()) {
            ilNew.setError("Please enter password.");
            requestFocus(etNew);
        } else {
            ilNew.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    private boolean validatePswNewC() {
        boolean valid = false;
        if (etNewC.getText().toString().trim().isEmpty()) {
            ilNewC.setError("Please enter password.");
            requestFocus(etNewC);
        } else {
            ilNewC.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Only the blank check runs while typing; the new/confirm match is checked only on the
         * reset click.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.cp_et_oldpsw:
                    validatePswOld();
                    break;
                case R.id.cp_et_newpsw:
                    validatePswNew();
                    break;
                case R.id.cp_et_cnfpsw:
                    validatePswNewC();
                    break;
            }
        }
    }

    /**
     * When the field takes focus, the host window's keyboard is set to stay visible; if
     * requestFocus returns false, nothing changes.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public class ChangePass extends AsyncTask<Void, Void, String> {
        String oldPsw, newPsw;

        public ChangePass(String oldPsw, String newPsw) {
            this.oldPsw = oldPsw;
            this.newPsw = newPsw;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. If showing progress throws, the catch
            // closes it and shows the JSON warning, but the background call still goes ahead.
            super.onPreExecute();
            try {
                uu.progressDialog(act, R.string.wait);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.json);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays null if building or sending the request throws; parsing null in onPostExecute
            // then throws into its catch.
            String res = null;
            try {
                String reqParam = "";
                // The body is joined as key=value pairs with '&', the passwords URL-encoded, e.g.
                // UserId=7&OldPassword=a&NewPassword=b.
                reqParam = reqParam + "UserId=" + uu.getIdPreference();
                // Only the passwords pass through getEncode; the user id is appended as stored.
                reqParam = reqParam + "&OldPassword=" + ServiceHandler.getEncode(oldPsw);
                reqParam = reqParam + "&NewPassword=" + ServiceHandler.getEncode(newPsw);

                // The reply string is passed on to onPostExecute on the UI thread.
                res = ServiceHandler.makeServiceCall(URLFP, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The reply is expected to be an object holding a Change_Password array of entries
                // with Status and Change_Password_Status. If the array is missing, optJSONArray
                // gives null and the length call throws into the catch.
                JSONObject json = new JSONObject(s);
                JSONArray statusArray = json.optJSONArray("Change_Password");
                for (int i = 0; i < statusArray.length(); i++) {
                    // On Success the progress is closed, but the toast and dismissal happen only
                    // when the message equals "Password Updated Successfully.", ignoring case.
                    if (statusArray.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                        uu.dissmissProgress();
                        if (statusArray.optJSONObject(i).getString("Change_Password_Status").toString().equalsIgnoreCase("Password Updated Successfully.")) {
                            uu.ToastMsg(statusArray.optJSONObject(i).getString("Change_Password_Status").toString());
                            getDialog().dismiss();
                        }
                    }
                    // On Fail the progress is closed, and only the two known messages are toasted;
                    // the dialog stays open for another try.
                    if (statusArray.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Fail")) {
                        uu.dissmissProgress();
                        if (statusArray.optJSONObject(i).getString("Change_Password_Status").toString().equalsIgnoreCase("Incorrect Current Password.")) {
                            uu.ToastMsg(statusArray.optJSONObject(i).getString("Change_Password_Status").toString());
                        }
                        if (statusArray.optJSONObject(i).getString("Change_Password_Status").toString().equalsIgnoreCase("Unable To Change Password.")) {
                            uu.ToastMsg(statusArray.optJSONObject(i).getString("Change_Password_Status").toString());
                        }
                    }
                }
            } catch (Exception e) {
                // A null reply, a missing key or bad JSON all end here, with the progress closed
                // and the JSON warning shown.
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.json);
            }
        }
    }
}
