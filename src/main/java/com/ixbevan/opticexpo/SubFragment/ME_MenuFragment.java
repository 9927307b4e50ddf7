/*
 * Lists members taken from a JSON string given as a fragment argument, filters them as the user
 * types, and can send a contact enquiry about a tapped member. getInstance puts the string into
 * the arguments, onCreate reads it, and onViewCreated passes it to getData, which either attaches
 * an adapter or switches to the no-data text. A tapped row fills a popup from its own views, and
 * confirming starts SendContact, which posts the member id with the user id and reacts to the
 * returned status. Filtering goes through the adapter built by getData, which is null whenever no
 * list was built.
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

public class ME_MenuFragment extends Fragment {

    Activity act;
    UserUtility uu;
    RecyclerView lvReseller;
    TextView tvNoData;
    EditText etSearch;
    /**
     * Read from the fragment's arguments in onCreate, so every instance shows the data passed to
     * the getInstance call that returned it, also when the system recreates it.
     */
    String jsonString;
    private FloatingActionButton fBack;
    /**
     * Left null if Manufacturer_Array is empty or cannot be read, which the search watcher checks
     * for.
     */
    AdapterMemberList adl;
    /**
     * Set at construction, before onCreate; SendContact is its only user, posting with method.
     */
    private String URLMCI = uu.URL + "Member_Contact_Inquiry";
    private String method = "POST";
    /**
     * Replaced by every row tap; the contact button dismisses whichever popup it refers to when
     * clicked.
     */
    Dialog dd;

    /**
     * Creates the fragment and keeps the raw JSON in its arguments. The data is expected to be a
     * JSON object string holding a Manufacturer_Array list.
     */
    public static ME_MenuFragment getInstance(String data) {
        ME_MenuFragment mPF = new ME_MenuFragment();
        Bundle args = new Bundle();
        args.putString("data", data);
        mPF.setArguments(args);
        return mPF;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is captured once and used for dialogs, the adapter, the layout manager and
        // going back.
        act = getActivity();
        uu = new UserUtility();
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

        // Runs on every view creation, so returning from the back stack rebuilds the list from the
        // same stored string.
        getData(jsonString);

        // Tap handling is attached only for a preference of "pa" or "no", ignoring case; otherwise
        // tapping a row does nothing.
        if (uu.getUtiPreference().equalsIgnoreCase("pa") || uu.getUtiPreference().equalsIgnoreCase("no")) {
            lvReseller.addOnItemTouchListener(new RecyclerItemClickListener(act, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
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

                    // Values are taken from the tapped row's views rather than by position, so a
                    // filtered list still shows the correct member.
                    iv.setImageDrawable(((ImageView) view.findViewById(R.id.gml_iv_logo)).getDrawable());
                    tvTitle.setText(((TextView) view.findViewById(R.id.gml_tv_company)).getText());
                    tvDesc.setText(((TextView) view.findViewById(R.id.gml_tv_name)).getText());
                    tvType.setText(((TextView) view.findViewById(R.id.gml_tv_type)).getText());
                    tvDealing.setText(((TextView) view.findViewById(R.id.gml_tv_dealing)).getText());

                    btnShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing the popup first leaves only the confirmation dialog on
                            // screen.
                            dd.dismiss();
                            AlertDialog.Builder ad = new AlertDialog.Builder(act);
                            ad.setMessage("Your enquiry will be sent to member.");
                            ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The id is taken from the row's id text at confirm time; the
                                    // negative button, with no listener, just closes the dialog.
                                    new SendContact(((TextView) view.findViewById(R.id.gml_tv_id)).getText().toString()).execute();
                                }
                            });
                            ad.setNegativeButton(R.string.negativeButton, null);
                            ad.show();
                        }
                    });

                    // Width matches the screen and height wraps the content; this must follow
                    // setContentView and precede show.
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
                // no adapter exists when the list was empty or could not be parsed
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
                act.onBackPressed();
            }
        });
    }

    /**
     * Reads Manufacturer_Array into Bean_Members objects and shows them, or shows the no-data text
     * for an empty array; a failure while reading ends in the network error message instead.
     */
    public void getData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            ArrayList<Bean_Members> arrayList = new ArrayList<>();

            // A missing key or a non-array value gives null here, and the following length call
            // throws into the catch block.
            JSONArray array = json.optJSONArray("Manufacturer_Array");

            if (array.length() != 0) {
                for (int i = 0; i < array.length(); i++) {
                    Bean_Members br = new Bean_Members();
                    // A missing key in any entry, or a non-object entry, throws and discards every
                    // entry read so far, since the adapter is only made after the loop.
                    br.setId(array.optJSONObject(i).getString("Id").toString());
                    br.setCompny(array.optJSONObject(i).getString("Name_Of_Company").toString());
                    br.setName(array.optJSONObject(i).getString("Name_Of_Person").toString());
                    br.setDeal(array.optJSONObject(i).getString("Dealing_In").toString());
                    br.setLogo(array.optJSONObject(i).getString("Member_Logo").toString());
                    br.setMobile(array.optJSONObject(i).getString("Contact_No").toString());
                    br.setType(array.optJSONObject(i).getString("Member_Type").toString());
                    br.setEmail(array.optJSONObject(i).getString("EmailId").toString());
                    br.setDesi(array.optJSONObject(i).getString("Designation").toString());

                    arrayList.add(br);
                }
                // Reached only after every entry has parsed, so the list is all or nothing.
                adl = new AdapterMemberList(act, arrayList);
                adl.notifyDataSetChanged();
                LinearLayoutManager lM = new LinearLayoutManager(act);
                lvReseller.setLayoutManager(lM);

                lvReseller.setAdapter(adl);
            } else {
                // adl stays null here, hence the null check in onTextChanged.
                tvNoData.setVisibility(View.VISIBLE);
                lvReseller.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other failure paths, which show a warning, a failure here shows the
            // network error message.
            uu.showNWError(act, R.string.network);
        }
    }

    /**
     * Sends one enquiry in the background and reports success with a toast once the result is back
     * on the main thread.
     */
    private class SendContact extends AsyncTask<Void, Void, String> {
        String memberId;

        public SendContact(String memberId) {
            this.memberId = memberId;
        }

        @Override
        protected String doInBackground(Void... params) {
            String res = null;
            try {
                String reqParam = "";
                // Form-style body; with memberId "7" and a stored user id "3" it becomes
                // "MemberId=7&UserId=3".
                reqParam += "MemberId=" + memberId;
                reqParam += "&UserId=" + uu.getIdPreference();

                // An exception here leaves res null, which onPostExecute then receives.
                res = ServiceHandler.makeServiceCall(URLMCI, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Parsing a null or malformed result throws, and the catch block shows the data
                // warning.
                JSONObject json = new JSONObject(result);
                JSONArray array = json.optJSONArray("Member_Contact_Inquiry_Send");

                // Each entry with Status "Success", in any letter case, produces its own toast;
                // entries with any other status are silently ignored.
                for (int i = 0; i < array.length(); i++) {
                    if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                        uu.ToastMsg("Enquiry Sent Successfully.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.showWarning(act, R.string.data);
            }
        }
    }
}
