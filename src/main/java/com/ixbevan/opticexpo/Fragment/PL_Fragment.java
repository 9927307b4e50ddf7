/*
 * Shows a searchable list of exhibition participants fetched from a web service and lets the user
 * contact a participant or request an appointment with one. When the view is created, getMemAccess
 * posts to the participation endpoint, parses the JSON into Bean_Participation items and installs
 * an AdapterParticipation on the RecyclerView, whose filter the search box then drives. Tapping a
 * row opens a popup filled from that row's text views; its buttons start getConAccess or open an
 * appointment dialog whose spinners write the shared date and time fields through MyItemSelector
 * before getAppAccess sends them. The fragment also wires the host activity's header icons and
 * title, so it expects to sit inside DashBoardActivity.
 */
package com.ixbevan.opticexpo.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Adapter.AdapterParticipation;
import com.ixbevan.opticexpo.Bean.Bean_Participation;
import com.ixbevan.opticexpo.Listener.RecyclerItemClickListener;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The date and time fields are shared between the appointment dialog's spinner listeners and its
 * positive button, and adl stays null until the first non-empty fetch succeeds.
 */
public class PL_Fragment extends Fragment {
    Activity act;
    RecyclerView lvPartici;
    AdapterParticipation adl;
    UserUtility uu;
    EditText etSearch;
    Dialog dd;
    /**
     * Written only by MyItemSelector as spinner items are chosen and read when the appointment
     * dialog is confirmed; timeA holds the AM/PM spinner's text.
     */
    String date, timeH, timeM, timeA;
    /**
     * URLL returns the participant list, while URL takes both contact and appointment inquiries,
     * told apart by the InquiryType parameter.
     */
    private String URLL = UserUtility.URL + "Get_All_Participation_User";
    private String URL = UserUtility.URL + "User_Inquiry_Send";
    private String method = "POST";
    private FloatingActionButton fBack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the AsyncTasks, dialogs and item listener can reach the activity.
        act = getActivity();
        uu = new UserUtility();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootview = inflater.inflate(R.layout.pl_fragment, container, false);


        return rootview;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        ((ImageView) getActivity().findViewById(R.id.db_iv_user)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iu = new Intent(getActivity(), SU_Activity.class);
                iu.putExtra("task", "update");
                startActivity(iu);
            }
        });
        ((ImageView) getActivity().findViewById(R.id.db_iv_logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button casts act to DashBoardActivity and asks it to download the
                // file returned by getBrochurefile, so the cast fails under any other host.
                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);
                ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ((DashBoardActivity) act).DownFile(((DashBoardActivity) act).getBrochurefile());

                    }
                });
                ad.setNegativeButton(R.string.negativeButton, null);
                ad.show();

            }
        });
        ((TextView) getActivity().findViewById(R.id.db_tv_title)).setText("Participant List");

        // The fetch is started before the list view is looked up below; this works because
        // onPostExecute runs on the main thread, which cannot happen until onViewCreated has
        // returned.
        if (uu.checkConnectivity()) {
            new getMemAccess().execute();
        } else
            uu.showNWError(act, R.string.internet);


        lvPartici = (RecyclerView) view.findViewById(R.id.lv_partici);
        etSearch = (EditText) view.findViewById(R.id.party_search);
        fBack = (FloatingActionButton) view.findViewById(R.id.pl_bt_back);

        // The popup is filled from the tapped row's own text views rather than from the adapter's
        // data, so it shows exactly what that row displays, filtered or not.
        lvPartici.addOnItemTouchListener(new RecyclerItemClickListener(act, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {


                dd = new Dialog(act);
                View v = act.getLayoutInflater().inflate(R.layout.pl_popup, null);
                dd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Final because the contact and appointment button listeners read the participant
                // id from it after this method returns.
                final TextView tvId = (TextView) v.findViewById(R.id.pp_tv_id);
                TextView tvName = (TextView) v.findViewById(R.id.pp_tv_name);
                TextView tvCompany = (TextView) v.findViewById(R.id.pp_tv_cmpny);
                TextView tvStall = (TextView) v.findViewById(R.id.pp_tv_stall);
                TextView tvProduct = (TextView) v.findViewById(R.id.pp_tv_product);
                Button btnBook = (Button) v.findViewById(R.id.pp_bt_appointment);
                Button btnContact = (Button) v.findViewById(R.id.pp_bt_contact);
                tvId.setText(((TextView) view.findViewById(R.id.pml_tv_id)).getText());
                tvName.setText(((TextView) view.findViewById(R.id.pml_tv_company)).getText());
                tvCompany.setText(((TextView) view.findViewById(R.id.pml_tv_name)).getText());
                tvStall.setText(((TextView) view.findViewById(R.id.pml_tv_stall)).getText());
                tvProduct.setText(((TextView) view.findViewById(R.id.pml_tv_product)).getText());

                btnContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dd.dismiss();
                        // The id sent is the text copied from the row's id view, so it is whatever
                        // the adapter displayed there.
                        new getConAccess(tvId.getText().toString()).execute();
                    }
                });
                btnBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dd.dismiss();
                        // Uses the framework AlertDialog, not the support one imported above; both
                        // build the same kind of modal dialog here.
                        android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(act);
                        View v1 = act.getLayoutInflater().inflate(R.layout.dialog_appointment_design, null);

                        Spinner spDate = (Spinner) v1.findViewById(R.id.sp_app_date);
                        Spinner spHour = (Spinner) v1.findViewById(R.id.sp_app_hh);
                        Spinner spMin = (Spinner) v1.findViewById(R.id.sp_app_mm);
                        Spinner ap = (Spinner) v1.findViewById(R.id.sp_app_ap);

                        // Each spinner gets its own selector that also holds the dialog root v1,
                        // which lets the hour selector reach the AM/PM spinner.
                        spDate.setOnItemSelectedListener(new MyItemSelector(spDate, v1));
                        spHour.setOnItemSelectedListener(new MyItemSelector(spHour, v1));
                        spMin.setOnItemSelectedListener(new MyItemSelector(spMin, v1));
                        final Spinner aa = (Spinner) v1.findViewById(R.id.sp_app_ap);
                        // The AM/PM spinner is disabled, so its value only changes when
                        // MyItemSelector moves it in response to an hour choice.
                        aa.setEnabled(false);
                        ad.setView(v1);
                        ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The checks compare against the spinners' placeholder entries, so
                                // a placeholder left selected triggers the matching toast and no
                                // request is sent.
                                if (date.equalsIgnoreCase("DD/MM/YYYY")) {
                                    uu.ToastMsg("PLease select date.");
                                } else if (timeH.equalsIgnoreCase("HH")) {
                                    uu.ToastMsg("PLease select Hour.");
                                } else if (timeM.equalsIgnoreCase("MM")) {
                                    uu.ToastMsg("PLease select minute.");
                                } else {
                                    // The time is built as hour, colon, minute, space, then the
                                    // AM/PM text; for example hour "03" and minute "15" give
                                    // "03:15 " followed by that text.
                                    new getAppAccess(date, timeH + ":" + timeM + " " + timeA, tvId.getText().toString()).execute();
                                }
                            }
                        });
                        ad.setNegativeButton(R.string.negativeButton, null);
                        ad.show();
                    }
                });


                dd.setContentView(v);
                Window window = dd.getWindow();

                // Copies the current window attributes first, so only width, height and gravity
                // change and the popup spans the screen width.
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.gravity = Gravity.CENTER;

                window.setAttributes(wlp);

                dd.show();

            }
        }));

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Before the first successful fetch there is no adapter, so typing does nothing;
                // afterwards the adapter's Filter decides which rows match.
                if (adl != null) {
                    adl.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Loads the font from the app's assets and applies it to the activity's title view.
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");

        ((TextView) getActivity().findViewById(R.id.db_tv_title)).setTypeface(typeFace);
        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The floating button acts exactly like the system back key, so the host activity
                // decides where back goes.
                act.onBackPressed();
            }
        });


    }


    /**
     * Shows a progress dialog, posts with no parameters, then turns the response into list items
     * on the main thread; every path through onPostExecute dismisses that dialog.
     */
    public class getMemAccess extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            uu.progressDialog(act, R.string.wait);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                // An empty body is posted because this endpoint returns every participant.
                res = ServiceHandler.makeServiceCall(URLL, "", method);

            } catch (Exception e) {
                e.printStackTrace();
                // When the call throws, res stays null; parsing null in onPostExecute then throws
                // too, which ends in the JSON warning.
                uu.dissmissProgress();
            }
            return res;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject json = new JSONObject(s);
                ArrayList<Bean_Participation> arrayList = new ArrayList<>();
                // optJSONArray gives null when the key is absent, so calling length on it throws
                // and the catch below shows the JSON warning.
                JSONArray array = json.optJSONArray("Participation_User");
                // When the array is empty, no adapter is created and the list keeps whatever it
                // showed before; only the progress dialog is closed.
                if (array.length() != 0) {
                    for (int i = 0; i < array.length(); i++) {
                        Bean_Participation br = new Bean_Participation();
                        // getString throws when any of these keys is missing from an item, which
                        // drops the whole list into the catch rather than skipping that one item.
                        br.setId(array.optJSONObject(i).getString("User_Id").toString());
                        br.setName(array.optJSONObject(i).getString("Name").toString());
                        br.setImg(array.optJSONObject(i).getString("Profile_Image").toString());
                        br.setEmail(array.optJSONObject(i).getString("Email_Id").toString());
                        br.setMobile(array.optJSONObject(i).getString("Mobile_No").toString());
                        br.setCompany(array.optJSONObject(i).getString("Name_Of_Company").toString());
                        br.setStoal(array.optJSONObject(i).getString("Stole_No").toString());
                        br.setDealing(array.optJSONObject(i).getString("Dealing_In").toString());
                        arrayList.add(br);
                    }
                    uu.dissmissProgress();
                    // A new adapter and layout manager are installed on every successful fetch,
                    // replacing whatever list was shown before.
                    adl = new AdapterParticipation(act, arrayList);
                    adl.notifyDataSetChanged();
                    LinearLayoutManager lM = new LinearLayoutManager(act);
                    lvPartici.setLayoutManager(lM);
                    lvPartici.setAdapter(adl);
                } else {
                    uu.dissmissProgress();
                }

            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.json);
            }
        }
    }

    /**
     * Sends a contact inquiry for one participant id and reports the result as a toast.
     */
    public class getConAccess extends AsyncTask<Void,Void,String>
    {

        String id;

        public getConAccess(String id) {
            this.id=id;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String res =null;
            try {
                String reqParam="";
                // Builds a form-style body by joining key=value pairs with &; for id "7" the tail
                // reads
                // "&ParticipationUserId=7&InquiryType=Contact&AppointmentDate=&AppointmentTime=",
                // the appointment fields left empty.
                reqParam=reqParam + "LoginUserId=" + UserUtility.getIdPreference();
                reqParam=reqParam + "&ParticipationUserId=" + id;
                reqParam=reqParam + "&InquiryType=" + "Contact";
                reqParam=reqParam + "&AppointmentDate=" + "";
                reqParam=reqParam + "&AppointmentTime=" + "";
                res = ServiceHandler.makeServiceCall(URL,reqParam,method);

            }
            catch (Exception e)
            {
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
                JSONArray array = json.optJSONArray("User_Contact_Inquiry_Send");
                if (array.length() != 0) {

                    for (int i = 0; i < array.length(); i++) {

                        // Each entry in the array is checked on its own, so several entries give
                        // several toasts, and a status other than Success or Fail gives none.
                        if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {

                            uu.ToastMsg("Sent Successfully.");
                        }
                        if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Fail")) {

                            uu.ToastMsg("Please try again.");
                        }
                    }
                    // Reached only when the status array has at least one entry.
                    uu.dissmissProgress();
                }
                }catch (Exception e){
                e.printStackTrace();
                uu.showWarning(act, R.string.json);
            }
        }
    }

    /**
     * Same request shape as getConAccess, but with InquiryType Appointment and the chosen date and
     * formatted time filled in.
     */
    public class getAppAccess extends AsyncTask<Void,Void,String>
    {
        String date,time,id;

        public getAppAccess(String date, String time, String id) {
            this.date=date;
            this.time=time;
            this.id=id;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String res =null;
            try {
                String reqParam="";
                reqParam=reqParam + "LoginUserId=" + UserUtility.getIdPreference();
                reqParam=reqParam + "&ParticipationUserId=" + id;
                reqParam=reqParam + "&InquiryType=" + "Appointment";
                // Values are appended as the spinners give them, with the time in the form built
                // by the dialog's positive button.
                reqParam=reqParam + "&AppointmentDate=" + date;
                reqParam=reqParam + "&AppointmentTime=" + time;
                res = ServiceHandler.makeServiceCall(URL,reqParam,method);

            }
            catch (Exception e)
            {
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
                JSONArray array = json.optJSONArray("User_Book_Appointment_Inquiry_Send");
                if (array.length() != 0) {

                    for (int i = 0; i < array.length(); i++) {

                        // Success and Fail are matched ignoring case, as in the contact task.
                        if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {

                            uu.ToastMsg("Your Appointment is Booked Successfully.");
                        }
                        if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Fail")) {

                            uu.ToastMsg("You have to book appoint");
                        }
                    }
                    uu.dissmissProgress();
                }
                }catch (Exception e){
                e.printStackTrace();
                uu.showWarning(act, R.string.json);
            }
        }
    }


    /**
     * v is the spinner this listener is attached to and v1 is the root of the appointment dialog
     * that holds all four spinners.
     */
    public class MyItemSelector implements AdapterView.OnItemSelectedListener {
        View v, v1;

        public MyItemSelector(View v, View v1) {

            this.v = v;
            this.v1 = v1;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Switches on the attached spinner's id rather than on parent, so each instance
            // updates only the field that belongs to its spinner.
            switch (v.getId()) {
                case R.id.sp_app_date:
                    // findViewById on a view whose own id matches returns that view, so this reads
                    // v's own selection.
                    date = ((Spinner) v.findViewById(R.id.sp_app_date)).getSelectedItem().toString();
                    break;
                case R.id.sp_app_hh:
                    timeH = ((Spinner) v.findViewById(R.id.sp_app_hh)).getSelectedItem().toString();
                    // Hours "10" and "11" move the AM/PM spinner to position 1, and "12" through
                    // "06" move it to position 0; any other hour, such as the placeholder, leaves
                    // the spinner and timeA as they were. Picking "11" and then "03" ends at
                    // position 0.
                    if (timeH.equalsIgnoreCase("10") || timeH.equalsIgnoreCase("11")) {
                        ((Spinner) v1.findViewById(R.id.sp_app_ap)).setSelection(1);
                        timeA = ((Spinner) v1.findViewById(R.id.sp_app_ap)).getSelectedItem().toString();
                    } else if (timeH.equalsIgnoreCase("12") || timeH.equalsIgnoreCase("01") || timeH.equalsIgnoreCase("02")
                            || timeH.equalsIgnoreCase("03") || timeH.equalsIgnoreCase("04") || timeH.equalsIgnoreCase("05")
                            || timeH.equalsIgnoreCase("06")) {
                        ((Spinner) v1.findViewById(R.id.sp_app_ap)).setSelection(0);
                        timeA = ((Spinner) v1.findViewById(R.id.sp_app_ap)).getSelectedItem().toString();

                    }
                    break;
                case R.id.sp_app_mm:
                    // Minutes need no AM/PM adjustment, so only timeM is stored.
                    timeM = ((Spinner) v.findViewById(R.id.sp_app_mm)).getSelectedItem().toString();

                    break;
            }
        }

        /**
         * Leaving this empty keeps the last stored value when the selection is cleared.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
