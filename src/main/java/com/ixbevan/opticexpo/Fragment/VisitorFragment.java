/*
 * Shows visitor information inside the dashboard activity. Once the view exists, it sets the host
 * toolbar's title, font and click handlers. If uu reports connectivity, it starts GetData, which
 * posts to URL_Data in the background and then, on the main thread, loads the returned HTML into
 * the WebView and the banner URL into the shared ImageLoader. The loader is configured later in
 * onViewCreated than GetData is started, but onPostExecute cannot run until the main thread
 * finishes onViewCreated, so imgloader is set by then.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorFragment extends Fragment {
    WebView tvDescription;
    ImageLoader imgloader;
    ProgressBar progressBar;
    UserUtility uu;
    Button btDownload;
    Activity act;
    ImageView ivBanner;
    /**
     * The endpoint is the UserUtility base URL with the service name appended, and it is fixed
     * when the fragment object is constructed.
     */
    public String URL_Data = uu.URL + "Get_Visiter_Info";
    private String method = "POST";
    FragmentTransaction ft;
    private FloatingActionButton fBack;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is cached here because dialogs, asset loading and the GetData callbacks all
        // read act instead of calling getActivity() again.
        act =getActivity();

        // uu must be assigned here, before onViewCreated uses it for the connectivity check and
        // for dialogs.
        uu = new UserUtility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.visitor_fragment, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The profile image, title and logout icon belong to the host activity's layout, not this
        // fragment's view, so they are looked up through getActivity(). A tap on the profile image
        // opens SU_Activity with task "update".
        ImageView profileImage = (ImageView) getActivity().findViewById(R.id.db_iv_user);
        profileImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                Intent iu = new Intent(getActivity(),SU_Activity.class);
                iu.putExtra("task","update");
                startActivity(iu);
            }
        });

        TextView tvToolbarTittle = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tvToolbarTittle.setText("Visitor");

        ImageView Logout = (ImageView) getActivity().findViewById(R.id.db_iv_logout);
        // Tapping this icon asks for confirmation with the download message. On the positive
        // answer, the host is cast to DashBoardActivity and told to download its brochure file.
        Logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);
                ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DashBoardActivity) act).DownFile(((DashBoardActivity) act).getBrochurefile());
                    }
                });
                // A null listener makes the negative button only close the dialog.
                ad.setNegativeButton(R.string.negativeButton,null);
                ad.show();

            }
        });

        tvDescription = (WebView) view.findViewById(R.id.v_tv_des);
        btDownload = (Button) view.findViewById(R.id.v_et_download);
        ivBanner = (ImageView) view.findViewById(R.id.v_iv_banner);
        progressBar = (ProgressBar) view.findViewById(R.id.v_iv_loader);

        fBack = (FloatingActionButton) view.findViewById(R.id.vf_bt_back);
        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.onBackPressed();
            }
        });

        // Without connectivity no request is sent, and only the network alert appears.
        if (uu.checkConnectivity()) {
            new GetData().execute();
        }
        else{
            uu.showAlertDialog(act,R.string.network);
        }

        // The same ImageLoader singleton is shared across the app. This setup turns memory caching
        // off and names disk-cache files by an MD5 of the URL. LIFO ordering loads the most
        // recently requested image first.
        imgloader = ImageLoader.getInstance();
        imgloader.init(new ImageLoaderConfiguration.Builder(act)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(false)
                                .cacheOnDisk(true)
                                .resetViewBeforeLoading(true)
                                .considerExifParams(true)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .build()
                ).build());

        btDownload.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
                // A new transaction is needed on every click because a committed transaction
                // cannot be reused. Adding it to the back stack lets the back button, or fBack,
                // return to this fragment.
                ft = getFragmentManager().beginTransaction();

                VR_Fragment vrFragment = new VR_Fragment();
                ft.replace(R.id.container, vrFragment);
                ft.addToBackStack("vr");
                ft.commit();


            }
        });
        SetFontText();
    }

    /**
     * Must run after btDownload is assigned in onViewCreated. It applies the "Railway.otf" asset
     * font to the download button and the activity's toolbar title.
     */
    public void SetFontText() {
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        btDownload.setTypeface(typeFace);
        TextView tvToolbarTittle = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tvToolbarTittle.setTypeface(typeFace);
    }

    /**
     * Loads the visitor data off the main thread. onPreExecute swaps the banner for a spinner and
     * a wait dialog, doInBackground performs the POST, and onPostExecute fills the views and
     * closes the dialog.
     */
    public class GetData extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                ivBanner.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                uu.progressDialog(act, R.string.wait);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showNWError(act,R.string.network);
            }
        }


        @Override
        protected String doInBackground(Void... params) {
            // Stays null when the service call throws. The JSONObject constructor in onPostExecute
            // then fails, and the catch there shows the JSON warning.
            String response = null;
            try {
                response = ServiceHandler.makeServiceCall(URL_Data, "",method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String dataJson) {
            super.onPostExecute(dataJson);
            try {

                JSONObject jsonData = new JSONObject(dataJson);
                // optJSONArray gives null when the key is missing. In that case jArry.length()
                // throws, so a reply without this array also ends in the catch below.
                JSONArray jArry = jsonData.optJSONArray("Visitor_Information_Array");
                // Each item overwrites the description and banner of the one before, so the last
                // non-empty values are kept; an empty array runs once into the else branch,
                // which closes the dialog and shows the message.
                for (int i = 0; i < Math.max(jArry.length(), 1); i++) {
                    if(jArry.length()!= 0) {
                        // getString throws when an item lacks "Description" or "Image_Path", which
                        // leaves the loop for the catch. Empty strings skip only that view's
                        // update.
                        if (!jArry.optJSONObject(i).getString("Description").toString().equalsIgnoreCase("")) {
                            // '^' in the served HTML is turned back into double quotes
                            tvDescription.loadData(String.format("%s", jArry.optJSONObject(i).getString("Description").toString().replace('^', '"')), "text/html", "utf-8");
                        }
                        if (!jArry.optJSONObject(i).getString("Image_Path").toString().equalsIgnoreCase("")) {
                            String imagelink = jArry.optJSONObject(i).getString("Image_Path").toString();
                            imgloader.displayImage(imagelink, ivBanner);
                        }
                        // Closing the dialog and showing the banner run once per item, so with
                        // three items they run three times. Each repeat leaves the same visible
                        // state.
                        uu.dissmissProgress();
                        progressBar.setVisibility(View.GONE);
                        ivBanner.setVisibility(View.VISIBLE);
                    }
                    else{
                        uu.dissmissProgress();
                        progressBar.setVisibility(View.GONE);
                        uu.ToastMsg("Due To Some Technical Error, Please Try Again.");
                    }
                }
            } catch (Exception e) {
                // Any parse failure lands here: a null response, a non-object reply, a missing
                // array or a missing key. The dialog is closed and the JSON warning is shown.
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act,R.string.json);
            }
        }
    }
}
