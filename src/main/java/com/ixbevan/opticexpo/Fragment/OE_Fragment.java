/*
 * Shows the expo information page: an HTML description in a WebView, a banner image, and a
 * two-column grid of five tiles that open other screens. onViewCreated wires the host activity's
 * toolbar icons, configures the shared ImageLoader, fills the grid with fixed entries and, when
 * connected, starts GetData. GetData posts to uu.URL plus "Get_About_Us", then loads each entry's
 * description into the WebView and its image into the banner. Tapping a tile reads its title text
 * and replaces the activity's container with the matching fragment on the back stack.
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
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Adapter.AdapterDashboard;
import com.ixbevan.opticexpo.Bean.Bean_Dashboard;
import com.ixbevan.opticexpo.Listener.RecyclerItemClickListener;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OE_Fragment extends Fragment {

    ProgressBar progressBar;
    WebView tvContent;
    UserUtility uu;
    Activity act;
    ImageView ivbanner;
    /**
     * Reused by every tile tap; each tap begins a new transaction into it.
     */
    FragmentTransaction ft;
    private ArrayList<Bean_Dashboard> arrayList;
    private RecyclerView recyclerView;
    private FloatingActionButton fBack;
    // Image Loader Object
    ImageLoader imgloader;

    // URL's
    private String URL_ABOUTEXPO,method;

    public OE_Fragment(){
        URL_ABOUTEXPO=uu.URL+"Get_About_Us";
        method="POST";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // act is kept for the listeners, the image loader and the task, which all run after this
        // call.
        super.onCreate(savedInstanceState);
        // Get Activity obj.
        act     =  getActivity();
        // Get UserUtility obj
        uu      = new UserUtility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.oe_fragment, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The profile and download icons live in the host activity's toolbar, so they are found
        // through getActivity() and their listeners replace any set by another fragment.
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
        ImageView iSet = (ImageView) getActivity().findViewById(R.id.db_iv_logout);
        iSet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The positive button casts act to DashBoardActivity, so this fragment only works
                // inside that activity; the null negative listener just closes the dialog.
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
        TextView tv = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tv.setText("Optic Expo");

        progressBar = (ProgressBar) view.findViewById(R.id.ot_progress);
        tvContent   = (WebView) view.findViewById(R.id.ot_tv_des);
        ivbanner    = (ImageView) view.findViewById(R.id.ot_iv_banner);

        recyclerView = (RecyclerView) view.findViewById(R.id.oe_recycler_view);
        fBack = (FloatingActionButton) view.findViewById(R.id.oe_bt_back);

        // Init ImageLoader
        imgloader = ImageLoader.getInstance();
        // Worker threads run at NORM_PRIORITY - 2, which is 5 - 2 = 3. Images are kept on disk
        // under names made from the MD5 of their URL, not in memory, and the view is cleared
        // before each load. The newest request is served first, and images are decoded scaled to
        // the target size.
        imgloader.init(new ImageLoaderConfiguration.Builder(act)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .cacheOnDisk(true)
                        .resetViewBeforeLoading(true)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .build())
                .build());

        arrayList = new ArrayList<Bean_Dashboard>();
        //set has fixed size true form better perfrom as when
        // content size change change i layout xml
        recyclerView.setHasFixedSize(true);
        // Disable focus on the list
        recyclerView.setFocusable(false);
        // set 2 in column structer
        GridLayoutManager gridLayoutManager = new GridLayoutManager(act, 2);
        gridLayoutManager.generateDefaultLayoutParams();
        recyclerView.setLayoutManager(gridLayoutManager);

        //add items in your arraylst

        arrayList.add(new Bean_Dashboard("Floor Plan", R.drawable.ic_floor_plan,false));
        arrayList.add(new Bean_Dashboard("Visitor", R.drawable.ic_visitor2,false));
        arrayList.add(new Bean_Dashboard("To Participate", R.drawable.ic_participate,false));
        arrayList.add(new Bean_Dashboard("About Expo", R.drawable.ic_about_expo,false));
        arrayList.add(new Bean_Dashboard("Participant List", R.drawable.ic_participation_list,false));

        // The adapter keeps the list built above; the tile titles it shows are what the click
        // handler below switches on.
        recyclerView.setAdapter(new AdapterDashboard(act, arrayList));


        // Back delegates to the activity, which pops the back stack entries pushed by the tile
        // taps below.
        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               act.onBackPressed();
            }
        });

        // Set on clicklisner on Recycler view
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(act, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A String switch compares with equals, so the case labels must match the titles
                // added above exactly, case included; text with no matching case falls through and
                // the tap does nothing.
                TextView tv = (TextView)view.findViewById(R.id.recycle_title);
                switch (tv.getText().toString()){
                    case "Floor Plan":

                        // Each case replaces the container's content and pushes a named back stack
                        // entry, so Back returns to this grid.
                        ft = getFragmentManager().beginTransaction();
                        Fragment fpFragment  = new FP_Fragment();
                        ft.replace(R.id.container, fpFragment);
                        ft.addToBackStack("FloorPlan");
                        ft.commit();
                        break;
                    case "About Expo":

                        ft = getFragmentManager().beginTransaction();
                        Fragment aeFragment  = new AE_Fragment();
                        ft.replace(R.id.container, aeFragment);
                        ft.addToBackStack("AboutExpo");
                        ft.commit();
                        break;
                    case "To Participate":

                        ft = getFragmentManager().beginTransaction();
                        Fragment prFragment  = new PR_Fragment();
                        ft.replace(R.id.container, prFragment);
                        ft.addToBackStack("Participate");
                        ft.commit();
                        break;
                    case "Visitor":

                        ft = getFragmentManager().beginTransaction();
                        Fragment visitorFragment  = new VisitorFragment();
                        ft.replace(R.id.container, visitorFragment);
                        ft.addToBackStack("Visitor");
                        ft.commit();
                        break;

                    case "Participant List":

                        ft = getFragmentManager().beginTransaction();
                        Fragment plFragment  = new PL_Fragment();
                        ft.replace(R.id.container, plFragment);
                        ft.addToBackStack("Participation");
                        ft.commit();
                        break;

                }
            }
        }));

        // Call Async class for webdata.
        if (uu.checkConnectivity()) {
            // The page content and banner are fetched only when a connection is found; otherwise
            // only the error is shown and the WebView stays empty.
            new GetData().execute();
        }else{
            uu.showNWError(act,R.string.internet);
        }
        // Applies the custom font to the toolbar title set to "Optic Expo" above.
        Typeface typeFace   = Typeface.createFromAsset(act.getAssets(),"Railway.otf");
        tv.setTypeface(typeFace);

    }

    /**
     * Runs once per execute: the UI setup runs on the main thread, the request on a worker, and
     * the results on the main thread again.
     */
    public class GetData extends AsyncTask<Void,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Progress Bar
                uu.progressDialog(act, R.string.wait);
                // The banner stays hidden and the progress bar spinning until an entry is
                // processed in onPostExecute. With an empty array the dialog and the progress
                // bar are closed and the banner stays hidden.
                ivbanner.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showNWError(act, R.string.network);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // res stays null when the call throws; parsing that null fails and lands in the catch.
            String res = null;
            try {
                res = ServiceHandler.makeServiceCall(URL_ABOUTEXPO, "",method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // Parsing fails into the catch when s is null or not a JSON object, and the JSON
                // warning is shown.
                JSONObject root = new JSONObject(s);
                // optJSONArray gives null when "About_Us_Array" is missing, and the length() call
                // in the loop then throws into the catch.
                JSONArray About_Us_Array = root.optJSONArray("About_Us_Array");
                // Every entry overwrites the same WebView and banner, so the last entry with a
                // non-empty value wins. An empty array runs once into the else branch.
                for (int i = 0; i < Math.max(About_Us_Array.length(), 1); i++) {

                    if (About_Us_Array.length() != 0) {


                        // getString throws when "Description" is absent, sending the whole result
                        // to the catch; an empty value only skips the WebView update, leaving its
                        // earlier content.
                        if (!About_Us_Array.optJSONObject(i).getString("Description").toString().equalsIgnoreCase("")) {
                            String data = About_Us_Array.optJSONObject(i).getString("Description").toString();

                            // Every '^' becomes a double quote first. The text is the format's
                            // argument, so a '%' in it is shown as it is.
                            tvContent.loadData(String.format("%s", data.replace('^','"')),
                                "text/html", "utf-8");
                        }
                        // displayImage loads asynchronously, and with resetViewBeforeLoading the
                        // banner is cleared before the new image arrives.
                        if (!About_Us_Array.optJSONObject(i).getString("Venue_Image").toString().equalsIgnoreCase("")) {
                            String imagelink = About_Us_Array.optJSONObject(i).getString("Venue_Image").toString();
                            imgloader.displayImage(imagelink, ivbanner);
                        }
                        // After the first entry the dialog and spinner are closed and the banner
                        // is shown; later entries repeat these calls.
                        uu.dissmissProgress();
                        progressBar.setVisibility(View.GONE);
                        ivbanner.setVisibility(View.VISIBLE);

                    } else {
                        // The spinner is hidden, but the banner keeps the GONE state set in
                        // onPreExecute.
                        uu.dissmissProgress();
                        progressBar.setVisibility(View.GONE);
                        uu.ToastMsg("Due To Some Technical Error, Please Try Again.");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.json);
            }
        }
    }
}
