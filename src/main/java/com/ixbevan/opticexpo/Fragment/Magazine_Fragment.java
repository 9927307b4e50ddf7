/*
 * Fetches the list of magazines from the server, shows it in a RecyclerView and opens a tapped
 * magazine as a PDF. onCreate captures the host activity and a UserUtility, and onViewCreated and
 * the GetNewsData task both use them. onViewCreated wires the host's header views (title, user
 * icon, download icon), wires the back button and starts the fetch. GetNewsData shows a progress
 * dialog, posts to the Get_All_Optic_Magazine service off the main thread, then builds Bean_News
 * rows from Optic_Magazine_Array and attaches an AdapterNews. Taps are resolved from the text of
 * the tapped row, not from any list field.
 */
package com.ixbevan.opticexpo.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Adapter.AdapterNews;
import com.ixbevan.opticexpo.Bean.Bean_News;
import com.ixbevan.opticexpo.Listener.RecyclerItemClickListener;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Magazine_Fragment extends Fragment {

    /**
     * HTTP method handed to ServiceHandler.makeServiceCall together with URL_MAG.
     */
    private String method;
    ArrayList<Bean_News> arraynews;
    AdapterNews adp;
    RecyclerView lv;
    private String URL_MAG;
    FloatingActionButton fBack;
    UserUtility uu;
    /**
     * Host activity, captured in onCreate; used as the Context for the dialog, the adapters and
     * the font, and cast to DashBoardActivity by the download dialog.
     */
    Activity act;

    public Magazine_Fragment() {
            // The endpoint is fixed once per instance: the uu.URL prefix followed by the service
            // name.
            URL_MAG = uu.URL + "Get_All_Optic_Magazine";
        method = "POST";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        uu = new UserUtility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.news_fragment, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views belong to the host activity's layout, not this fragment's, so their
        // listeners and the title are set again each time this fragment's view is created.
        ImageView ivUser = (ImageView) getActivity().findViewById(R.id.db_iv_user);

        ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent iu = new Intent(getActivity(), SU_Activity.class);
                iu.putExtra("task","update");
                startActivity(iu);

            }
        });

        TextView titltt = (TextView) getActivity().findViewById(R.id.db_tv_title);
        titltt.setText("Optic Trade Magazine");
        ImageView logout = (ImageView) getActivity().findViewById(R.id.db_iv_logout);
        // Despite the view id, a tap asks with download_message, and the positive button has the
        // host download its brochure file; the cast requires the host to be a DashBoardActivity.
        logout.setOnClickListener(new View.OnClickListener() {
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

                // A null listener makes the negative button just dismiss the dialog.
                ad.setNegativeButton(R.string.negativeButton, null);
                ad.show();


            }

        });

        lv = (RecyclerView) view.findViewById(R.id.listview);
        fBack = (FloatingActionButton) view.findViewById(R.id.nf_bt_back);
        arraynews = new ArrayList<>();
        // The RecyclerView receives its adapter and layout manager only in
        // GetNewsData.onPostExecute, which builds a fresh AdapterNews over its own list.
        adp = new AdapterNews(act, arraynews,"magazine");

        // No connectivity check precedes this fetch; a failed call returns null, and the parse in
        // onPostExecute then ends in the JSON warning.
        new GetNewsData().execute();

        lv.addOnItemTouchListener(new RecyclerItemClickListener(act, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
                pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The PDF URI is the text shown in the tapped row's news_tv_desc view, so the
                // handler does not depend on which list the current adapter holds.
                pdfOpenintent.setDataAndType(Uri.parse(((TextView) view.findViewById(R.id.news_tv_desc)).getText().toString()), "application/pdf");
                startActivity(pdfOpenintent);

            }
        }));

        // The font is applied to the host's title view, the same one whose text was set above.
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        TextView titlt = (TextView) getActivity().findViewById(R.id.db_tv_title);
        titlt.setTypeface(typeFace);

        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the host, so the button behaves like the system back key, including
                // popping any fragment back stack.
                act.onBackPressed();
            }
        });

    }

    /**
     * Blanks five stored user values through uu, then starts LoginActivity and finishes the host
     * so back does not return to it.
     */
    public void emptyPref() {
        uu.setUserBlank();
        uu.setImgBlank();
        uu.setNameBlank();
        uu.setIdBlank();
        uu.setUtiBlank();

        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
        getActivity().finish();
    }

    /**
     * Runs in three steps: onPreExecute shows the progress dialog on the main thread,
     * doInBackground makes the network call, and onPostExecute parses and binds on the main
     * thread; each path of onPostExecute dismisses the dialog.
     */
    private class GetNewsData extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the dialog cannot be shown, it is dismissed and the network error is shown, but
            // the task still goes on to doInBackground.
            try {
                uu.progressDialog(act, R.string.wait);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showNWError(act, R.string.network);
            }

        }

        @Override
        protected String doInBackground(Void... params) {

            String res = null;
            try {
                // The request body is empty; any exception is only logged, and the task then
                // returns null.
                res = ServiceHandler.makeServiceCall(URL_MAG, "", method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                ArrayList<Bean_News> arrayList = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(result);
                // optJSONArray gives null when the key is absent; the length call below then
                // throws, and the catch shows the JSON warning.
                JSONArray array = jsonObject.optJSONArray("Optic_Magazine_Array");


                for (int i = 0; i < array.length(); i++) {


                    Bean_News br = new Bean_News();

                    if (array.length() != 0) {

                        // getString throws if a key is missing, which stops the whole parse in the
                        // catch; an empty title or path just leaves that bean field unset, and the
                        // row is still added.
                        if (!array.optJSONObject(i).getString("MagazineTitle").toString().equalsIgnoreCase("")) {
                            br.setName(array.optJSONObject(i).getString("MagazineTitle").toString());
                        }
                        if (!array.optJSONObject(i).getString("FilePath").toString().equalsIgnoreCase("")) {
                            br.setDes(array.optJSONObject(i).getString("FilePath").toString());
                        }

                        arrayList.add(br);

                        // The adapter and layout manager are rebuilt and attached after every row,
                        // so three magazines bind the list three times, the last time over all
                        // three.
                        adp = new AdapterNews(act, arrayList,"magazine");
                        adp.notifyDataSetChanged();
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act);
                        lv.setLayoutManager(linearLayoutManager);
                        lv.setAdapter(adp);
                        uu.dissmissProgress();

                    } else {
                        uu.dissmissProgress();
                        uu.ToastMsg("Due To Some Technical Error, Please Try Again.");

                    }

                }
                // Also reached when the array is empty and the loop never runs, which leaves the
                // list without an adapter.
                uu.dissmissProgress();

            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                // Any parse failure, including a null result from a failed call, ends here.
                uu.showWarning(act, R.string.json);
            }
        }
    }
}
