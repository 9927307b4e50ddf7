/*
 * Builds the home dashboard inside the host activity: a two-column grid of tiles, an auto-cycling
 * image slider, and handlers on toolbar views owned by the activity. In onViewCreated, the tile
 * list is chosen from the stored user-type code. Taps are routed by each tile's visible title,
 * either to a fragment swap or to a premium-request dialog. GetData then fetches the home-screen
 * JSON, fills the slider and records the brochure file name. GoPremium posts the user id and shows
 * the returned status as a toast. Both tasks share the UserUtility instance and the URLs set in
 * the constructor.
 */
package com.ixbevan.opticexpo.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Adapter.AdapterDashboard;
import com.ixbevan.opticexpo.Bean.Bean_Dashboard;
import com.ixbevan.opticexpo.Listener.RecyclerItemClickListener;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.SliderAnimation.ChildAnimationExample;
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

/**
 * Must be hosted by an activity whose layout has the toolbar views db_iv_user, db_tv_title and
 * db_iv_logout, and whose container id is R.id.container. The logout handler also casts the host
 * to DashBoardActivity.
 */
public class Home_Fragment extends Fragment {
    /**
     * Host activity captured in onCreate. Every dialog, adapter and task below uses it, so nothing
     * may run before onCreate.
     */
    private Activity act;
    private RecyclerView recyclerView;
    /**
     * Created in onCreate rather than at construction. The constructor only reads its URL member.
     */
    private UserUtility uu;
    private ArrayList<Bean_Dashboard> arrayList;
    /**
     * Reused by every tile click. Each case starts a fresh transaction, so a stale one is never
     * committed.
     */
    private FragmentTransaction ft;
    private ImageLoader imgloader;
    private SliderLayout mDemoSlider;
    /**
     * URL_HOME and URLGOPRE are endpoint names appended to the shared base URL. Both requests use
     * POST. brochurefile keeps the last non-empty Brochure_File seen by GetData.
     */
    private String URL_HOME, URLGOPRE, method,brochurefile;

    /**
     * Fixes the two endpoints once per instance, so each GetData or GoPremium run targets the same
     * URL.
     */
    public Home_Fragment() {
        URL_HOME = uu.URL + "Get_Home_Screen";
        URLGOPRE = uu.URL + "Go_Premium_Request_Send";
        method = "POST";
    }

    /**
     * Runs before onCreateView and onViewCreated. act and uu are therefore ready when the views
     * and listeners are wired.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        uu = new UserUtility();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up on the activity, not the fragment view, because the toolbar belongs to the
        // host. Listeners set here replace any the activity or another fragment installed on the
        // same views.
        final ImageView ivuser = (ImageView) getActivity().findViewById(R.id.db_iv_user);

        // Opens SU_Activity with task=update, so that screen edits the current user instead of
        // registering one.
        ivuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iu = new Intent(getActivity(), SU_Activity.class);
                iu.putExtra("task", "update");
                startActivity(iu);
            }
        });

        TextView title = (TextView) getActivity().findViewById(R.id.db_tv_title);
        title.setText("Home");

        ImageView ivLogout = (ImageView) getActivity().findViewById(R.id.db_iv_logout);

        // The toolbar's logout icon offers the brochure download here
        ivLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);
                // Confirming asks the host DashBoardActivity to download the brochure name it
                // holds. Cancelling only closes the dialog.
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

        recyclerView = (RecyclerView) view.findViewById(R.id.home_recycler_view);
        mDemoSlider = (SliderLayout) view.findViewById(R.id.slider);

        // Accordion page transition, centred bottom indicator, the child animation class, and 4000
        // ms between automatic slides. Slides are added only later, when GetData finishes.
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new ChildAnimationExample());
        mDemoSlider.setDuration(4000);

        arrayList = new ArrayList<>();

        // The grid's size does not depend on its contents. Non-focusable keeps the grid from
        // taking focus inside the screen layout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);

        // Two columns, so the six tiles form three rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(act, 2);
        gridLayoutManager.generateDefaultLayoutParams();
        recyclerView.setLayoutManager(gridLayoutManager);

        // Each of the codes "pr", "pa", "pp" and "no" adds the same six tiles, with only the expo
        // tile flagged true. Any other stored code leaves the list empty and the grid blank.
        if (uu.getUtiPreference().equalsIgnoreCase("pr")) {

            arrayList.add(new Bean_Dashboard("Optic Expo 2016", R.drawable.optic_expo_logo, true));
            arrayList.add(new Bean_Dashboard("Market Place", R.drawable.ic_market, false));
            arrayList.add(new Bean_Dashboard("Industries News", R.drawable.ic_news, false));
            arrayList.add(new Bean_Dashboard("Member's List", R.drawable.ic_memberss, false));
            arrayList.add(new Bean_Dashboard("Visitor Registration", R.drawable.ic_visitor2, false));
            arrayList.add(new Bean_Dashboard("About Optic Industries", R.drawable.ic_industry, false));

        }
        if (uu.getUtiPreference().equalsIgnoreCase("pa") || uu.getUtiPreference().equalsIgnoreCase("pp")) {

            arrayList.add(new Bean_Dashboard("Optic Expo 2016", R.drawable.optic_expo_logo, true));
            arrayList.add(new Bean_Dashboard("Market Place", R.drawable.ic_market, false));
            arrayList.add(new Bean_Dashboard("Industries News", R.drawable.ic_news, false));
            arrayList.add(new Bean_Dashboard("Member's List", R.drawable.ic_memberss, false));
            arrayList.add(new Bean_Dashboard("Visitor Registration", R.drawable.ic_visitor2, false));
            arrayList.add(new Bean_Dashboard("About Optic Industries", R.drawable.ic_industry, false));

        }
        if (uu.getUtiPreference().equalsIgnoreCase("no")) {

            arrayList.add(new Bean_Dashboard("Optic Expo 2016", R.drawable.optic_expo_logo, true));
            arrayList.add(new Bean_Dashboard("Market Place", R.drawable.ic_market, false));
            arrayList.add(new Bean_Dashboard("Industries News", R.drawable.ic_news, false));
            arrayList.add(new Bean_Dashboard("Member's List", R.drawable.ic_memberss, false));
            arrayList.add(new Bean_Dashboard("Visitor Registration", R.drawable.ic_visitor2, false));
            arrayList.add(new Bean_Dashboard("About Optic Industries", R.drawable.ic_industry, false));

        }

        // Sets up the shared image loader. It caches on disk with MD5-hashed file names and keeps
        // no memory cache. Loader threads run two steps below normal priority. LIFO order loads
        // the most recently requested image first.
        imgloader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(act)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(
                        new DisplayImageOptions.Builder().cacheInMemory(false)
                                .cacheOnDisk(true).resetViewBeforeLoading(true)
                                .considerExifParams(true)
                                .imageScaleType(ImageScaleType.EXACTLY).build()).build();
        imgloader.init(config);


        // The adapter is built from the already-filled list. Tiles added to arrayList later would
        // not appear unless the adapter is notified.
        AdapterDashboard adapter = new AdapterDashboard(act, arrayList);
        recyclerView.setAdapter(adapter);

        // Routes a tap by the text of the tapped tile's recycle_title view, not by position. Tile
        // labels and case strings must match exactly, including case and apostrophes. A title with
        // no matching case does nothing.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(act, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                TextView tvTitle = (TextView) view.findViewById(R.id.recycle_title);

                switch (tvTitle.getText().toString()) {

                    case "Ahmedabad Optic Association":
                        // Every navigation case replaces the container with a new fragment and
                        // pushes a named back-stack entry, so Back returns to this home screen.
                        ft = getFragmentManager().beginTransaction();
                        AA_Fragment aaFragment = new AA_Fragment();
                        ft.replace(R.id.container, aaFragment);
                        ft.addToBackStack("association");
                        ft.commit();
                        break;

                    case "About Optic Industries":
                        ft = getFragmentManager().beginTransaction();
                        AI_Fragment aiFragment = new AI_Fragment();
                        ft.replace(R.id.container, aiFragment);
                        ft.addToBackStack("industry");
                        ft.commit();
                        break;

                    case "Industries News":
                        ft = getFragmentManager().beginTransaction();
                        News_Fragment newsFragment = new News_Fragment();
                        ft.replace(R.id.container, newsFragment);
                        ft.addToBackStack("news");
                        ft.commit();
                        break;

                    case "Member's List":
                        ft = getFragmentManager().beginTransaction();
                        Member_Fragment memberFragment = new Member_Fragment();
                        ft.replace(R.id.container, memberFragment);
                        ft.addToBackStack("member");
                        ft.commit();
                        break;

                    case "Optic Expo 2016":
                        ft = getFragmentManager().beginTransaction();
                        OE_Fragment oeFragment = new OE_Fragment();
                        ft.replace(R.id.container, oeFragment);
                        ft.addToBackStack("optic");
                        ft.commit();
                        break;

                    case "Visitor Registration":
                        ft = getFragmentManager().beginTransaction();
                        VR_Fragment vrFragment = new VR_Fragment();
                        ft.replace(R.id.container, vrFragment);
                        ft.addToBackStack("vr");
                        ft.commit();
                        break;

                    case "Download Expo Material":
                        ft = getFragmentManager().beginTransaction();
                        Download_Fragment downloadFragment = new Download_Fragment();
                        ft.replace(R.id.container, downloadFragment);
                        ft.addToBackStack("download");
                        ft.commit();
                        break;

                    case "Contact Us":
                        ft = getFragmentManager().beginTransaction();
                        Contact_Fragment contactFragment = new Contact_Fragment();
                        ft.replace(R.id.container, contactFragment);
                        ft.addToBackStack("contact");
                        ft.commit();
                        break;
                    case "Market Place":
                        ft = getFragmentManager().beginTransaction();
                        Market_Fragment marketFragment = new Market_Fragment();
                        ft.replace(R.id.container, marketFragment);
                        ft.addToBackStack("market");
                        ft.commit();
                        break;

                    // Asks for confirmation first. GoPremium is sent only when the positive button
                    // is pressed.
                    case "Go Premium":
                        AlertDialog.Builder ad = new AlertDialog.Builder(act);
                        ad.setTitle(R.string.alertTitle);
                        ad.setMessage(R.string.premium);
                        ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new GoPremium().execute();
                            }
                        });
                        ad.setNegativeButton(R.string.negativeButton, null);
                        ad.show();
                        break;
                }
            }
        }));

        // The home data is fetched only when connectivity is reported. Otherwise the network error
        // is shown, and the slider stays empty with no brochure name recorded.
        if (uu.checkConnectivity()) {
            new GetData().execute();
        } else {
            uu.showNWError(act, R.string.network);
        }

        // Loads Railway.otf from assets on each view creation and applies it to the activity's
        // title view.
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        TextView tvtile = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tvtile.setTypeface(typeFace);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cycles the slider again once the fragment is visible, after onStop stopped it.
        mDemoSlider.startAutoCycle();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the slider's timer while the fragment is not visible. onStart restarts it.
        mDemoSlider.stopAutoCycle();
    }

    /**
     * Clears the five stored user values (user, image, name, id, type) and opens the login screen.
     * The host is then finished, so Back cannot reach the dashboard.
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
     * Sends the current user's premium request off the main thread, then reports the server's
     * status on the main thread.
     */
    private class GoPremium extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String res = null;
            try {

                String reqParam = "";
                // Form-encoded body with a single field; for user id 42 it reads "UserId=42".
                reqParam += "UserId=" + uu.getIdPreference();

                // If the call throws, res stays null and onPostExecute's parsing fails into its
                // catch block.
                res = ServiceHandler.makeServiceCall(URLGOPRE, reqParam, method);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null or non-JSON reply, or a missing Go_Premium_Request_Send array, throws
                // here or at array.length(). All of these end in the network warning.
                JSONObject obj = new JSONObject(s);
                JSONArray array = obj.optJSONArray("Go_Premium_Request_Send");

                // Each element's Status is checked for two values, case-insensitively. "Success"
                // and "User Already Exits" each give their own toast. Any other status shows
                // nothing.
                for (int i = 0; i < array.length(); i++) {

                    if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                        uu.ToastMsg("Request Sent Successfully.");
                    }
                    if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("User Already Exits")) {
                        uu.ToastMsg("Already Applied.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.showWarning(act, R.string.network);
            }

        }
    }

    /**
     * Loads the home-screen data. A progress dialog is shown before the request and dismissed on
     * every path of onPostExecute.
     */
    public class GetData extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // If the dialog cannot be shown, any partial dialog is dismissed and the network
                // error is shown. The task still runs doInBackground.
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
                // The home endpoint is called with an empty body; all inputs come from the URL.
                res = ServiceHandler.makeServiceCall(URL_HOME, "", method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // Slider_Array and About_Us_Array are read independently. Either one missing
                // toasts the JSON message while the other is still processed.
                JSONObject obj = new JSONObject(s);
                JSONArray array = obj.optJSONArray("Slider_Array");
                if (array != null) {
                    uu.dissmissProgress();
                    for (int i = 0; i < array.length(); i++) {

                        // Entries with an empty SliderImage are skipped. Each other entry adds one
                        // slide that loads that image URL and fits it with CenterInside.
                        if (!array.optJSONObject(i).getString("SliderImage").toString().equalsIgnoreCase("")) {
                            TextSliderView textSliderView = new TextSliderView(act);
                            textSliderView
                                    .image(array.optJSONObject(i).getString("SliderImage").toString())
                                    .setScaleType(BaseSliderView.ScaleType.CenterInside);

                            mDemoSlider.addSlider(textSliderView);
                        }
                    }
                } else {
                    uu.dissmissProgress();
                    uu.ToastMsg(getResources().getString(R.string.json));
                }
                JSONArray AboutusArray = obj.optJSONArray("About_Us_Array");
                if (AboutusArray != null) {
                    uu.dissmissProgress();
                    for (int i = 0; i < AboutusArray.length(); i++) {
                        if (!AboutusArray.optJSONObject(i).getString("Brochure_File").toString().equalsIgnoreCase("")) {
                            // When several entries carry a brochure, the last one wins. For
                            // entries "a.pdf", "", "b.pdf", brochurefile ends as "b.pdf".
                            brochurefile = AboutusArray.optJSONObject(i).getString("Brochure_File").toString();
                            uu.dissmissProgress();
                        }
                    }
                } else {
                    uu.dissmissProgress();
                    uu.ToastMsg(getResources().getString(R.string.json));
                }

            } catch (Exception e) {
                // Reached on a null reply, malformed JSON, or an entry lacking SliderImage or
                // Brochure_File. The dialog is dismissed and the JSON warning is shown, and slides
                // added before the failure remain.
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.json);
            }
        }
    }

}
