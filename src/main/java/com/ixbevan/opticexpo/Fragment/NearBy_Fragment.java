/*
 * Shows a list of nearby places fetched from the server. onCreate keeps the host activity and a
 * UserUtility. onViewCreated rewires the host's toolbar, checks connectivity and starts
 * GetNearbyData. That task shows a progress dialog and posts an empty form body to
 * Get_Near_By_Info off the main thread. Back on the main thread, it parses Near_By_Info_Array into
 * Bean_Nearby rows and binds them to the RecyclerView through AdapterNearby; a failed fetch or
 * parse ends with the dialog dismissed and a warning shown.
 */
package com.ixbevan.opticexpo.Fragment;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Adapter.AdapterNearby;
import com.ixbevan.opticexpo.Bean.Bean_Nearby;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the hotels near the expo (name, address and coordinates) fetched from the server.
 */
public class NearBy_Fragment extends Fragment {

    /**
     * The host activity, taken in onCreate. The dialogs, the font asset and onBackPressed all go
     * through it, so it is null until onCreate has run.
     */
    Activity act;
    RecyclerView lv;
    /**
     * Created in onCreate and used for the connectivity check and for the progress, alert and
     * warning dialogs; the progress dialog is opened and dismissed through this one instance.
     */
    UserUtility uu;
    private FloatingActionButton fBack;
    /**
     * Set only once the reply has been parsed; until then the RecyclerView has no adapter.
     */
    AdapterNearby adp;

    /**
     * The endpoint is UserUtility.URL with the method name appended, fixed when the fragment is
     * constructed.
     */
    private String URL_Nearby = UserUtility.URL + "Get_Near_By_Info";
    /**
     * Passed to makeServiceCall, which writes a form body only when the method is POST.
     */
    private String method = "POST";

    /**
     * Each call builds a new fragment with no arguments; none are needed, because the list is
     * fetched when the view is created.
     */
    public static NearBy_Fragment getInstance() {
        return new NearBy_Fragment();
    }

    /**
     * The framework needs this empty public constructor to recreate the fragment after a
     * configuration change.
     */
    public NearBy_Fragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        uu = new UserUtility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nearby_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views belong to the host activity's toolbar, so their listeners are set again each
        // time this fragment's view is created.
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
        // Only the title text is set here; its typeface is applied at the end of this method,
        // after the fetch has been started.
        tv.setText("Near By Hotels");

        ImageView img_logout = (ImageView) getActivity().findViewById(R.id.db_iv_logout);
        // The icon with the logout id asks whether to download the brochure. On yes, it casts the
        // host to DashBoardActivity, so this fragment must live in that activity.
        img_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);
                ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DashBoardActivity) act).DownFile(((DashBoardActivity) act).getBrochurefile());
                    }
                });
                // A null listener lets the negative button simply close the dialog.
                ad.setNegativeButton(R.string.negativeButton, null);
                ad.show();
            }
        });

        lv = (RecyclerView) view.findViewById(R.id.nearby_recycler_view);
        fBack = (FloatingActionButton) view.findViewById(R.id.nb_bt_back);
        // Back defers to the host activity's own back handling.
        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.onBackPressed();
            }
        });

        // With no connection, no task is started, so the list stays empty and only the network
        // alert shows.
        if (uu.checkConnectivity()) {
            new GetNearbyData().execute();
        } else {
            uu.showAlertDialog(act, R.string.network);
        }

        // The typeface is loaded from assets each time the view is created; createFromAsset throws
        // if Railway.otf is absent from the assets.
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        tv.setTypeface(typeFace);
    }

    /**
     * Runs the fetch off the main thread and the parsing and binding on it, in the order
     * onPreExecute, doInBackground, onPostExecute. A new task starts each time the view is
     * created.
     */
    private class GetNearbyData extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If showing the progress dialog fails, it is dismissed and a network error is shown,
            // but the task still goes on to fetch.
            try {
                uu.progressDialog(act, R.string.wait);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showNWError(act, R.string.network);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays null if the call fails, so parsing in onPostExecute throws into its catch.
            String res = null;
            try {
                // The request carries no form fields; the whole list comes back in one reply.
                res = ServiceHandler.makeServiceCall(URL_Nearby, "", method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                ArrayList<Bean_Nearby> arrayList = new ArrayList<>();
                JSONObject obj = new JSONObject(s);
                // A missing key gives null here, so length() throws and the catch handles it.
                JSONArray array = obj.optJSONArray("Near_By_Info_Array");
                // Each element must be an object with Name, Address, Latitude and Longitude.
                // getString throws on a missing key, and a non-object element gives null from
                // optJSONObject. Either way, one bad element sends the whole list to the catch, so
                // no partial list is shown.
                for (int i = 0; i < array.length(); i++) {
                    Bean_Nearby bn = new Bean_Nearby();
                    bn.setName(array.optJSONObject(i).getString("Name").toString());
                    bn.setAddress(array.optJSONObject(i).getString("Address").toString());
                    bn.setLat(array.optJSONObject(i).getString("Latitude").toString());
                    bn.setLng(array.optJSONObject(i).getString("Longitude").toString());
                    arrayList.add(bn);
                }

                // The adapter and layout manager are built only after every row has been read, so
                // the list appears in one step.
                adp = new AdapterNearby(act, arrayList);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(act);
                lv.setLayoutManager(layoutManager);
                lv.setAdapter(adp);
                // The dialog is dismissed last, after the list is bound.
                uu.dissmissProgress();
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                // The same json warning shows whatever the cause: a null reply, text that is not
                // JSON, or a missing field.
                uu.showWarning(act, R.string.json);
            }
        }
    }
}
