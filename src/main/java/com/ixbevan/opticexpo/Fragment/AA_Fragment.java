/*
 * Shows an HTML description in a WebView and a banner image, both fetched from the server's
 * Get_Association_Info endpoint. onCreate keeps the host activity and a UserUtility instance,
 * which the later steps use for dialogs, fonts and messages. onViewCreated wires click handlers
 * and the title on views that belong to the host activity, configures the shared ImageLoader, then
 * starts GetData only if the connectivity check passes. GetData shows a wait dialog and spinner,
 * posts the request on a worker thread, then parses the reply on the main thread and fills the
 * WebView and banner. The host must be a DashBoardActivity, because the download handler casts the
 * activity to it.
 */
package com.ixbevan.opticexpo.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This fragment class is used to display about association and its details
 */
public class AA_Fragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener{

    /**
     * Set in onCreate and read by the dialogs, the font loading and GetData, so it is null until
     * onCreate has run.
     */
    private Activity act;
    private WebView tvDescription;
    private ImageView ivBanner;
    private ImageLoader imgloader;
    private ProgressBar progressBar;
    private FloatingActionButton fBack;
    private UserUtility uu;
    /**
     * Built once per instance from UserUtility.URL; method is passed with an empty body to
     * ServiceHandler.makeServiceCall.
     */
    private String URL_ASSOCIATION = UserUtility.URL+"Get_Association_Info",method = "POST";

    /*
    * Method used to initialize Activity and Utility Class
    * */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onCreate runs after the fragment is attached.
        act = getActivity();
        uu = new UserUtility();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootview = inflater.inflate(R.layout.aa_fragment,container,false);
        return rootview;
    }

    /*
   * Method used to use to initialize views
   * */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These ids are looked up in the host activity's layout, not in this fragment's view, so
        // that layout must contain them or the listener call fails on a null view.
        ImageView iu = (ImageView)getActivity().findViewById(R.id.db_iv_user);
        iu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iu = new Intent(getActivity(),SU_Activity.class);
                iu.putExtra("task","update");
                startActivity(iu);
            }
        });
        // A click on this icon asks for confirmation and, on the positive button, has the
        // DashBoardActivity download the file returned by getBrochurefile.
        ImageView logout = (ImageView) getActivity().findViewById(R.id.db_iv_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);
                ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DashBoardActivity) act).DownFile(((DashBoardActivity) act).getBrochurefile());
                    }
                });
                // A null listener means the negative button only closes the dialog.
                ad.setNegativeButton(R.string.negativeButton,null);
                ad.show();
            }
        });
        TextView tv = (TextView)getActivity().findViewById(R.id.db_tv_title);
        tv.setText("About Association");
        // The font is read from the app's assets each time the view is created, and the same face
        // is applied to the shared title view.
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        tv.setTypeface(typeFace);
        tvDescription = (WebView) view.findViewById(R.id.aa_tv_tvdescription);
        ivBanner = (ImageView) view.findViewById(R.id.aa_iv_banner);
        progressBar = (ProgressBar) view.findViewById(R.id.aa_iv_loader);
        fBack = (FloatingActionButton) view.findViewById(R.id.aa_bt_back);
        // ImageLoader is a process-wide singleton; the library ignores init once a configuration
        // is set, so whichever screen calls init first keeps its settings.
        imgloader = ImageLoader.getInstance();
        // LIFO loads the newest queued image first, images are cached on disk under MD5 file names
        // but not in memory, and EXACTLY decodes them to the target view's size.
        imgloader.init(new ImageLoaderConfiguration.Builder(act).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(false)
                        .cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY).build()).build());
        // Without connectivity no request is made, so the spinner and banner keep their layout
        // defaults.
        if(uu.checkConnectivity()) {
            new GetData().execute();
        } else{
            uu.showNWError(act,R.string.internet);
        }
        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.onBackPressed();
            }
        });
    }

    /*
    * Method used to get data from server
    * */
    public class GetData extends AsyncTask<Void,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The banner stays hidden and the spinner stays visible until onPostExecute swaps
                // them back.
                ivBanner.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                uu.progressDialog(act,R.string.wait);
            } catch (Exception e){
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showNWError(act,R.string.internet);
            }
        }
        @Override
        protected String doInBackground(Void... arg0) {
            // If the call throws, null is returned; new JSONObject(null) then throws in
            // onPostExecute, whose catch closes the dialog and shows the json warning.
            String response = null;
            try {
                response = ServiceHandler.makeServiceCall(URL_ASSOCIATION,"",method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try
            {
                // A missing Association_Info_Array makes optJSONArray return null, so ja.length()
                // throws and the catch block below handles it.
                JSONObject jo = new JSONObject(result);
                JSONArray ja = jo.optJSONArray("Association_Info_Array");
                // Each entry overwrites what the previous one loaded, so the last non-empty
                // Description and Image_Path win. An empty array runs once into the else branch,
                // which closes the dialog and shows the message.
                for(int i=0;i<Math.max(ja.length(), 1);i++)
                {
                    if(ja.length() !=0)
                    {
                        // getString throws when the key is absent, and optJSONObject returns null
                        // for an entry that is not an object; both cases end in the catch block.
                        if(!ja.optJSONObject(i).getString("Description").toString().equalsIgnoreCase("")) {
                            String description = ja.optJSONObject(i).getString("Description").toString();
                            // Each '^' from the server becomes a double quote, e.g. <a href=^x^>
                            // becomes <a href="x">.
                            description = description.replace('^', '"');
                            String mimeType = "text/html";
                            String encoding = "utf-8";
                            // The description is the format's argument, so a '%' in it is
                            // shown as it is.
                            String htmlText = String.format("%s", description);
                            tvDescription.loadData(htmlText,mimeType,encoding);
                        }
                        if(!ja.optJSONObject(i).getString("Image_Path").toString().equalsIgnoreCase("")) {
                            String imagelink = ja.optJSONObject(i).getString("Image_Path").toString();
                            imgloader.displayImage(imagelink, ivBanner);
                        }
                        uu.dissmissProgress();
                        progressBar.setVisibility(View.GONE);
                        ivBanner.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        uu.dissmissProgress();
                        progressBar.setVisibility(View.GONE);
                        uu.ToastMsg(getResources().getString(R.string.json));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act,R.string.json);
            }
        }
    }
    /**
     * Empty, so connection failures reported through this callback have no effect.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
