/*
 * Fetches the list of downloadable files from the server and shows it in a RecyclerView, while
 * also wiring header views that live in the host activity's layout. onViewCreated attaches the
 * header handlers and starts a GetDownloadData task. That task posts to the download endpoint,
 * parses the "Download_File_Array" JSON into Bean_Download items and installs an AdapterDownload.
 * Between onResume and onPause a local "down" broadcast receiver is registered, and each broadcast
 * reruns the fetch when connectivity is present. The UserUtility created in onCreate is shared by
 * the lifecycle methods, the receiver and the task for preferences, progress dialogs and messages.
 */
package com.ixbevan.opticexpo.Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Adapter.AdapterDownload;
import com.ixbevan.opticexpo.Bean.Bean_Download;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Download_Fragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

	// Declaration :-
	Activity act;
	RecyclerView lv;
	UserUtility uu;
	private FloatingActionButton fBack;
	AdapterDownload adp;

	/**
	 * Built when the fragment object is constructed, by appending the endpoint name to
	 * UserUtility's base URL.
	 */
	private String URL_Download = uu.URL + "Get_Download_File";
	private String method = "POST";

	// Oncreate() Method :-
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is cached once here and reused for dialogs, the asset manager, the
		// broadcast manager and the async task.
		act = getActivity();
		uu = new UserUtility();

	}

	// OncreateView() Method :-
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.download_fragment, container,
				false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The header views belong to the activity layout, not this fragment's view, so they are
		// looked up through getActivity(); the profile icon opens SU_Activity with the extra
		// task=update.
		ImageView img = (ImageView) getActivity().findViewById(R.id.db_iv_user);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent iu = new Intent(getActivity(), SU_Activity.class);
				iu.putExtra("task", "update");
				startActivity(iu);
			}
		});

		TextView tv = (TextView) getActivity().findViewById(R.id.db_tv_title);
		tv.setText("Download");

		ImageView img_logout = (ImageView) getActivity().findViewById(
				R.id.db_iv_logout);
		img_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The logout-id icon opens a download confirmation; its positive button casts the
				// host to DashBoardActivity and asks it to download its brochure file, and the
				// null negative listener just closes the dialog.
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

		// Findviewbyid() Method :-
		lv = (RecyclerView) view.findViewById(R.id.listview);
		fBack = (FloatingActionButton) view.findViewById(R.id.dwn_bt_back);

		// GetDownloadData task :-
		new GetDownloadData().execute();

		// The floating back button delegates to the host's normal back handling.
		fBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.onBackPressed();

			}
		});


		// The typeface is loaded from the assets each time the view is created and is applied only
		// to the header title.
		Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
		tv.setTypeface(typeFace);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The activity preference is cleared and then set to "D" whenever this screen becomes
		// visible.
		uu.setActBlank();
		uu.setActPreference("D");

		// Registering here and unregistering in onPause keeps the pair balanced, so "down"
		// broadcasts refresh the list only while the fragment is resumed.
		LocalBroadcastManager.getInstance(act).registerReceiver(
				mMessageReceiver, new IntentFilter("down"));
	}

	@Override
	public void onPause() {
		uu.setActBlank();

		LocalBroadcastManager.getInstance(act).unregisterReceiver(
				mMessageReceiver);
		super.onPause();
	}

	// Receiver Part :-

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A refresh runs only with connectivity; otherwise a network error is shown and the
			// current list is kept.
			if (uu.checkConnectivity()) {

				new GetDownloadData().execute();
			} else {
				uu.showNWError(act, R.string.internet);
			}
		}
	};

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}


	// GetDownloadData class :-
	private class GetDownloadData extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The wait dialog is shown before the request; if showing it throws, it is
				// dismissed and a network error is shown instead.
				uu.progressDialog(act, R.string.wait);
			} catch (Exception e) {
				e.printStackTrace();
				uu.dissmissProgress();
				uu.showNWError(act,R.string.network);
			}
		}



		@Override
		protected String doInBackground(Void... voids) {
			String res = null;

			try{


				// Posts an empty body; any exception is swallowed and leaves res null, which makes
				// the JSON parse in onPostExecute throw and end in its catch block.
				res = ServiceHandler.makeServiceCall(URL_Download, "", method);
			}
			catch (Exception e){
				e.printStackTrace();
			}

			return res;
		}


		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			try {
				// Items build up in this list across the loop, and each new adapter is given the
				// list as it stands at that point.
				ArrayList<Bean_Download> arrayList = new ArrayList<>();
				JSONObject obj = new JSONObject(s);
				// optJSONArray returns null when the key is absent, so array.length() then throws
				// and the catch block shows the JSON warning.
				JSONArray array = obj.optJSONArray("Download_File_Array");

				// getString throws when an element lacks any of the four keys, which aborts the
				// whole list. Empty values leave that bean field unset. An empty array runs once
				// into the else branch, which closes the dialog and shows the message.
				for (int i = 0; i < Math.max(array.length(), 1); i++) {
					Bean_Download br = new Bean_Download();
					if (array.length() != 0) {

						if (!array.optJSONObject(i).getString("Title").toString().equalsIgnoreCase("")) {
							br.setName(array.optJSONObject(i).getString("Title")
									.toString());
						}
						if (!array.optJSONObject(i).getString("Date").toString().equalsIgnoreCase("")) {
							br.setDes(array.optJSONObject(i).getString("Date")
									.toString());
						}
						if (!array.optJSONObject(i).getString("FilePath").toString().equalsIgnoreCase("")) {
							br.setUrl(array.optJSONObject(i).getString("FilePath").toString());
						}
						if (!array.optJSONObject(i).getString("ImagePath").toString().equalsIgnoreCase("")) {
							br.setIcon(array.optJSONObject(i).getString("ImagePath").toString());
						}
						// Add Bean class object to the ArrayList :-
						arrayList.add(br);

						// A new adapter is built and attached on every element; with three items,
						// three adapters are set in turn and the last one holds all three.
						adp = new AdapterDownload(act, arrayList);

						adp.notifyDataSetChanged();

						RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(act);

						lv.setLayoutManager(layoutManager);

						lv.setAdapter(adp);
						// The dialog is dismissed once per item, which is harmless after the
						// first.
						uu.dissmissProgress();
					} else {
						uu.dissmissProgress();
						uu.ToastMsg(getResources().getString(R.string.json));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				uu.dissmissProgress();
				// Any parse or network failure closes the dialog and shows the JSON warning.
				uu.showWarning(act,R.string.json);
			}
		}
	}

	// Empty Preference :-
	public void emptyPref() {
		// Clears the stored user fields, then opens LoginActivity and finishes the host so that
		// Back does not return to it.
		uu.setUserBlank();
		uu.setImgBlank();
		uu.setNameBlank();
		uu.setIdBlank();
		uu.setUtiBlank();
		Intent i = new Intent(getActivity(), LoginActivity.class);
		startActivity(i);
		getActivity().finish();
	}

}
