/*
 * Shows a list of news items fetched from the server and opens a popup with the full item when a
 * row is tapped. onViewCreated wires the host activity's toolbar icons and builds the list. When a
 * connection is available it starts GetNewsData, which posts to uu.URL plus "Select_All_News" on a
 * worker thread and fills the RecyclerView in onPostExecute. While the fragment is resumed, a
 * local "news" broadcast starts the same load again. The popup copies its content from the tapped
 * row's own views, not from the list data, so it shows whatever the adapter bound there.
 */
package com.ixbevan.opticexpo.Fragment;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Adapter.AdapterNews;
import com.ixbevan.opticexpo.Bean.Bean_News;
import com.ixbevan.opticexpo.JustifyText.TextViewEx;
import com.ixbevan.opticexpo.Listener.RecyclerItemClickListener;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class News_Fragment extends Fragment implements
        GoogleApiClient.OnConnectionFailedListener {
    private FloatingActionButton fBack;
    /**
     * Popup for the tapped item, created anew on every tap; the share and close listeners dismiss
     * whichever one is showing.
     */
    Dialog dd;
    // UserUtility class Object.
    UserUtility uu;
    Activity act;
    RecyclerView lv;
    /**
     * Handed to the first adapter in onViewCreated; onPostExecute fills its own local list
     * instead, so this one stays empty.
     */
    ArrayList<Bean_News> arraynews;
    AdapterNews adp;
    // URL's
    private String URL_News;
    /**
     * Passed as the request method to ServiceHandler.makeServiceCall together with URL_News.
     */
    private String method = "POST";

    /**
     * The request address is fixed once per instance, at construction, as uu.URL followed by
     * "Select_All_News".
     */
    public News_Fragment() {
        URL_News = uu.URL + "Select_All_News";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // act is kept here because the click listeners and the background task use it long after
        // this call.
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

        // The toolbar views belong to the host activity's layout, not to this fragment's view, so
        // they are looked up through getActivity(); setOnClickListener replaces whatever listener
        // another fragment set on the same icon.
        ImageView iv = (ImageView) getActivity().findViewById(R.id.db_iv_user);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start Edit Activity Page.
                Intent iu = new Intent(getActivity(),SU_Activity.class);
                iu.putExtra("task","update");
                startActivity(iu);
            }
        });

        TextView tv = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tv.setText("News");
        ImageView iSet = (ImageView) getActivity().findViewById(R.id.db_iv_logout);
        iSet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The icon asks before downloading; the positive button casts act to
                // DashBoardActivity, so this fragment only works inside that activity, and the
                // null negative listener just closes the dialog.
                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);
                ad.setPositiveButton(R.string.positiveButton, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((DashBoardActivity)act).DownFile(((DashBoardActivity)act).getBrochurefile());
                            }
                        });
                ad.setNegativeButton(R.string.negativeButton, null);
                ad.show();
            }
        });

        lv = (RecyclerView) view.findViewById(R.id.listview);
        fBack = (FloatingActionButton) view.findViewById(R.id.nf_bt_back);
        // Arraylistobj
        arraynews = new ArrayList<Bean_News>();
        // This adapter is not attached to lv; the list gets its adapter and layout manager only in
        // onPostExecute, so it stays blank until data arrives.
        adp=new AdapterNews(act,arraynews,"news");
        // check Internet Connection.
        if (uu.checkConnectivity()) {
            new GetNewsData().execute();
        }else{
            // Without a connection no task starts and the list keeps no adapter, so only the error
            // is shown.
            uu.showNWError(act, R.string.network);
        }

        // Add onclick listner to rcycler view item.
        lv.addOnItemTouchListener(new RecyclerItemClickListener(act, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                dd = new Dialog(act);
                // Android requires the no-title feature to be requested before setContentView, so
                // this must stay ahead of it.
                dd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dd.setContentView(R.layout.news_popup);
                dd.setCancelable(true);

                // Mapping.
                final ImageView iv         = (ImageView)dd.findViewById(R.id.news_iv_img);
                TextView        tvTitle    = (TextView)dd.findViewById(R.id.news_pop_title);
                final TextViewEx tvDesc      = (TextViewEx) dd.findViewById(R.id.news_pop_desc);
                TextView        tvDate     = (TextView)dd.findViewById(R.id.news_pop_date);
                Button          btnShare   = (Button)dd.findViewById(R.id.news_popup_btnShare);
                ImageView       ivClose    = (ImageView)dd.findViewById(R.id.news_iv_close);
                // The font is loaded from assets on every tap and applied only to the description.
                Typeface typeFace   = Typeface.createFromAsset(act.getAssets(),"Railway.otf");
                tvDesc.setTypeface(typeFace);

                // Add content.
                ImageView teIcon     =(ImageView) view.findViewById(R.id.news_iv_icon);
                TextView teTitle     =(TextView)  view.findViewById(R.id.news_tv_title);
                final TextView teJsont   =(TextView)  view.findViewById(R.id.news_tv_desc);
                TextView teDate      =(TextView)  view.findViewById(R.id.news_tv_date);

                iv.setImageDrawable(teIcon.getDrawable());
                tvTitle.setText(teTitle.getText());
                tvDesc.setText(String.valueOf(teJsont.getText()),true);
                tvDate.setText(teDate.getText());

                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    dd.dismiss();
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The shared text is the title, one space, then the description, so the title
                    // "Opening" and the description "Doors at ten" are sent as "Opening Doors at
                    // ten"; the title also heads the chooser.
                    shareIntent.putExtra(Intent.EXTRA_TEXT,tvTitle.getText().toString()+" "+tvDesc.getText().toString());
                    act.startActivity(Intent.createChooser(shareIntent, tvTitle.getText().toString()));
                    }
                });

                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       dd.dismiss();
                    }
                });

                // Window size is set after the content and before show, so the popup spans the
                // screen width and wraps its height.
                dd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                dd.show();
            }
        }));

        // The custom font goes on the activity's toolbar title that was set to "News" above.
        Typeface typeFace   = Typeface.createFromAsset(act.getAssets(),"Railway.otf");
        tv.setTypeface(typeFace);
        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.onBackPressed();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored activity value is cleared, then set to "N"; onPause clears it again, so it
        // holds "N" only while this fragment is resumed.
        uu.setActBlank();
        uu.setActPreference("N");
        // Registration here and removal in onPause limit reloads to the time the fragment is
        // visible.
        LocalBroadcastManager.getInstance(act).registerReceiver(mMessageReceiver,
                new IntentFilter("news"));
    }

    @Override
    public void onPause() {
        uu.setActBlank();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
    // Handler for received "news" broadcasts: reloads the news list.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast runs a new task with its own progress dialog, with no connectivity
            // check on this path.
            new GetNewsData().execute();

        }
    };

    // Empty Prefernce.
    public void emptyPref() {
        uu.setUserBlank();
        uu.setImgBlank();
        uu.setNameBlank();
        uu.setIdBlank();
        uu.setUtiBlank();

        Intent i = new Intent(getActivity(),LoginActivity.class);
        startActivity(i);
        getActivity().finish();
    }

    // Async Class for News Data.
    private class GetNewsData extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Progress Bar
                uu.progressDialog(act,R.string.wait);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showNWError(act, R.string.network);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // res stays null when the call throws, and that null reaches onPostExecute, where
            // parsing fails into the catch.
            String res = null;
            try {
                res = ServiceHandler.makeServiceCall(URL_News, "",method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A fresh local list, shadowing the field, so every load rebuilds the items from
                // nothing.
                ArrayList<Bean_News> arraynews = new ArrayList<Bean_News>();
                JSONObject root = new JSONObject(s);
                // optJSONArray gives null when "News_Array" is missing or not an array;
                // resarr.length() then throws and the catch shows the JSON warning.
                JSONArray resarr = root.optJSONArray("News_Array");

                for (int i = 0; i < resarr.length(); i++) {
                    Bean_News br = new Bean_News();

                    if(resarr.length() != 0){
                        // getString throws when a key is absent, which aborts the loop: if the
                        // third entry lacks "Title", the two rows already attached stay shown and
                        // the warning appears. An empty value only skips the setter, so the bean
                        // keeps its default.
                        if (!resarr.optJSONObject(i).getString("Title").toString().equalsIgnoreCase("")) {
                            br.setName(resarr.optJSONObject(i).getString("Title").toString());
                        }
                        if (!resarr.optJSONObject(i).getString("NewsDate").toString().equalsIgnoreCase("")) {
                            br.setDate(resarr.optJSONObject(i).getString("NewsDate").toString());
                        }

                        if (!resarr.optJSONObject(i).getString("Description").toString().equalsIgnoreCase("")) {
                            br.setDes(resarr.optJSONObject(i).getString("Description").toString());
                        }

                        if (!resarr.optJSONObject(i).getString("Image_Path").toString().equalsIgnoreCase("")) {
                            br.setIcon(resarr.optJSONObject(i).getString("Image_Path").toString());
                        }

                        arraynews.add(br);
                        // The adapter and layout manager are rebuilt and reattached for each
                        // entry, so with three entries the list is set three times and the last
                        // adapter holds all three.
                        adp = new AdapterNews(act, arraynews,"news");

                        adp.notifyDataSetChanged();

                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act);
                        lv.setLayoutManager(linearLayoutManager);

                        lv.setAdapter(adp);
                        uu.dissmissProgress();

                    }else{

                        uu.dissmissProgress();
                        uu.ToastMsg("Due To Some Technical Error, Please Try Again.");
                    }
                }
                // Closes the dialog after the loop too, which covers an empty array, where the
                // loop body never runs.
                uu.dissmissProgress();

            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.json);
            }
        }

    }
}
