/*
 * Shows a searchable list of service-provider members parsed from a JSON string, and lets users
 * whose stored preference is "pa" or "no" send a contact enquiry to a member they tap. onCreate
 * reads the string from the fragment's arguments. onViewCreated binds the views, calls getData to
 * build the adapter, then sets up the tap popup, the search filter and the back button. A tap
 * copies the row's visible fields into a popup; confirming its contact button runs SendContact,
 * which posts the member id and the stored user id and shows a toast when the status is Success.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Adapter.AdapterMemberList;
import com.ixbevan.opticexpo.Bean.Bean_Members;
import com.ixbevan.opticexpo.Listener.RecyclerItemClickListener;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ME_SPFragment extends Fragment {
	
	Activity act;
	RecyclerView lvReseller;
	private FloatingActionButton fBack;
	UserUtility uu;
	/**
	 * Holds the most recent member popup so the contact button's listener can dismiss it before
	 * the confirmation dialog opens.
	 */
	Dialog dd;
	TextView tvNoData;
	EditText etSearch;
	/**
	 * Stays null until getData finds at least one member; the search watcher checks for that.
	 */
	AdapterMemberList adl;
	/**
	 * Read from the fragment's arguments in onCreate, so every instance parses its own data.
	 */
	String data;

	/**
	 * Endpoint for the enquiry POST sent by SendContact, built on the shared base URL in
	 * UserUtility.
	 */
	private String URLMCI = UserUtility.URL + "Member_Contact_Inquiry";
	private String method = "POST";

	/**
	 * The string goes into the fragment's arguments, which outlive a recreation. onViewCreated parses it.
	 */
	public static ME_SPFragment getInstance(String data) {
		ME_SPFragment mpf = new ME_SPFragment();
		Bundle args = new Bundle();
		args.putString("data", data);
		mpf.setArguments(args);
		return mpf;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		act = getActivity();
		uu = new UserUtility();
		// getArguments returns null when the fragment was built without arguments, and this line
		// then throws, so instances must come from getInstance.
		data = getArguments().getString("data");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		
		return inflater.inflate(R.layout.member_page_fragment, container, false);
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) 
	{
		super.onViewCreated(v, savedInstanceState);

		lvReseller = (RecyclerView) v.findViewById(R.id.lv_reseller);
		etSearch = (EditText) v.findViewById(R.id.member_search);
		tvNoData = (TextView) v.findViewById(R.id.tv_no_data);
		fBack = (FloatingActionButton) v.findViewById(R.id.mpf_bt_back);
		
		// Runs before the listeners are attached, so adl already exists, or stays null, by the
		// time search text can arrive.
		getData(data);
		
		// Only these two preference values get tap handling; for any other value a tap on a row
		// does nothing.
		if(uu.getUtiPreference().equalsIgnoreCase("pa") || uu.getUtiPreference().equalsIgnoreCase("no")){
			lvReseller.addOnItemTouchListener(new RecyclerItemClickListener(act, new RecyclerItemClickListener.OnItemClickListener() {
				@Override
				public void onItemClick(final View view, int position) {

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
					
					// The popup copies what the tapped row currently displays, including its
					// loaded logo drawable, instead of looking up a position in the bean list, so
					// it matches the row even after filtering has moved positions.
					iv.setImageDrawable(((ImageView) view.findViewById(R.id.gml_iv_logo)).getDrawable());
					tvTitle.setText(((TextView) view.findViewById(R.id.gml_tv_company)).getText());
					tvDesc.setText(((TextView) view.findViewById(R.id.gml_tv_name)).getText());
					tvType.setText(((TextView) view.findViewById(R.id.gml_tv_type)).getText());
					tvDealing.setText(((TextView) view.findViewById(R.id.gml_tv_dealing)).getText());
					
					btnShare.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) {
							dd.dismiss();
							AlertDialog.Builder ad = new AlertDialog.Builder(act);
							ad.setMessage("Your enquiry will be sent to member.");
							ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The member id comes from the row's id text view when the
									// user confirms; view is the tapped row, captured as a final
									// parameter.
									new SendContact(((TextView) view.findViewById(R.id.gml_tv_id)).getText().toString()).execute();
								}
							});
							ad.setNegativeButton(R.string.negativeButton, null);
							ad.show();
						}
					});
					// Width is set after the content view so the transparent dialog spans the
					// screen width and takes the height of its content.
					dd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					dd.show();
				}
			}));
		}
		
		
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// no adapter exists when the member list was empty or could not be parsed
				if (adl != null) {
					adl.getFilter().filter(charSequence);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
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
	 * Expects an object whose Service_Provider_Array holds member objects, each with all nine
	 * string keys read below; getString throws on any missing key, which ends the whole parse in
	 * the catch.
	 */
	public void getData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			ArrayList<Bean_Members> arrayList = new ArrayList<Bean_Members>();
			// optJSONArray returns null when the key is absent; the length call then throws, and
			// the catch sets up neither the list nor the no-data message.
			JSONArray array = json.optJSONArray("Service_Provider_Array");
			if (array.length() != 0) {
				for (int i = 0; i < array.length(); i++) {
					Bean_Members br = new Bean_Members();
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

				// Each call makes a new adapter; the layout manager is set before the adapter so
				// the RecyclerView can lay out rows.
				adl = new AdapterMemberList(act, arrayList);
				adl.notifyDataSetChanged();
				LinearLayoutManager lM = new LinearLayoutManager(act);
				lvReseller.setLayoutManager(lM);
				lvReseller.setAdapter(adl);
				
			}else{
				// An empty array shows the no-data text and hides the list, and adl stays null.
				tvNoData.setVisibility(View.VISIBLE);
				lvReseller.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one enquiry off the main thread and reports the result on it; AsyncTask runs each
	 * instance once, so each confirmation creates a new one.
	 */
	private class SendContact extends AsyncTask<Void, Void, String> 
	{
		String memberId;
		
		public SendContact(String memberId) {
			this.memberId = memberId;
		}

		@Override
		protected String doInBackground(Void... voids) 
		{
			String res = null;
			try {
				String reqParam = "";
				// Builds a form body such as MemberId=12&UserId=7, with the values inserted as
				// they are.
				reqParam += "MemberId=" + memberId;
				reqParam += "&UserId=" + uu.getIdPreference();
				res = ServiceHandler.makeServiceCall(URLMCI, reqParam, method);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				// A null response from doInBackground, or any text that is not JSON, throws here
				// and goes to the catch, which shows the json warning instead of a toast.
				JSONObject json = new JSONObject(s);
				JSONArray array = json.optJSONArray("Member_Contact_Inquiry_Send");
				for (int i = 0; i < array.length(); i++) {
					// Each entry whose Status is Success, in any letter case, raises its own
					// toast; other statuses show nothing.
					if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
						uu.ToastMsg("Enquiry Sent Successfully.");
					}
				}
			}catch (Exception e){
				e.printStackTrace();
				uu.showWarning(act,R.string.json);
			}
		}
	}
}
