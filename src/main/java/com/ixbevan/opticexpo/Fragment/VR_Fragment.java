/*
 * Shows a visitor registration form inside the dashboard activity, checks each field as it is
 * typed and again on submit, and posts it to the Visitor_Register service. When the view is
 * created it wires the host's toolbar icons, starts a background fetch of all cities, and clears
 * the form. The city fetch fills the spinner behind a placeholder row. The spinner's listener
 * keeps the chosen city id in cityid_vis, which Validation reads before it starts
 * VisitorRegAccess. VisitorRegAccess takes the field text when it is built and, on a Success
 * status, swaps in AE_Fragment.
 */
package com.ixbevan.opticexpo.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VR_Fragment extends Fragment {
    String open;
    Spinner city_vis;
    private String URLL,URLCITY;
    private String method;
    EditText mobileno_vis,email_vis,name_vis,address_vis,area_vis,companyname_vis;
    Button visitor_reg_btn;
    /**
     * Holds the selected spinner item id as text. It stays null until the spinner reports a
     * selection, and "0" means the placeholder row.
     */
    String cityid_vis;
    UserUtility uu;
    /**
     * Cached in onCreate so that task callbacks, dialogs and requestFocus can reach the host
     * activity. It is null before onCreate runs.
     */
    Activity act;
    FragmentTransaction ft;
    private FloatingActionButton fBack;

    /**
     * Both constructors build the same two endpoints, registration and city list, from
     * UserUtility.URL. They also set POST as the method that both tasks pass to ServiceHandler.
     */
    public VR_Fragment() {
        URLL = UserUtility.URL+"Visitor_Register";
        URLCITY = UserUtility.URL+"Select_City_All";
        method ="POST";
    }

    /**
     * A fragment recreated by the system goes through the no-argument constructor, so open is set
     * only when this constructor is called directly.
     */
    @SuppressLint("ValidFragment")
    public VR_Fragment(String open) {
        URLL = UserUtility.URL+"Visitor_Register";
        URLCITY = UserUtility.URL+"Select_City_All";
        method ="POST";
        this.open=open;
    }

    /**
     * Accepts one or more ASCII letters or spaces and nothing else; null and empty fail. "Ann Lee"
     * passes, while "O'Neil" and "Shop 24" fail.
     */
    private static boolean isValidName(String name) {
        String namePattern = "^[a-zA-Z ]+$";
        return (!TextUtils.isEmpty(name) && name.matches(namePattern));
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        uu = new UserUtility();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =inflater.inflate(R.layout.vr_fragment,container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The user icon, title and brochure icon belong to the host activity's layout, not this
        // fragment's. They are looked up through getActivity() and wired again each time this view
        // is created.
        ImageView linkimg = (ImageView) getActivity().findViewById(R.id.db_iv_user);
        linkimg.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                Intent iu = new Intent(getActivity(),SU_Activity.class);
                iu.putExtra("task","update");
                startActivity(iu);
            }

        });


        TextView tvHeader = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tvHeader.setText("Visitor");

        ImageView brochure = (ImageView) getActivity().findViewById(R.id.db_iv_logout);
        brochure.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);

                // The download runs only after the user confirms. The cast requires the host to be
                // DashBoardActivity, which also supplies the file that is passed to DownFile.
                ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DashBoardActivity) act).DownFile(((DashBoardActivity)act).getBrochurefile());
                    }
                });
                ad.setNegativeButton(R.string.negativeButton, null);
                ad.show();
            }
        });


        name_vis = (EditText) view.findViewById(R.id.reg_vis_name);
        address_vis = (EditText) view.findViewById(R.id.reg_vis_address);
        area_vis = (EditText) view.findViewById(R.id.reg_vis_area);
        city_vis = (Spinner) view.findViewById(R.id.reg_vis_city);
        companyname_vis = (EditText) view.findViewById(R.id.reg_vis_comp_name);
        mobileno_vis = (EditText) view.findViewById(R.id.reg_vis_phone_no);
        email_vis = (EditText) view.findViewById(R.id.reg_vis_email);
        visitor_reg_btn = (Button) view.findViewById(R.id.reg_vis_btn);
        // Each watcher reruns its field's validator after every edit, so errors appear and clear
        // while the user types rather than only on submit.
        name_vis.addTextChangedListener(new MyTextWatcher(name_vis));
        companyname_vis.addTextChangedListener(new MyTextWatcher(companyname_vis));
        email_vis.addTextChangedListener(new MyTextWatcher(email_vis));
        mobileno_vis.addTextChangedListener(new MyTextWatcher(mobileno_vis));
        address_vis.addTextChangedListener(new MyTextWatcher(address_vis));
        area_vis.addTextChangedListener(new MyTextWatcher(area_vis));
        fBack = (FloatingActionButton) view.findViewById(R.id.vr_bt_back);
        // Without a connection the city list is never fetched, so the spinner has no items and
        // Validation keeps asking for a city.
        if (UserUtility.checkConnectivity()) {
            new getCityAccessVistor().execute();
        } else {
            uu.showNWError(act, R.string.internet);
        }

        SetFontText();
        // clearET is called after the watchers are attached and still leaves the form blank with
        // no errors showing.
        clearET();

        city_vis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from the adapter item, the same as the row's sp_id text, since the
                // row view can be null before the spinner is laid out. The placeholder row gives "0".
                cityid_vis = String.valueOf(id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Submission goes through Validation, which starts the request only when every check
        // passes.
        visitor_reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Validation();

            }
        });

        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.onBackPressed();
            }
        });

    }

    /**
     * The checks stop at the first failing field, so one tap shows one error and moves focus
     * there. The branches are empty because each validator sets its own error. The city comes
     * last: the placeholder row, or no city list at all, asks the user to select one.
     */
    private void Validation() {
        if (!validateName()) {


        }else if (!validateAddress()) {


        }else if (!validateArea()) {


        }else if (!validateCompName()) {


        }else if (!validContactNo()) {


        }else if (!validateEmail()) {

        }else if (cityid_vis == null || cityid_vis.equals("0")) {
            uu.ToastMsg("Please select city.");
        }else{



            // Connectivity is checked again because it can change between opening the form and
            // pressing the button.
            if (UserUtility.checkConnectivity()) {
                // Field text is read here, on the UI thread, and handed to the task, because
                // doInBackground runs on a worker thread. The raw text is sent, without the
                // trimming that the validators apply.
                new VisitorRegAccess(name_vis.getText().toString(),address_vis.getText().toString(),area_vis.getText().toString(),cityid_vis,companyname_vis.getText().toString(),mobileno_vis.getText().toString(),email_vis.getText().toString()).execute();
            } else {
                uu.showNWError(act, R.string.internet);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    private boolean isValidEmail(String email) {

        String emailPattern1 = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z]+";
        String emailPattern2 = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9-]+\\.+[a-zA-Z]+";


        return (!TextUtils.isEmpty(email) && email.matches(emailPattern1)) || (!TextUtils.isEmpty(email) && email.matches(emailPattern2));
    }
    /**
     * Loads the Railway.otf asset on each call and applies it to the six inputs, the button and
     * the host's title. It must run after onViewCreated has found the views, or the fields are
     * still null.
     */
    public void SetFontText(){
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(),"Railway.otf");
        name_vis.setTypeface(typeFace);
        address_vis.setTypeface(typeFace);
        area_vis.setTypeface(typeFace);
        companyname_vis.setTypeface(typeFace);
        mobileno_vis.setTypeface(typeFace);
        email_vis.setTypeface(typeFace);
        visitor_reg_btn.setTypeface(typeFace);

        TextView tvHeader = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tvHeader.setTypeface(typeFace);


    }

    /**
     * Blanks the stored user, image, name and id values, and the one cleared by setUtiBlank,
     * through UserUtility. It then opens LoginActivity and finishes the host activity.
     */
    public void emptyPref(){
        UserUtility.setUserBlank();
        UserUtility.setImgBlank();
        UserUtility.setNameBlank();
        UserUtility.setIdBlank();
        UserUtility.setUtiBlank();
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
        getActivity().finish();
    }

    /**
     * Fetches every city with an empty POST body. On any exception the result stays null, which
     * the parse in onPostExecute then rejects.
     */
    private class getCityAccessVistor extends AsyncTask<Void,Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String res=null;
            String reqParam = "";
            try {
                res = ServiceHandler.makeServiceCall(URLCITY, reqParam, method);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return res;
        }
        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            try {

                ArrayList<Bean_City> arrayList = new ArrayList<Bean_City>();
                // A null reply or one that is not JSON throws here. A missing CityArray makes
                // optJSONArray return null, and the loop's length() call then throws. In either
                // case the catch shows a warning and the spinner gets no new adapter.
                JSONObject json = new JSONObject(res);
                JSONArray jArray = json.optJSONArray("CityArray");
                // The placeholder goes first with id "0", so the spinner opens on it and
                // Validation rejects it until a real city is picked.
                arrayList.add(new Bean_City("0", "SELECT CITY"));

                for(int i=0; i<jArray.length(); i++){
                    Bean_City br = new Bean_City();
                    // getString throws when CityID or CityName is absent, so a single incomplete
                    // entry drops the whole list.
                    br.setCityId(jArray.optJSONObject(i).getString("CityID").toString());
                    br.setCityName(jArray.optJSONObject(i).getString("CityName").toString());
                    arrayList.add(br);
                }
                city_vis.setAdapter(new AdapterCity(act,arrayList));

            } catch (Exception ex) {
                ex.printStackTrace();
                uu.showWarning(act, R.string.json);
            }
        }
    }
    /**
     * Holds a snapshot of the form values taken on the UI thread, so the background request never
     * reads the views.
     */
    private class VisitorRegAccess extends AsyncTask<Void,Void, String> {
        String name_vistor,address_vistor,area_vistor,city_vistor,companyname_vistor,mobileno_vistor,emailid_vistor;

        public VisitorRegAccess(String name, String address, String area, String city, String companyname, String mobileno, String emailid) {
            this.name_vistor = name;
            this.address_vistor = address;
            this.area_vistor = area;
            this.city_vistor = city;
            this.companyname_vistor = companyname;
            this.mobileno_vistor = mobileno;
            this.emailid_vistor = emailid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opened here is closed by onPostExecute in each status branch and
            // in its catch.
            uu.progressDialog(act, R.string.wait);
        }

        @Override
        protected String doInBackground(Void... params) {
            String res=null;

            try {
                String reqParam = "";
             // The field names and their order form the body Visitor_Register reads. Typed values
             // are URL-encoded.
             reqParam = reqParam + "Name="+ ServiceHandler.getEncode(name_vistor);
             reqParam = reqParam +  "&"+"Address="+ServiceHandler.getEncode(address_vistor);
             reqParam = reqParam +  "&"+"Area="+ServiceHandler.getEncode(area_vistor);
             // CityId goes in unencoded. It is a long turned into text by String.valueOf, so it
             // holds only digits and at most a minus sign.
             reqParam = reqParam +  "&"+"CityId="+city_vistor;
             reqParam = reqParam +  "&"+"CompanyName="+ServiceHandler.getEncode(companyname_vistor);
             reqParam = reqParam +  "&"+"MobileNo="+ServiceHandler.getEncode(mobileno_vistor);
             reqParam = reqParam +  "&"+"EmailId="+ServiceHandler.getEncode(emailid_vistor);
             reqParam = reqParam + "&"+"LoginUserId="+UserUtility.getIdPreference();

                res = ServiceHandler.makeServiceCall(URLL, reqParam, method);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return res;
        }
        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            try {

                JSONObject json = new JSONObject(res);
                // Each element of the reply array is handled by its Status, matched ignoring case.
                // For example, {"Visitor_Register":[{"Status":"User Already Exists"}]} closes the
                // dialog and shows the duplicate-email toast. Any status other than the two known
                // ones shows the generic field message.
                JSONArray jArray = json.optJSONArray("Visitor_Register");

                for(int i=0; i<jArray.length(); i++){
                    if(jArray.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")){

                        // On Success, AE_Fragment replaces whatever is in R.id.container, and the
                        // back stack entry named About lets the back button return to this form.
                        ft = getActivity().getSupportFragmentManager().beginTransaction();
                        AE_Fragment aeFragment = new AE_Fragment();
                        ft.replace(R.id.container,aeFragment);
                        ft.addToBackStack("About");
                        ft.commit();

                        clearET();
                        uu.dissmissProgress();
                        uu.ToastMsg("Registration Successfully.");

                    }else if(jArray.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("User Already Exists")){
                        uu.dissmissProgress();
                        uu.ToastMsg("Visitor Email-Id already Exists, please use different Email-Id.");
                    }else{
                        uu.dissmissProgress();
                        uu.ToastMsg("Please insert correct field.");
                    }
                }


            } catch (Exception ex) {
                ex.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.data);
            }
        }
    }

    /**
     * Area and address only need some text. Trimming means a field that holds only spaces counts
     * as empty.
     */
    private boolean validateArea() {
        boolean valid;
        String area = area_vis.getText().toString().trim();

        if (area.isEmpty()) {
            area_vis.setError("Please enter area.");
            valid = false;
            requestFocus(area_vis);
        } else {
            valid = true;
            area_vis.setError(null);
        }
        return valid;
    }

    private boolean validateAddress() {
        boolean valid;
        String address = address_vis.getText().toString().trim();

        if (address.isEmpty()) {
            address_vis.setError("Please enter address.");
            valid = false;
            requestFocus(address_vis);
        } else {
            valid = true;
            address_vis.setError(null);
        }
        return valid;
    }

    /**
     * Empty and invalid input get separate messages. The trimmed text goes to isValidName, so
     * outer spaces are ignored while inner ones are allowed.
     */
    private boolean validateName() {
        boolean valid;
        String name = name_vis.getText().toString().trim();

        if (name.isEmpty()) {
            name_vis.setError("Please enter name.");
            valid = false;
            requestFocus(name_vis);
        }else if (!isValidName(name)) {
            name_vis.setError("Please enter valid name.");
            valid = false;
            requestFocus(name_vis);
        }else {
            valid = true;
            name_vis.setError(null);
        }
        return valid;
    }

    /**
     * Any single letter or digit makes the name valid, so "A&B Co." passes and "&-" fails.
     */
    private boolean validateCompName() {
        boolean valid;
        String companyname = companyname_vis.getText().toString().trim();

        if (companyname.isEmpty()) {
            companyname_vis.setError("Please enter company name.");
            valid = false;
            requestFocus(companyname_vis);
        }else if (!companyname.matches(".*[a-zA-Z0-9].*")) { // digits and punctuation may join the letters
            companyname_vis.setError("Please enter valid company name.");
            valid = false;
            requestFocus(companyname_vis);
        }else {
            valid = true;
            companyname_vis.setError(null);
        }
        return valid;
    }

    /**
     * Only the trimmed length is checked. "98765 43210" is 11 characters and passes, "12345"
     * fails, and letters are not rejected here.
     */
    private boolean validContactNo() {
        boolean valid;
        String mobileno = mobileno_vis.getText().toString().trim();

        if (mobileno.isEmpty()) {
            mobileno_vis.setError("Please enter number.");
            valid = false;
            requestFocus(mobileno_vis);
        }else if(mobileno.length()<10){
            mobileno_vis.setError("Please enter valid number.");
            valid = false;
            requestFocus(mobileno_vis);

        }else {
            valid = true;
            mobileno_vis.setError(null);
        }
        return valid;
    }


    /**
     * Same shape as validateName, with isValidEmail judging the trimmed text.
     */
    private boolean validateEmail() {
        boolean valid;
        String email = email_vis.getText().toString().trim();

        if (email.isEmpty()) {
            email_vis.setError("Please enter email.");
            valid = false;
            requestFocus(email_vis);
        }else if (!isValidEmail(email)) {
            email_vis.setError("Please enter valid email.");
            valid = false;
            requestFocus(email_vis);
        }else {
            valid = true;
            email_vis.setError(null);
        }
        return valid;
    }

    /**
     * The window mode changes only if the view accepts focus. It is then set to resize for the
     * soft keyboard.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * One watcher class serves all six inputs, and the view it was built with selects which
     * validator runs. Each pass can set an error and move focus to that field.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {

            switch (view.getId()) {

                case R.id.reg_vis_name:
                    validateName();
                    break;

                case R.id.reg_vis_address:
                    validateAddress();
                    break;

                case R.id.reg_vis_area:
                    validateArea();
                    break;

                case R.id.reg_vis_comp_name:
                    validateCompName();
                    break;

                case R.id.reg_vis_phone_no:
                    validContactNo();
                    break;

                case R.id.reg_vis_email:
                    validateEmail();
                    break;
            }
        }
    }
    /**
     * Resets the inputs and puts the spinner back on position 0, which is the placeholder once the
     * city list is loaded. Each setText fires that field's watcher, which marks the field empty.
     * The setError(null) calls therefore have to come after the text is cleared.
     */
    public void clearET(){
        name_vis.setText("");
        address_vis.setText("");
        area_vis.setText("");
        city_vis.setSelection(0);
        companyname_vis.setText("");
        mobileno_vis.setText("");
        email_vis.setText("");

        name_vis.setError(null);
        address_vis.setError(null);
        area_vis.setError(null);
        companyname_vis.setError(null);
        mobileno_vis.setError(null);
        email_vis.setError(null);
    }

}
