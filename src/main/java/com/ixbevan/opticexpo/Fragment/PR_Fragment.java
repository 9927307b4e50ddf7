/*
 * Shows a participation registration form inside the dashboard activity, fills its city spinner
 * from one web service and posts the form to another. onCreate creates the UserUtility that every
 * later step uses. onViewCreated wires the host's toolbar icons, attaches a text watcher to each
 * field and starts the city request when online. Each edit re-runs that field's validator; the
 * register button runs all validators in order, then checks the selected city id before starting
 * the registration task. Both tasks call the network off the main thread, parse JSON in
 * onPostExecute and report failures through UserUtility dialogs and toasts.
 */
package com.ixbevan.opticexpo.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Adapter.AdapterCity;
import com.ixbevan.opticexpo.Bean.Bean_City;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also registered as a GoogleApiClient connection-failure listener, whose callback does nothing.
 */
public class PR_Fragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener  {
    EditText name_part,companyname_part,email_part, mobileno_part,address_part,msg_part;
    Spinner rp_cityId;
    Button part_reg_btn;
    Activity act;
    private String URLL;
    private String URLCITY;
    private String method;
    /**
     * Holds the id read from the chosen spinner row; it stays null until a row is selected, and
     * "0" means the placeholder row.
     */
    String cityid;
    private FloatingActionButton fBack;
    UserUtility uu;

    /**
     * Both endpoint URLs are built once by appending the service names to the UserUtility base
     * URL, and both requests use method POST.
     */
    public PR_Fragment() {
        URLL = uu.URL + "Participation_Register";
        URLCITY=uu.URL+"Select_City_All";
        method = "POST";
    }

    // validating name
    private static boolean isValidName(String name) {
        // Only ASCII letters and spaces pass; e.g. "John Smith" passes, while "O'Neil" or "Optics
        // 2000" fail.
        String namePattern = "^[a-zA-Z ]+$";

        // Null or empty text fails here before the regex runs.
        if (TextUtils.isEmpty(name))
            return false;
        else
            return name.matches(namePattern);

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.act = getActivity();
        // uu must exist before onViewCreated, which uses it for the connectivity check, the city
        // request and every validator message path.
        uu=new UserUtility();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pr_fragment, container,
                false);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views belong to the host activity's layout, not this fragment's, so they are found
        // through getActivity().
        ImageView iv_user = (ImageView) getActivity().findViewById(R.id.db_iv_user);
        iv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iu = new Intent(getActivity(), SU_Activity.class);
                iu.putExtra("task", "update");
                startActivity(iu);
            }
        });
        final TextView tv_title = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tv_title.setText("Participation Registration");

        ImageView iv_logout = (ImageView) getActivity().findViewById(R.id.db_iv_logout);
        iv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping this icon asks whether to download and, on the positive answer,
                // downloads the brochure through the host; act must be a DashBoardActivity or the
                // cast throws.
                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);
                ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DashBoardActivity)act).DownFile(((DashBoardActivity)act).getBrochurefile());
                    }
                });
                ad.setNegativeButton(R.string.negativeButton,null);
                ad.show();


            }
        });

        part_reg_btn=(Button)view.findViewById(R.id.reg_part_btn);
        name_part=(EditText)view.findViewById(R.id.reg_parti_name);
        companyname_part=(EditText)view.findViewById(R.id.reg_parti_comp_name);
        email_part=(EditText)view.findViewById(R.id.reg_parti_email);
        mobileno_part=(EditText)view.findViewById(R.id.reg_parti_phone_no);
        address_part=(EditText)view.findViewById(R.id.reg_parti_address);
        msg_part=(EditText)view.findViewById(R.id.reg_parti_msg);
        rp_cityId=(Spinner)view.findViewById(R.id.reg_parti_city);

        // Each watcher keeps its own field and, after every edit, re-runs only that field's
        // validator, so its error shows and clears while typing.
        name_part.addTextChangedListener(new MyTextWatcher(name_part));
        companyname_part.addTextChangedListener(new MyTextWatcher(companyname_part));
        email_part.addTextChangedListener(new MyTextWatcher(email_part));
        mobileno_part.addTextChangedListener(new MyTextWatcher(mobileno_part));
        address_part.addTextChangedListener(new MyTextWatcher(address_part));
        msg_part.addTextChangedListener(new MyTextWatcher(msg_part));

        fBack=(FloatingActionButton)view.findViewById(R.id.pr_bt_back);

        // Offline, the spinner gets no adapter and cityid stays null, so Validation later asks for
        // a city.
        if(uu.checkConnectivity()) {
            new getCityAccesspart().execute();//task for city spinner
        }else
            uu.showNWError(act, R.string.internet);

        rp_cityId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The id comes from the selected row's sp_id TextView, not from the adapter's
                // list; the placeholder row yields "0".
                cityid = ((TextView) view.findViewById(R.id.sp_id)).getText().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        // register button click
        part_reg_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Validation();
            }
        });

        //Back Button
        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.onBackPressed();
            }
        });
        SetFontText();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void Validation() {
        // The || chain stops at the first failing check, so only that field gets the error and
        // focus; later validators do not run on this click. The city comes last: the placeholder
        // row, or no city list at all, asks the user to select one.
        if (!validateName() || !validateCompName() || !validateAddress() || !validateMessage()
                || !validContactNo() || !validateEmail()) {
            return;
        } else if (cityid == null || cityid.equals("0")) {
            uu.ToastMsg("Please select city.");
        } else {
            // Connectivity is checked again at submit time, since it may have changed after the
            // city list loaded.
            boolean connection = uu.checkConnectivity();
            if (connection) {
                // The task gets the text as typed; the trims inside the validators only affect
                // checking, not what is sent.
                new ParticipationRegAccess(name_part.getText().toString(),
                        companyname_part.getText().toString(),
                        email_part.getText().toString(),
                        mobileno_part.getText().toString(),
                        address_part.getText().toString(),
                        cityid,
                        msg_part.getText().toString()
                ).execute();
            } else {
                uu.showNWError(act, R.string.internet);
            }

        }
    }
    private boolean isValidEmail(String email) {
        String emailPattern1 = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z]+";
        String emailPattern2 = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9-]+\\.+[a-zA-Z]+";

        if ((!TextUtils.isEmpty(email) && email.matches(emailPattern1))
                ||(!TextUtils.isEmpty(email) && email.matches(emailPattern2)))
            return true;
        else
            return false;

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    //*** REGISTRATION ****//
    private class ParticipationRegAccess extends AsyncTask<Void, Void, String> {
        String name_part,address_part,
                msg_part,companyname_part,
                mobileno_part,emailid_part,city_part;
        /**
         * The parameter order differs from the field order; values are stored by name, with
         * cityid_part kept in city_part.
         */
        public ParticipationRegAccess(String name_part,String companyname_part,String emailid_part,
                                      String   mobileno_part,String address_part,String cityid_part,
                                      String msg_part){
            this.name_part=name_part;
            this.address_part=address_part;
            this.msg_part=msg_part;
            this.companyname_part=companyname_part;
            this.mobileno_part=mobileno_part;
            this.emailid_part=emailid_part;
            this.city_part=cityid_part;

        }


        protected void onPreExecute(){
            super.onPreExecute();
            // The dialog opened here is dismissed in every branch of onPostExecute, including its
            // catch.
            uu.progressDialog(act, R.string.wait);
        }

        protected String doInBackground(Void... params) {

            // result stays null if the call throws; onPostExecute then fails to parse it and shows
            // the JSON warning.
            String result = null;
            try {
                // Fields are joined as key=value pairs separated by '&', the typed values
                // URL-encoded. CreateUserId is sent with an empty value.
                String param = "";
                param += "Name=" + ServiceHandler.getEncode(name_part);
                param += "&CompanyName=" + ServiceHandler.getEncode(companyname_part);
                param += "&EmailId=" + ServiceHandler.getEncode(emailid_part);
                param += "&MobileNo=" + ServiceHandler.getEncode(mobileno_part);
                param += "&Address=" + ServiceHandler.getEncode(address_part);
                // The city id is sent without encoding; it is a value taken from the city
                // service's list.
                param += "&CityId=" + city_part;
                param += "&Message=" + ServiceHandler.getEncode(msg_part);
                param += "&CreateUserId=" ;
                result = ServiceHandler.makeServiceCall(URLL, param, method);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Expects an object whose "Participation_Register" array holds entries with a
                // Status string; a missing array gives null, which throws inside this try.
                JSONObject mRoot = new JSONObject(result);
                JSONArray registerArray = mRoot.optJSONArray("Participation_Register");
                for (int i = 0; i < registerArray.length(); i++) {

                    // Status is matched ignoring case: "Success" pops this fragment off the back
                    // stack, clears the form and thanks the user; "Participation Already Exists"
                    // asks for another email; any other value asks the user to correct the fields.
                    if (registerArray.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        uu.dissmissProgress();
                        clearET();
                        uu.ToastMsg("Registration Successfully, Thank You.");
                    } else if(registerArray.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Participation Already Exists")){
                        uu.dissmissProgress();
                        uu.ToastMsg("Participation Already Exists, Please Use Different Email-Id.");
                    }else{
                        uu.dissmissProgress();
                        uu.ToastMsg("Please insert correct field.");
                    }



                }
            }catch(Exception e){
                    e.printStackTrace();
                    uu.dissmissProgress();
                    uu.showWarning(act, R.string.json);
                }
        }
    }//===participation===/

    /**********fonts**********/
    public void SetFontText(){ // for font
        // The font is loaded from the assets folder on each call; the title view lives in the host
        // activity, so it is found through getActivity().
        Typeface typeFace=Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        name_part.setTypeface(typeFace);
        address_part.setTypeface(typeFace);
        companyname_part.setTypeface(typeFace);
        mobileno_part.setTypeface(typeFace);
        email_part.setTypeface(typeFace);
        msg_part.setTypeface(typeFace);
        part_reg_btn.setTypeface(typeFace);
        final TextView tv_title = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tv_title.setTypeface(typeFace);
    }

    /************clears stored user data and returns to login*****/
    public void emptyPref() {
        // Each stored user value is blanked through its setter before the login screen opens and
        // the host activity finishes, so back does not return here.
        uu.setUserBlank();
        uu.setImgBlank();
        uu.setNameBlank();
        uu.setIdBlank();
        uu.setUtiBlank();
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
        getActivity().finish();
    }

    /**** CITY ***/
    private class getCityAccesspart extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                // The city list needs no parameters, so an empty body is posted.
                result = ServiceHandler.makeServiceCall(URLCITY, "", method);
            } catch (Exception e) {
                e.printStackTrace();
                // Dialogs are shown on the UI thread only.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uu.showNWError(act, R.string.network);
                    }
                });
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ArrayList<Bean_City> arrayCity;
            try {
                JSONObject mRoot = new JSONObject(result);
                JSONArray cityArray = mRoot.optJSONArray("CityArray");
                arrayCity = new ArrayList<>();
                // The placeholder sits at index 0 with id "0", which Validation rejects as no city
                // chosen.
                Bean_City br_pass = new Bean_City("0", "SELECT CITY");//for static item
                arrayCity.add(br_pass);

                // Each entry needs CityID and CityName; one missing key aborts the loop, shows the
                // JSON warning and leaves the spinner without an adapter.
                for (int i = 0; i < cityArray.length(); i++) {
                    Bean_City br = new Bean_City();
                    br.setCityId(cityArray.optJSONObject(i).getString("CityID").toString());
                    br.setCityName(cityArray.optJSONObject(i).getString("CityName").toString());
                    arrayCity.add(br);
                }
                AdapterCity adapterCity = new AdapterCity(act, arrayCity);
                rp_cityId.setAdapter(adapterCity);
            } catch (Exception e) {
                e.printStackTrace();
                uu.showWarning(act, R.string.json);
            }

        }

    }//===GETCITYACCESS===///

    // validating string
    private boolean validateName() {
        // Like the validators below, it checks the trimmed text, sets the field's error and focus
        // on failure and clears the error on success; Validation's || chain relies on the boolean
        // result.
        String name_v=name_part.getText().toString().trim();
        if (name_v.isEmpty() ) {
            name_part.setError("Please enter name.");
            requestFocus(name_part);
            return false;
        }else if(!isValidName(name_v)){
            name_part.setError("Please enter valid name.");
            requestFocus(name_part);
            return false;
        }else {
            name_part.setError(null);
        }

        return true;
    }//===validate name()===/

    private boolean validateAddress() {
        String address_v=address_part.getText().toString().trim();
        if (address_v.isEmpty()) {
            address_part.setError("Please enter address.");
            requestFocus(address_part);
            return false;
        } else {
            address_part.setError(null);
        }

        return true;
    }

    private boolean validateMessage() {
        String msg_v=msg_part.getText().toString().trim();
        if (msg_v.isEmpty() ) {
            msg_part.setError("Please enter message.");
            requestFocus(msg_part);
            return false;
        } else {
            msg_part.setError(null);
        }

        return true;
    }

    private boolean validateCompName() {
        String companyname_v=companyname_part.getText().toString().trim();
        // Whitespace-only input is empty after trim, so it gets the "enter" message rather than
        // the "valid" one.
        if (companyname_v.isEmpty() ) {
            companyname_part.setError("Please enter company name.");
            requestFocus(companyname_part);
            return false;
        }else if(!companyname_v.matches(".*[a-zA-Z0-9].*")){ // digits and punctuation may join the letters
            companyname_part.setError("Please enter valid company name.");
            requestFocus(companyname_part);
            return false;
        }else {
            companyname_part.setError(null);
        }

        return true;
    }

    // validating number
    private boolean validContactNo() {
        String mobile_part=mobileno_part.getText().toString().trim();

        if (mobile_part.isEmpty() ) {
            mobileno_part.setError("Please enter number.");
            requestFocus(mobileno_part);
            return false;
        } else if (mobile_part.length() < 10) {
            mobileno_part.setError("Please enter valid number.");
            requestFocus(mobileno_part);
            return false;
        } else {
            mobileno_part.setError(null);
        }
        return true;
    }

    private boolean validateEmail() {
        String email = email_part.getText().toString().trim();

        if (email.isEmpty()) {
            email_part.setError("Please enter email.");
            requestFocus(email_part);
            return false;
        } else if (!isValidEmail(email)) {
            email_part.setError("Please enter valid email.");
            requestFocus(email_part);
            return false;
        } else {
            email_part.setError(null);
        }

        return true;
    }

    private void requestFocus(View view) {
        // Resize mode is set only when the focus moved, so the window resizes for the keyboard and
        // the flagged field can stay in view.
        if (view.requestFocus()) {
            act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // The watched view's id picks the validator; an id not listed here does nothing.
            switch (view.getId()) {

                case R.id.reg_parti_name:
                    validateName();
                    break;
                case R.id.reg_parti_comp_name:
                    validateCompName();
                    break;
                case R.id.reg_parti_email:
                    validateEmail();
                    break;

                case R.id.reg_parti_phone_no:
                    validContactNo();
                    break;
                case R.id.reg_parti_address:
                    validateAddress();
                    break;
                case R.id.reg_parti_msg:
                    validateMessage();
                    break;
            }
        }
    }

    public void clearET(){
        // Setting null text fires each field's watcher, which flags the now-empty field.
        name_part.setText(null);
        address_part.setText(null);
        companyname_part.setText(null);
        mobileno_part.setText(null);
        email_part.setText(null);
        msg_part.setText(null);

        // Errors are cleared after the text, undoing the ones the watchers just set, so the
        // emptied form shows none.
        name_part.setError(null);
        address_part.setError(null);
        msg_part.setError(null);
        companyname_part.setError(null);
        mobileno_part.setError(null);
        email_part.setError(null);

        }

}
