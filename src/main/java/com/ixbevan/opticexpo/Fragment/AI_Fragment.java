/*
 * Shows an "About The Industry" screen inside the dashboard activity by fetching a description and
 * a banner image from the server and rendering them. onCreate keeps the host activity and a
 * UserUtility. onViewCreated wires the activity's header buttons, sets the title and its font,
 * configures the shared ImageLoader, and starts GetData only if the connectivity check passes.
 * GetData posts to the endpoint on a background thread. Back on the main thread it parses the JSON
 * array, loads the HTML into the WebView and the image into the banner, and closes the progress
 * dialog on every outcome.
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
import com.ixbevan.opticexpo.Activity.LoginActivity;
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

public class AI_Fragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Renders the server's Description field as HTML.
     */
    private WebView tvDescription;
    /**
     * Host activity captured in onCreate and used later for dialogs, assets and back navigation.
     */
    private Activity act;
    private UserUtility uu;
    /**
     * Endpoint is UserUtility's base URL plus "Get_About_Us"; method is handed to ServiceHandler
     * together with an empty body.
     */
    private String URL_INDUSTRY = uu.URL + "Get_About_Us", method = "POST";
    private ImageLoader imgloader;
    private ProgressBar progressBar;
    private ImageView if_ivBanner;
    private FloatingActionButton fBack;

    public AI_Fragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so act and uu are set before any listener or GetData
        // touches them.
        act = getActivity();
        uu = new UserUtility();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ai_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((ImageView) getActivity().findViewById(R.id.db_iv_user)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iu = new Intent(getActivity(), SU_Activity.class);
                iu.putExtra("task", "update");
                startActivity(iu);
            }
        });

        ((ImageView) getActivity().findViewById(R.id.db_iv_logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image with the logout id asks for confirmation with the download
                // message; the negative button only closes the dialog.
                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);
                // Casts act to DashBoardActivity, so the tap throws ClassCastException under any
                // other host.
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


        ((TextView) getActivity().findViewById(R.id.db_tv_title)).setText("About The Industry");
        tvDescription = (WebView) view.findViewById(R.id.ai_tv_tvdescription);
        if_ivBanner = (ImageView) view.findViewById(R.id.ai_iv_banner);
        progressBar = (ProgressBar) view.findViewById(R.id.ai_iv_loader);
        fBack = (FloatingActionButton) view.findViewById(R.id.ai_bt_back);


        // Configures the process-wide loader: thread priority MIN_PRIORITY + 2 = 3, MD5-derived
        // disk file names, disk cache on and memory cache off, a LIFO queue so the newest request
        // loads first, and exact scaling that honors EXIF orientation.
        imgloader = ImageLoader.getInstance();
        imgloader.init(new ImageLoaderConfiguration.Builder(act)
                .threadPriority(Thread.MIN_PRIORITY + 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(false).cacheOnDisk(true)
                        .resetViewBeforeLoading(true).considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY).build()).build());


        // Without connectivity no request is made, and the banner and loader keep their layout
        // defaults.
        if (UserUtility.checkConnectivity())
            new GetData().execute();
        else {
            uu.showNWError(act, R.string.internet);
        }

        Typeface typeFace;
        // Reads the font from assets on every view creation; createFromAsset throws if the asset
        // is missing.
        typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        ((TextView) getActivity().findViewById(R.id.db_tv_title)).setTypeface(typeFace);

        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling, so the result depends on its back
                // stack.
                act.onBackPressed();
            }
        });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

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
     * onPreExecute shows the loaders on the main thread, doInBackground fetches the raw response,
     * and onPostExecute parses it and updates the views.
     */
    public class GetData extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Hides the banner until data arrives while both the inline ProgressBar and a
                // modal dialog are shown.
                if_ivBanner.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                uu.progressDialog(act, R.string.wait);

            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showNWError(act, R.string.json);
            }
        }


        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                // Any exception leaves res null, which onPostExecute then turns into the JSON
                // warning.
                res = ServiceHandler.makeServiceCall(URL_INDUSTRY, "", method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                // A null or non-JSON response throws here, and a missing "About_Us_Array" makes
                // optJSONArray return null so length() throws; in both cases the catch closes the
                // dialog and warns.
                JSONObject objMrc = new JSONObject(s);
                JSONArray arrMrc = objMrc.optJSONArray("About_Us_Array");
                // An empty array runs once into the else branch, which closes the dialog.
                for (int i = 0; i < Math.max(arrMrc.length(), 1); i++) {
                    if (arrMrc.length() != 0) {


                        // Each entry overwrites the WebView and banner, so with several entries
                        // the last non-empty fields win; getString throws if a key is absent.
                        if (!arrMrc.optJSONObject(i).getString("Description").toString().equalsIgnoreCase("")) {
                            // Turns every '^' into a double quote before loading the HTML as
                            // UTF-8; for example, <a href=^x^> becomes <a href="x">.
                            tvDescription.loadData(String.format("%s", arrMrc.optJSONObject(i).getString("Description").replace('^', '"').toString()), "text/html", "utf-8");

                        }

                        if (!arrMrc.optJSONObject(i).getString("Venue_Image").toString().equalsIgnoreCase("")) {
                            String imagelink = arrMrc.optJSONObject(i).getString("Venue_Image").toString();
                            imgloader.displayImage(imagelink, if_ivBanner);
                        }


                        // This sits inside the loop, so with several entries it runs once per
                        // entry.
                        uu.dissmissProgress();
                        progressBar.setVisibility(View.GONE);
                        if_ivBanner.setVisibility(View.VISIBLE);
                    } else {
                        uu.dissmissProgress();
                        progressBar.setVisibility(View.GONE);
                        // An empty array leaves the banner hidden and shows a toast rather than a
                        // dialog.
                        uu.ToastMsg(getResources().getString(R.string.json));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                // Parse failures use the warning dialog, unlike the toast for an empty array.
                uu.showWarning(act, R.string.json);

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
