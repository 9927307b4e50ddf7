/*
 * Shows the expo description, a venue image, website and brochure buttons and a map marker, using
 * two independent requests. GetLatLong posts to Get_Company_Info, stores the coordinate strings
 * and asks the MapView for its map to place a marker. GetData posts to Get_About_Us, fills the
 * WebView and banner, and stores the website and brochure links that the button handlers read
 * later. onViewCreated starts GetLatLong only when the connectivity check passes, but starts
 * GetData unconditionally. The fragment forwards onCreate, onResume, onPause, onDestroy and
 * onLowMemory to the MapView, as a MapView requires. The host must be a DashBoardActivity, because
 * the download handlers cast the activity to it.
 */
package com.ixbevan.opticexpo.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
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
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * This fragment class is used to display about Expo its details and Map
 */
public class AE_Fragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener  {

    /**
     * Receives its lifecycle calls from this fragment; getMapAsync is only called after onCreate
     * has been forwarded in onViewCreated.
     */
    private MapView mapView;
    private Button btWebsite, btDownload;
    private FloatingActionButton fBack;

    private UserUtility uu;
    /**
     * Parsed from Lat and Long inside the map callback, not when the reply arrives.
     */
    private Double latitude, longitude;
    /**
     * Lat and Long are written by GetLatLong, websitelink and downloadlink by GetData; each stays
     * null until its task stores a non-empty value.
     */
    private String websitelink, downloadlink,Lat,Long;
    /**
     * Cleared in onStop; the map callback uses its own parameter of the same name.
     */
    private GoogleMap googleMap;
    private Activity act;
    private WebView tvDescription;
    private ImageView ivBanner;
    private ProgressBar progressBar;
    private ImageLoader imgloader;
    /**
     * Both requests use the same method and an empty body.
     */
    private String URL_ABOUTEXPO = UserUtility.URL + "Get_About_Us", URLLatLong = UserUtility.URL + "Get_Company_Info",method = "POST";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        uu = new UserUtility();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.ae_fragment, container, false);
        return rootview;
    }

    /*
    * Method used to use to initialize views
    * */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These ids are looked up in the host activity's layout, so that layout must contain them
        // or the listener call fails on a null view.
        ImageView iu = (ImageView) getActivity().findViewById(R.id.db_iv_user);
        iu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iu = new Intent(getActivity(), SU_Activity.class);
                iu.putExtra("task", "update");
                startActivity(iu);
            }
        });
        // A click on this icon asks for confirmation and, on the positive button, has the
        // DashBoardActivity download the file returned by getBrochurefile.
        ImageView logout = (ImageView) getActivity().findViewById(R.id.db_iv_logout);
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
                ad.setNegativeButton(R.string.negativeButton, null);
                ad.show();
            }
        });
        TextView tv = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tv.setText("About The Expo");
        tvDescription = (WebView) view.findViewById(R.id.tvweb);
        btWebsite = (Button) view.findViewById(R.id.ae_et_website);
        btDownload = (Button) view.findViewById(R.id.ae_et_download);
        fBack = (FloatingActionButton) view.findViewById(R.id.ae_bt_back);
        mapView = (MapView) view.findViewById(R.id.ae_map);
        // The saved state is passed so the MapView can restore itself; this must come before any
        // getMapAsync call made by GetLatLong.
        mapView.onCreate(savedInstanceState);
        ivBanner = (ImageView) view.findViewById(R.id.ae_iv_banner);
        progressBar = (ProgressBar) view.findViewById(R.id.ae_iv_loader);
        // Initializes the Maps classes so that BitmapDescriptorFactory and CameraUpdateFactory can
        // be used in the map callback.
        MapsInitializer.initialize(getActivity());
        // Without connectivity only the marker request is skipped; GetData below still runs and,
        // if the call fails, ends in its catch block.
        if (uu.checkConnectivity()) {
            new GetLatLong().execute();
        } else {
            uu.showWarning(act, R.string.network);
        }
        // Must follow the lookups of btWebsite and btDownload above, because it sets their
        // typeface.
        SetFontText();
        imgloader = ImageLoader.getInstance();
        // The library ignores init once ImageLoader is configured, so whichever screen calls init
        // first keeps its settings.
        imgloader.init(new ImageLoaderConfiguration.Builder(act).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(false)
                        .cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY).build()).build());
        new GetData().execute();
        btWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://" + websitelink));
                getActivity().startActivity(i);
            }
        });
        btDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);
                ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DashBoardActivity) act).DownFile(downloadlink);
                    }
                });
                ad.setNegativeButton(R.string.negativeButton, null);
                ad.show();
            }
        });

        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.onBackPressed();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only this field is cleared; the MapView itself is released in onDestroy.
        googleMap = null;
    }

    @Override
    public void onResume() {
        // The MapView is resumed and paused together with the fragment so the map draws only while
        // the screen is in the foreground.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }
    /*
    * Method used to get latitude and longitude from server
    * */
    public class GetLatLong extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            String response = null;
            try {
                response = ServiceHandler.makeServiceCall(URLLatLong, "", method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jo = new JSONObject(result);
                JSONArray ja = jo.optJSONArray("Company_Info_Array");
                // Each entry registers its own map callback, and that callback reads the Lat and
                // Long fields when it runs rather than values copied in this pass, so a later
                // entry can change what an earlier callback sees; an empty array registers none
                // and the map gets no marker.
                for (int i = 0; i < ja.length(); i++) {
                    // An empty value leaves the field as it was, which is null if no earlier entry
                    // set it.
                    if (!ja.optJSONObject(i).getString("Latitude").toString().equalsIgnoreCase("")) {
                        Lat = ja.optJSONObject(i).getString("Latitude").toString();
                    }
                    if (!ja.optJSONObject(i).getString("Longitude").toString().equalsIgnoreCase("")) {
                        Long = ja.optJSONObject(i).getString("Longitude").toString();
                    }
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            if (googleMap != null) {
                                // setMyLocationEnabled needs a location permission. Without both
                                // fine and coarse permission it is skipped; the marker and the
                                // camera move need none.
                                boolean located = ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                                if (located) {
                                    googleMap.setMyLocationEnabled(true);
                                }
                                // Blank or non-numeric coordinates leave the map without a
                                // marker.
                                try {
                                    // Double.valueOf(null) throws as well, so the callback also
                                    // returns early when no entry gave a coordinate; "23.03"
                                    // parses to 23.03.
                                    latitude = Double.valueOf(Lat);
                                    longitude = Double.valueOf(Long);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }

                                googleMap.getUiSettings().setAllGesturesEnabled(true);
                                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                                LatLng point = new LatLng(latitude, longitude);
                                MarkerOptions maker = new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                                        .position(point)
                                        .title("Gujarat University Exhibition Hall");
                                googleMap.addMarker(maker);
                                if (located) {
                                    googleMap.setMyLocationEnabled(true);
                                }
                                // Zoom 7 on the Maps scale, where larger numbers are closer, shows
                                // a wide area around the point.
                                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(point, 7);
                                googleMap.moveCamera(cu);
                            }
                            // A null map shows a toast and adds no marker.
                            if (googleMap == null) {
                                uu.ToastMsg("Sorry! unable to create maps");
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.showWarning(act, R.string.json);
            }
        }
    }

    /*
    * Method used to get data from server
    * */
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
                uu.showNWError(act, R.string.internet);
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String response = null;
            try {
                response = ServiceHandler.makeServiceCall(URL_ABOUTEXPO, "", method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result or a missing About_Us_Array makes this or ja.length() throw, which
                // the catch block turns into the json warning.
                JSONObject jo = new JSONObject(result);
                JSONArray ja = jo.optJSONArray("About_Us_Array");
                // An empty array runs once into the else branch, which closes the dialog.
                for (int i = 0; i < Math.max(ja.length(), 1); i++) {
                    if (ja.length() != 0) {
                        // getString throws when a key is absent, so each of the four keys must be
                        // present in every entry or the rest of the reply is skipped.
                        if (!ja.optJSONObject(i).getString("Description").toString().equalsIgnoreCase("")) {
                            String description = ja.optJSONObject(i).getString("Description").toString();
                            // Each '^' from the server becomes a double quote, e.g. <a href=^x^>
                            // becomes <a href="x">.
                            description = description.replace('^', '"');
                            String mimeType = "text/html";
                            String encoding = "utf-8";
                            // The description is the format's argument, so a '%' in it is shown
                            // as it is.
                            String htmlText = String.format("%s", description);
                            tvDescription.loadData(htmlText,mimeType,encoding);
                        }
                        if (!ja.optJSONObject(i).getString("Venue_Image").toString().equalsIgnoreCase("")) {
                            String imagelink = ja.optJSONObject(i).getString("Venue_Image").toString();
                            imgloader.displayImage(imagelink, ivBanner);
                        }
                        // Later entries with a non-empty value overwrite earlier ones, so the last
                        // such Website and Brochure_File are the ones the buttons use.
                        if (!ja.optJSONObject(i).getString("Website").toString().equalsIgnoreCase("")) {
                            websitelink = ja.optJSONObject(i).getString("Website").toString();
                        }
                        if (!ja.optJSONObject(i).getString("Brochure_File").toString().equalsIgnoreCase("")) {
                            downloadlink = ja.optJSONObject(i).getString("Brochure_File").toString();
                        }
                        // This runs per entry, so the first entry dismisses the dialog. An empty
                        // array dismisses it in the else branch.
                        uu.dissmissProgress();
                        progressBar.setVisibility(View.GONE);
                        ivBanner.setVisibility(View.VISIBLE);
                    } else {
                        uu.dissmissProgress();
                        progressBar.setVisibility(View.GONE);
                        uu.ToastMsg(getResources().getString(R.string.json));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.json);
            }
        }
    }

    /*
    * Method used to use to set font family to button and text;
    * */
    public void SetFontText() {
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        btWebsite.setTypeface(typeFace);
        btDownload.setTypeface(typeFace);
        TextView tv = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tv.setTypeface(typeFace);
    }

    /*
    * Method used for clear preferences data and redirect to login screen
    * */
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
     * Empty, so connection failures reported through this callback have no effect.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
