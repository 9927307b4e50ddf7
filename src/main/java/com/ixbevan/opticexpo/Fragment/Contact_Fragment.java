/*
 * Contact screen that shows the company's location on an embedded map and sends a contact form to
 * the web service. When the view is created it wires the host activity's header icons, attaches
 * live validators to the four form fields and, if a connection is available, starts GetLatLong,
 * whose result places a marker through getMapAsync. Submitting runs the validators in order and
 * hands the captured text to ContactIns, which posts it and reports the status with a toast. act
 * and uu are set in onCreate and used by the listeners and both tasks, so onCreate must run before
 * onViewCreated.
 */
package com.ixbevan.opticexpo.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

public class Contact_Fragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    private MapView mapView;
    private GoogleMap googleMap;
    private EditText etName, etEmail, etMsg, etNumber;
    private Button btSubmit;
    /**
     * Floating button that acts as a back button by forwarding to the host activity's
     * onBackPressed.
     */
    private FloatingActionButton iv_FB;

    /**
     * Host activity captured in onCreate; dialogs, the font asset, the soft-input mode and both
     * tasks rely on it.
     */
    private Activity act;

    private UserUtility uu;

    private static boolean isValidEmail(String email) {

        String emailPattern1 = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
        String emailPattern2 = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+\\.+[a-z]+";
        return (!TextUtils.isEmpty(email) && email.matches(emailPattern1))
                || (!TextUtils.isEmpty(email) && email.matches(emailPattern2));
    }

    /**
     * "Anne Marie" passes; "O'Neil" or any name with digits fails.
     */
    private static boolean isValidName(String name) {
        String namePattern = "^[a-zA-Z ]+$"; // Allow only alphabet and space.
        return (!TextUtils.isEmpty(name) && name.matches(namePattern));
    }

    private String URLCONTACT, URLLatLong, method;

    /**
     * Both endpoints are built from the shared base URL, and both requests use POST.
     */
    public Contact_Fragment() {
        // Required empty public constructor
        URLCONTACT = UserUtility.URL + "Contact_Insert";
        URLLatLong=UserUtility.URL+"Get_Company_Info";
        method = "POST";
    }

    /**
     * Lat and Long hold the last non-blank coordinate strings from the service; latitude and
     * longitude are parsed from them only when the map is ready.
     */
    private Double latitude, longitude;
    private String Lat,Long;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        uu = new UserUtility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.contact_fragment, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageView) getActivity().findViewById(R.id.db_iv_user)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iu = new Intent(getActivity(), SU_Activity.class);
                iu.putExtra("task", "update");
                startActivity(iu);
            }
        });

        ((ImageView) getActivity().findViewById(R.id.db_iv_logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon with the logout id asks a confirmation and, on the positive button,
                // downloads the brochure through the host; the cast assumes the host is a
                // DashBoardActivity. The negative button has no listener and only closes the
                // dialog.
                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);
                ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((DashBoardActivity) act).DownFile(((DashBoardActivity) act).getBrochurefile());
                    }
                });
                ad.setNegativeButton(R.string.negativeButton, null);
                ad.show();
            }
        });

        TextView tvTitle = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tvTitle.setText("Contact");

        etName = (EditText) view.findViewById(R.id.ct_et_name);
        etEmail = (EditText) view.findViewById(R.id.ct_et_email);
        etNumber = (EditText) view.findViewById(R.id.ct_et_phone_no);
        etMsg = (EditText) view.findViewById(R.id.ct_et_msg);
        btSubmit = (Button) view.findViewById(R.id.ct_btn_submit);
        mapView = (MapView) view.findViewById(R.id.ct_map);
        // The MapView must get onCreate with the saved state before any map call; pause, resume,
        // destroy and low-memory are forwarded below for the same reason.
        mapView.onCreate(savedInstanceState);
        etName.addTextChangedListener(new MyTextWatcher(etName));
        etEmail.addTextChangedListener(new MyTextWatcher(etEmail));
        etNumber.addTextChangedListener(new MyTextWatcher(etNumber));
        etMsg.addTextChangedListener(new MyTextWatcher(etMsg));
        iv_FB = (FloatingActionButton) view.findViewById(R.id.ct_bt_back);
        // Initializes the maps library so BitmapDescriptorFactory can build the marker icon later.
        MapsInitializer.initialize(this.getActivity());
        SetFontText();
        // Without a connection no coordinates are fetched and the map stays without a marker.
        if (UserUtility.checkConnectivity()) {
            new GetLatLong().execute();
        } else {
            uu.showNWError(act, R.string.network);
        }
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The && chain stops at the first failing field, so only that field gets an error
                // and focus: an empty name and a bad email show only the name error.
                if (validateName() &&
                        validateEmail() &&
                        validContactNo() &&
                        validateMessage()) {
                    new ContactIns(etName.getText().toString(),
                            etEmail.getText().toString(),
                            etNumber.getText().toString(),
                            etMsg.getText().toString()).execute();
                    // Clearing the fields fires the text watchers, which run the validators and
                    // mark each empty field as an error; the setError(null) calls after the clears
                    // remove those marks, so this order has to stay. The values were already
                    // copied into ContactIns above.
                    etName.setText(null);
                    etEmail.setText(null);
                    etNumber.setText(null);
                    etMsg.setText(null);
                    etName.setError(null);
                    etEmail.setError(null);
                    etNumber.setError(null);
                    etMsg.setError(null);
                }
            }
        });

        iv_FB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.onBackPressed();
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        googleMap = null;
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Fetches the company info with an empty parameter string; if the call throws, res stays null
     * and the parse in onPostExecute fails into the JSON warning.
     */
    public class GetLatLong extends AsyncTask<Void, Void, String> {
        String res = null;

        @Override
        protected String doInBackground(Void... voids) {
            try {
                res = ServiceHandler.makeServiceCall(URLLatLong, "", method);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                JSONObject jsonObject = new JSONObject(s);
                // optJSONArray gives null when the key is missing, so the length call below throws
                // and ends in the same warning.
                JSONArray jsonArray = jsonObject.optJSONArray("Company_Info_Array");

                // For each row a non-blank Latitude or Longitude replaces the stored string, so a
                // blank value keeps the previous row's, and each row makes its own getMapAsync
                // request. getString throws when a key is absent, which abandons the loop.
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (!jsonArray.optJSONObject(i).getString("Latitude").toString().equalsIgnoreCase("")) {
                        Lat = jsonArray.optJSONObject(i).getString("Latitude").toString();

                    }

                    if (!jsonArray.optJSONObject(i).getString("Longitude").toString().equalsIgnoreCase("")) {
                        Long = jsonArray.optJSONObject(i).getString("Longitude").toString();

                    }
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            if (googleMap != null) {
                                // Without a location permission only the user's own location is
                                // left off; the marker and the camera move need none.
                                boolean located = ActivityCompat.checkSelfPermission(act, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(act, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                                if (located) {
                                    googleMap.setMyLocationEnabled(true);
                                }
                                // Blank or non-numeric coordinates leave the map without a
                                // marker.
                                try {
                                    latitude = Double.valueOf(Lat);
                                    longitude = Double.valueOf(Long);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                // Turns on all gestures; rotate and zoom are set again explicitly.
                                googleMap.getUiSettings().setAllGesturesEnabled(true);
                                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                                googleMap.getUiSettings().setZoomGesturesEnabled(true);

                                LatLng latLng = new LatLng(latitude, longitude);

                                MarkerOptions options = new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                                        .position(latLng)
                                        .title("Gujarat University Exhibition Hall");

                                googleMap.addMarker(options);
                                if (located) {
                                    googleMap.setMyLocationEnabled(true);
                                }
                                // Centers the camera on the marker at zoom level 7 without
                                // animation.
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 7);
                                googleMap.moveCamera(cameraUpdate);
                            }
                            // A null map is only reported with a toast.
                            if (googleMap == null) {
                                uu.ToastMsg("Sorry! unable to create maps");
                            }
                        }
                    });

                }

            } catch (Exception e) {
                e.printStackTrace();
                uu.showWarning(act, R.string.json);
            }
        }
    }

    /**
     * Loads Railway.otf from the assets and applies it to the four fields, the submit button and
     * the host activity's title view.
     */
    public void SetFontText() {
        Typeface Rail = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        etName.setTypeface(Rail);
        etEmail.setTypeface(Rail);
        etNumber.setTypeface(Rail);
        etMsg.setTypeface(Rail);
        btSubmit.setTypeface(Rail);
        TextView tvTitle = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tvTitle.setTypeface(Rail);
    }

    /**
     * Clears the user, image, name, id and the value set by setUtiBlank, opens LoginActivity and
     * finishes the host, so the user must sign in again.
     */
    public void emptyPref() {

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
     * Trims before checking, so "  Ann " passes as "Ann"; on failure the field gets an error and
     * focus and false is returned.
     */
    private boolean validateName() {
        boolean flag = false;
        String name = etName.getText().toString().trim();
        if (name.isEmpty()) {
            etName.setError("Please enter name.");
            requestFocus(etName);
        } else {
            if (!isValidName(name)) {
                etName.setError("Please enter valid name.");
                requestFocus(etName);
            } else {
                etName.setError(null);
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Only emptiness is checked; any non-blank text is a valid message.
     */
    private boolean validateMessage() {
        boolean flag = false;
        String msg = etMsg.getText().toString().trim();
        if (msg.isEmpty()) {
            etMsg.setError("Please enter message.");
            requestFocus(etMsg);
        } else {
            etMsg.setError(null);
            flag = true;
        }
        return flag;
    }

    /**
     * Only length is checked after trimming: "98765 4321" has ten characters and passes, while
     * "123456789" fails.
     */
    private boolean validContactNo() {
        boolean flag = false;
        String Number = etNumber.getText().toString().trim();
        if (Number.isEmpty()) {
            etNumber.setError("Please enter number.");
            requestFocus(etNumber);
        } else if (Number.length() < 10) {
            etNumber.setError("Please enter valid number.");
            requestFocus(etNumber);
        } else {
            etNumber.setError(null);
            flag = true;
        }

        return flag;
    }

    private boolean validateEmail() {
        boolean flag = false;
        String email = etEmail.getText().toString().trim();
        if (email.isEmpty()) {
            etEmail.setError("Please enter email.");
            requestFocus(etEmail);
        } else {

            if (!isValidEmail(email)) {
                etEmail.setError("Please enter valid email.");
                requestFocus(etEmail);
            } else {
                etEmail.setError(null);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * When the view takes focus, the window is set to resize for the soft keyboard so the field
     * with the error stays visible.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            act.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Validates a field again after every edit, choosing the validator by the view id, so errors
     * appear and disappear as the user types.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.ct_et_name:
                    validateName();
                    break;
                case R.id.ct_et_phone_no:
                    validContactNo();
                    break;
                case R.id.ct_et_email:
                    validateEmail();
                    break;
                case R.id.ct_et_msg:
                    validateMessage();
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Posts the contact form; the four values are copied at click time, so later edits to the
     * fields do not change what is sent.
     */
    public class ContactIns extends AsyncTask<Void, Void, String> {

        String name, email, number, message;

        public ContactIns(String name, String email, String number, String message) {
            this.name = name;
            this.email = email;
            this.number = number;
            this.message = message;
        }

        String res = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Shows the progress dialog before the request; if showing it throws, the dialog
                // is dismissed and a network error is shown, but the task still runs.
                uu.progressDialog(act, R.string.wait);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showNWError(act, R.string.network);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {


            try {
                // Builds a form-encoded body with UTF-8 percent-encoding; a name "Ann Lee" is sent
                // as "Name=Ann+Lee".
                String param = "";
                param += "Name=" + URLEncoder.encode(name, "UTF-8");
                param += "&Email=" + URLEncoder.encode(email, "UTF-8");
                param += "&MobileNo=" + URLEncoder.encode(number, "UTF-8");
                param += "&Message=" + URLEncoder.encode(message, "UTF-8");

                res = ServiceHandler.makeServiceCall(URLCONTACT, param, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.optJSONArray("Contact_Insert");

                for (int i = 0; i < jsonArray.length(); i++) {

                    // The status is compared ignoring case, so "SUCCESS" also counts; every row
                    // shows its own toast and closes the dialog.
                    if (jsonArray.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                        uu.dissmissProgress();
                        uu.ToastMsg("We Will Contact You Soon");
                    } else {
                        uu.dissmissProgress();
                        uu.ToastMsg("Due To Some Technical Error, Please Try Again.");
                    }
                    uu.dissmissProgress();
                }
                // An empty array runs no row, so the dialog is closed here too.
                uu.dissmissProgress();
            } catch (Exception e) {
                // A null result, an unparsable body, a missing array or a missing Status key all
                // end here: the dialog is closed and the JSON warning is shown.
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.json);
            }

        }
    }

}
