/*
 * Shows a searchable list of members read from the "Other_Array" of a JSON string passed to
 * getInstance, and lets some users send a contact enquiry for a tapped member. getInstance stores
 * the JSON in the arguments, and onCreate reads it back together with the activity and a
 * UserUtility. onViewCreated finds the views, builds the list through getData, then attaches the
 * tap, search and back handlers, so getData must run after the views are looked up. A tap opens a
 * popup that copies the tapped row's logo and texts. Confirming the enquiry starts SendContact,
 * which posts the member and user ids off the main thread and shows a toast on a "Success" status.
 */
package com.ixbevan.opticexpo.SubFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Adapter.AdapterMemberList;
import com.ixbevan.opticexpo.Bean.Bean_Members;
import com.ixbevan.opticexpo.Listener.RecyclerItemClickListener;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ME_OtherFragment extends Fragment {

    private FloatingActionButton fBack;
    Activity act;
    /**
     * Read from the fragment's arguments in onCreate, so every instance keeps the data it was
     * created with, also when the system recreates it.
     */
    String jsonString;
    TextView tvNoData;
    RecyclerView lvReseller;
    EditText etSearch;
    /**
     * Stays null unless getData found at least one entry; the search watcher checks for this
     * before filtering.
     */
    AdapterMemberList adl;
    UserUtility uu;
    /**
     * Replaced on every tap, so the contact button dismisses the dialog created by the most recent
     * tap.
     */
    Dialog dd;

    /*private URL Connection*/
    private String URLMCI = uu.URL + "Member_Contact_Inquiry";
    private String method = "POST";

    /**
     * Stores the member JSON in the fragment's arguments and returns the fragment. The fragment
     * parses that JSON in onViewCreated.
     */
    public static ME_OtherFragment getInstance(String data) {
        ME_OtherFragment mpf = new ME_OtherFragment();
        Bundle args = new Bundle();
        args.putString("data", data);
        mpf.setArguments(args);
        return mpf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so the listeners and the background task's callbacks can reach the
        // activity later.
        act = getActivity();
        uu = new UserUtility();
        // Reads back the string that getInstance stored under the same "data" key.
        jsonString = getArguments().getString("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.member_page_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lvReseller = (RecyclerView) view.findViewById(R.id.lv_reseller);
        etSearch = (EditText) view.findViewById(R.id.member_search);
        tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
        fBack = (FloatingActionButton) view.findViewById(R.id.mpf_bt_back);

        // Runs before the listeners are attached, so the adapter already exists when the search
        // watcher first fires; it writes to the views found just above.
        getData(jsonString);

        // Only users whose stored preference is "pa" or "no", ignoring case, get the
        // tap-to-enquire popup; for other users a tap on a row does nothing.
        if (uu.getUtiPreference().equalsIgnoreCase("pa") || uu.getUtiPreference().equalsIgnoreCase("no")) {
            lvReseller.addOnItemTouchListener(new RecyclerItemClickListener(act,
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // A new dialog is built for each tap and filled from the tapped
                                // row's own views rather than from the bean list, so it shows what
                                // that row displays, also after filtering.
                                dd = new Dialog(act);
                                dd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dd.setContentView(R.layout.member_popup_general);
                                dd.setCancelable(true);
                                ImageView iv = (ImageView) dd.findViewById(R.id.gmp_iv_logo);
                                TextView tvTitle = (TextView) dd.findViewById(R.id.gmp_tv_company);
                                TextView tvDesc = (TextView) dd.findViewById(R.id.gmp_tv_name);
                                TextView tvType = (TextView) dd.findViewById(R.id.gmp_tv_type);
                                TextView tvDealing = (TextView) dd.findViewById(R.id.gmp_tv_dealing);
                                Button btnShare = (Button) dd.findViewById(R.id.gmp_bt_contact);

                                // Image code
                                iv.setImageDrawable(((ImageView) view.findViewById(R.id.gml_iv_logo)).getDrawable());
                                // The logo was copied just above as the row's current drawable;
                                // these lines copy the row's texts into the matching popup fields.
                                tvTitle.setText(((TextView) view.findViewById(R.id.gml_tv_company)).getText());
                                tvDesc.setText(((TextView) view.findViewById(R.id.gml_tv_name)).getText());
                                tvType.setText(((TextView) view.findViewById(R.id.gml_tv_type)).getText());
                                tvDealing.setText(((TextView) view.findViewById(R.id.gml_tv_dealing)).getText());

                                btnShare.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Closes the popup first so that only the confirmation
                                        // dialog stays on screen.
                                        dd.dismiss();
                                        AlertDialog.Builder ad = new AlertDialog.Builder(act);
                                        ad.setMessage("Your enquiry will be sent to member.");
                                        ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The member id is read from the row view when the
                                                // user confirms, and the post then runs off the main
                                                // thread.
                                                new SendContact(((TextView) view.findViewById(R.id.gml_tv_id)).getText().toString()).execute();
                                            }
                                        });
                                        // A null listener just closes the dialog without sending
                                        // anything.
                                        ad.setNegativeButton(R.string.negativeButton, null);
                                        ad.show();
                                    }
                                });
                                // Set after setContentView so the popup spans the screen width and
                                // wraps its height.
                                dd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                dd.show();
                            }
                        }));
        }

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No adapter exists when the member list was empty or could not be parsed
                if (adl != null) {
                    adl.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands navigation back to the activity, the same as the system back key.
                act.onBackPressed();
            }
        });
    }

    /**
     * Builds the list from the "Other_Array" entries of data. Any parse failure discards the whole
     * list and shows the JSON warning.
     */
    public void getData(String data) {
        // Any exception here ends the whole build and shows the JSON warning. This includes a
        // missing array, because optJSONArray returns null, and a missing key in an entry, because
        // getString throws.
        try {
            JSONObject jobjAll = new JSONObject(data);
            ArrayList<Bean_Members> array_list = new ArrayList<>();
            JSONArray jArray = jobjAll.optJSONArray("Other_Array");
            // An empty array hides the list and shows the no-data text instead of building an
            // adapter.
            if (jArray.length() != 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    Bean_Members br = new Bean_Members();

                    // Each entry must have all nine keys; for example, an entry without "EmailId"
                    // throws, and then no list is shown at all.
                    br.setId(jArray.optJSONObject(i).getString("Id").toString());
                    br.setCompny(jArray.optJSONObject(i).getString("Name_Of_Company").toString());
                    br.setName(jArray.optJSONObject(i).getString("Name_Of_Person").toString());
                    br.setDeal(jArray.optJSONObject(i).getString("Dealing_In").toString());
                    br.setLogo(jArray.optJSONObject(i).getString("Member_Logo").toString());
                    br.setMobile(jArray.optJSONObject(i).getString("Contact_No").toString());
                    br.setType(jArray.optJSONObject(i).getString("Member_Type").toString());
                    br.setEmail(jArray.optJSONObject(i).getString("EmailId").toString());
                    br.setDesi(jArray.optJSONObject(i).getString("Designation").toString());
                    array_list.add(br);
                }

                // The adapter gets the full list; the search watcher later narrows it through
                // getFilter.
                adl = new AdapterMemberList(act, array_list);
                adl.notifyDataSetChanged();

                // The RecyclerView shows no rows until it has a layout manager; this one lays them
                // out vertically.
                LinearLayoutManager lM = new LinearLayoutManager(act);
                lvReseller.setLayoutManager(lM);
                lvReseller.setAdapter(adl);
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                lvReseller.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uu.showWarning(act, R.string.json);
        }
    }

    /*AsyncTask to connect to url*/
    private class SendContact extends AsyncTask<Void, Void, String> {
        /**
         * Id of the tapped member, taken from the row's id view at confirmation time.
         */
        String memberId;

        public SendContact(String memberId) {
            this.memberId = memberId;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays null if building or sending the request throws; onPostExecute then cannot
            // parse it and shows the warning.
            String response = null;
            try {
                String reqParam = "";

                // Form-encoded body, for example MemberId=12&UserId=7, with the values joined in
                // as they are.
                reqParam += "MemberId=" + memberId;

                reqParam += "&UserId=" + UserUtility.getIdPreference();

                // Runs on the background thread; ServiceHandler gets the endpoint, the body and
                // the POST method.
                response = ServiceHandler.makeServiceCall(URLMCI, reqParam, method);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Runs on the main thread, so the toast and the warning can touch the UI.
                JSONObject jobj = new JSONObject(s);
                JSONArray jArray = jobj.optJSONArray("Member_Contact_Inquiry_Send");
                // A toast is shown for each entry whose Status equals "Success", ignoring case;
                // any other status gives no message.
                for (int i = 0; i < jArray.length(); i++) {
                    if (jArray.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                        uu.ToastMsg("Enquiry Sent Successfully.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Same JSON warning as getData; a null or malformed reply ends up here.
                uu.showWarning(act, R.string.json);
            }
        }
    }
}
