/*
 * Runs the app's main screen: a navigation drawer that swaps fragments into R.id.container, a
 * popup image from the server that opens a screen chosen by a code, and background tasks for
 * logout, premium requests, brochure lookup and file download. onCreate builds the popup dialog
 * before GetImgPop runs, because that task's result fills ivOpen. It also sets which drawer items
 * are visible from the stored Uti and Mem preferences, and picks the first screen from the "open"
 * intent extra. Each network task posts a form string through ServiceHandler.makeServiceCall on a
 * worker thread, then parses a named JSON array in onPostExecute on the UI thread. Every fragment
 * change is added to the back stack, which onBackPressed counts, and every sign-out path ends in
 * emptyPref.
 */
package com.ixbevan.opticexpo.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Dialog.ChangeDialog;
import com.ixbevan.opticexpo.Fragment.AA_Fragment;
import com.ixbevan.opticexpo.Fragment.AE_Fragment;
import com.ixbevan.opticexpo.Fragment.AI_Fragment;
import com.ixbevan.opticexpo.Fragment.Contact_Fragment;
import com.ixbevan.opticexpo.Fragment.Download_Fragment;
import com.ixbevan.opticexpo.Fragment.FP_Fragment;
import com.ixbevan.opticexpo.Fragment.Home_Fragment;
import com.ixbevan.opticexpo.Fragment.Magazine_Fragment;
import com.ixbevan.opticexpo.Fragment.Market_Fragment;
import com.ixbevan.opticexpo.Fragment.Member_Fragment;
import com.ixbevan.opticexpo.Fragment.NearBy_Fragment;
import com.ixbevan.opticexpo.Fragment.News_Fragment;
import com.ixbevan.opticexpo.Fragment.OE_Fragment;
import com.ixbevan.opticexpo.Fragment.PL_Fragment;
import com.ixbevan.opticexpo.Fragment.PR_Fragment;
import com.ixbevan.opticexpo.Fragment.VR_Fragment;
import com.ixbevan.opticexpo.Fragment.VR_Tab;
import com.ixbevan.opticexpo.Fragment.VisitorFragment;
import com.ixbevan.opticexpo.SubFragment.MA_More_Fragment;
import com.ixbevan.opticexpo.Utility.MyApplication;
import com.ixbevan.opticexpo.Utility.MyFirebaseMessagingService;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private UserUtility uu;
    private Activity activity;
    private DrawerLayout drawer;
    private ProgressDialog pDialog;
    /**
     * Application context from MyApplication, not this activity. It is used for the sign-in
     * client, the image loader, the typeface asset and the download notification.
     */
    private Context act = MyApplication.getAppContext();
    private Toolbar toolbar;
    private NavigationView navigationView;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds whichever transaction was begun last. Each navigation overwrites it just before
     * committing, so it is never reused after commit.
     */
    private FragmentTransaction ft;
    /**
     * token is the Firebase instance token sent with the logout request. open is the "open" intent
     * extra that picks the first screen.
     */
    private String token, open;
    /**
     * The popup dialog created in showImgDialog. callFrag dismisses it after each successful
     * redirection.
     */
    Dialog dd;
    private TextView welcome, name;
    private ImageView img;
    private ImageLoader imgloader;
    /**
     * Stays null until GetData succeeds, then holds the last non-empty Brochure_File value. Other
     * code reads it through getBrochurefile.
     */
    private String brochurefile;
    /**
     * Each endpoint is UserUtility.URL with an operation name appended, and all of them are called
     * with the POST method below.
     */
    private String URL_FRAG = UserUtility.URL + "Fregement_Select_All";
    private String URL_BRO = UserUtility.URL + "Get_Home_Screen";
    private String URLGOPRE = UserUtility.URL + "Go_Premium_Request_Send";
    private String URLLOGUT = UserUtility.URL + "Logout";
    private String method = "POST";
    /**
     * Image view inside dd. GetImgPop loads the popup picture into it and attaches the redirect
     * click listener.
     */
    ImageView ivOpen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before any layout work and before AccessToken is read in
        // the logout branch further down.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        setContentView(R.layout.db_activity);
        activity = this;
        uu = new UserUtility();
        uu.setActBlank();

        //getting firebase token
        token = FirebaseInstanceId.getInstance().getToken();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        FirebaseInstanceId.getInstance().getToken();
        // Each matching value below commits a first fragment. A value that matches none of them
        // adds no fragment here, so the container stays as the layout defines it until the user
        // picks a drawer item.
        open = getIntent().getStringExtra("open");

        //image popup
        showImgDialog();
        // showImgDialog must run before this task starts, because onPostExecute writes into ivOpen
        // and sets click handling on the dialog it created.
        new GetImgPop().execute();

        //google sign in
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();
        // enableAutoManage ties the client's connection to this activity's lifecycle. That is why
        // it has to be unregistered with stopAutoManage when the activity is destroyed.
        mGoogleApiClient = new GoogleApiClient.Builder(act).enableAutoManage(this, null).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        //finding textview of navigation drawer
        View header = navigationView.getHeaderView(0);
        name = (TextView) header.findViewById(R.id.drawer_user_name);
        welcome = (TextView) header.findViewById(R.id.drawer_welcom);

        //setting drawer image
        img = (ImageView) header.findViewById(R.id.drawer_profile_pic);
        imgloader = ImageLoader.getInstance();
        // The loader is configured here, before the header picture is displayed below and before
        // GetImgPop uses it. Images are cached on disk but not in memory, and queued LIFO so the
        // newest request loads first.
        imgloader.init(new ImageLoaderConfiguration.Builder(act).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                        .resetViewBeforeLoading(true)
                        .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build()).build());
        name.setText(uu.getNamePreference());
        imgloader.displayImage(uu.getImgPreference(), img);
        // The font is loaded from the "Railway.otf" asset and applied only to the two header
        // texts.
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        name.setTypeface(typeFace);
        welcome.setTypeface(typeFace);

        //brochures
        if (uu.checkConnectivity()) {
            // Runs only when the connectivity check passes. Otherwise a network error is shown and
            // brochurefile stays null.
            new GetData().execute();
        } else {
            uu.showNWError(activity, R.string.internet);
        }

        //hidden option
        if (uu.getUtiPreference().equalsIgnoreCase("no") && uu.getMemPreference().equalsIgnoreCase("Manufacturer")) {
            navigationView.getMenu().findItem(R.id.nav_downloads).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_go_preminum).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_my_market).setVisible(true);
        }

        if (uu.getUtiPreference().equalsIgnoreCase("no") && !uu.getMemPreference().equalsIgnoreCase("Manufacturer")) {
            navigationView.getMenu().findItem(R.id.nav_downloads).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_my_market).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_go_preminum).setVisible(true);
        }

        if (uu.getUtiPreference().equalsIgnoreCase("pa")) {
            navigationView.getMenu().findItem(R.id.nav_go_preminum).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_my_market).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_downloads).setVisible(true);
        }

        if (uu.getUtiPreference().equalsIgnoreCase("pp")) {
            navigationView.getMenu().findItem(R.id.nav_go_preminum).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_my_market).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_downloads).setVisible(true);
        }

        if (uu.getUtiPreference().equalsIgnoreCase("pr") && uu.getMemPreference().equalsIgnoreCase("Manufacturer")) {
            navigationView.getMenu().findItem(R.id.nav_go_preminum).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_downloads).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_my_market).setVisible(true);
        }

        if (uu.getUtiPreference().equalsIgnoreCase("pr") && !uu.getMemPreference().equalsIgnoreCase("Manufacturer")) {
            navigationView.getMenu().findItem(R.id.nav_go_preminum).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_downloads).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_my_market).setVisible(false);
        }

        //redirection from fcm
        if (open.equalsIgnoreCase("login")) {
            // "login" and "custom" both open Home. "custom" also clears the notification list held
            // by MyFirebaseMessagingService.
            ft = getSupportFragmentManager().beginTransaction();
            Home_Fragment fragment = new Home_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("Home");
            ft.commit();
        }
        if (open.equalsIgnoreCase("custom")) {
            MyFirebaseMessagingService.notifications.clear();
            ft = getSupportFragmentManager().beginTransaction();
            Home_Fragment fragment = new Home_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("Home");
            ft.commit();
        }
        if (open.equalsIgnoreCase("down")) {
            // "down" and "news" each clear their own notification list before opening the matching
            // screen.
            MyFirebaseMessagingService.notificationDownload.clear();
            ft = getSupportFragmentManager().beginTransaction();
            Download_Fragment fragment = new Download_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("downloads");
            ft.commit();
        }
        if (open.equalsIgnoreCase("news")) {
            MyFirebaseMessagingService.notificationNews.clear();
            ft = getSupportFragmentManager().beginTransaction();
            News_Fragment fragment = new News_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("news");
            ft.commit();
        }
        if (open.equalsIgnoreCase("magazine")) {
            ft = getSupportFragmentManager().beginTransaction();
            Magazine_Fragment fragment = new Magazine_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("magazine");
            ft.commit();
        }
        // Signs out on the device only, without calling the Logout endpoint. Facebook is tried
        // first, then Google if its client is connected, and otherwise the stored data is cleared
        // directly.
        if (open.equalsIgnoreCase("logout")) {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
                emptyPref();
            } else if (mGoogleApiClient.isConnected()) {
                // emptyPref runs inside the callback, so the stored data is cleared and
                // LoginActivity started only after Google reports the sign-out result.
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        emptyPref();
                    }
                });
            } else {
                emptyPref();
            }
        }

        // The toolbar must be the action bar before the drawer toggle is built against it.
        setSupportActionBar(toolbar);


        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is currently open or
        // closed.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Builds a horizontal progress dialog ranging 0 to 100 and shows it at once. It is stored in
     * pDialog so that DownloadFileFromURL's progress updates and dismissDialog reach the same
     * dialog.
     */
    protected Dialog createDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.wait));
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(true);
        pDialog.show();
        return pDialog;
    }

    /**
     * pDialog is assigned only in createDialog, so this must follow a createDialog call.
     */
    protected Dialog dismissDialog() {
        pDialog.dismiss();
        return pDialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopAutoManage undoes the registration made by enableAutoManage in onCreate, and then
        // the client is disconnected.
        mGoogleApiClient.stopAutoManage(this);
        mGoogleApiClient.disconnect();
    }

    /**
     * Back first closes an open drawer, then pops fragments, then asks to quit. Example: after
     * Home then News the stack has 2 entries, so back returns to Home. With Home alone (1 entry),
     * back shows the exit dialog instead of popping to an empty container.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
            ad.setMessage(R.string.close_app);
            ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            ad.setNegativeButton(R.string.negativeButton, null);
            ad.show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            ft = getSupportFragmentManager().beginTransaction();
            Home_Fragment fragment = new Home_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("home");
            ft.commit();
        } else if (id == R.id.nav_about_industry) {
            ft = getSupportFragmentManager().beginTransaction();
            AI_Fragment fragment = new AI_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("industry");
            ft.commit();

        } else if (id == R.id.nav_association) {
            ft = getSupportFragmentManager().beginTransaction();
            AA_Fragment fragment = new AA_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("association");
            ft.commit();
        } else if (id == R.id.nav_news) {
            ft = getSupportFragmentManager().beginTransaction();
            News_Fragment fragment = new News_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("news");
            ft.commit();
        } else if (id == R.id.nav_member) {
            ft = getSupportFragmentManager().beginTransaction();
            Member_Fragment fragment = new Member_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("members");
            ft.commit();
        } else if (id == R.id.nav_visitor) {
            ft = getSupportFragmentManager().beginTransaction();
            VR_Tab fragment = new VR_Tab();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("vr");
            ft.commit();
        } else if (id == R.id.nav_expo) {
            ft = getSupportFragmentManager().beginTransaction();
            OE_Fragment fragment = new OE_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("optic");
            ft.commit();
        } else if (id == R.id.nav_go_preminum) {
            // The drawer is closed before the confirmation dialog appears, so the dialog is not
            // shown over an open drawer.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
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
        } else if (id == R.id.nav_downloads) {
            ft = getSupportFragmentManager().beginTransaction();
            Download_Fragment fragment = new Download_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("downloads");
            ft.commit();
        } else if (id == R.id.nav_magazine) {
            ft = getSupportFragmentManager().beginTransaction();
            Magazine_Fragment fragment = new Magazine_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("magazine");
            ft.commit();
        } else if (id == R.id.nav_about_market) {
            ft = getSupportFragmentManager().beginTransaction();
            Market_Fragment fragment = new Market_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("market");
            ft.commit();
        } else if (id == R.id.nav_near) {
            ft = getSupportFragmentManager().beginTransaction();
            // NearBy_Fragment comes from getInstance here, whereas callFrag builds it with new.
            NearBy_Fragment fragment = NearBy_Fragment.getInstance();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("near");
            ft.commit();
        } else if (id == R.id.nav_contactus) {
            ft = getSupportFragmentManager().beginTransaction();
            Contact_Fragment fragment = new Contact_Fragment();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("contact_us");
            ft.commit();
        } else if (id == R.id.nav_my_market) {
            // My-market and wishlist both use MA_More_Fragment.getInstance. Only the "cat"
            // argument differs ("MyMarket" or "WishList"), and "id" is empty for both.
            ft = getSupportFragmentManager().beginTransaction();
            Bundle bd = new Bundle();
            bd.putString("cat", "MyMarket");
            bd.putString("id", "");
            MA_More_Fragment fragment = MA_More_Fragment.getInstance();
            fragment.setArguments(bd);
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("mymarket");
            ft.commit();
        } else if (id == R.id.nav_wishlist) {
            ft = getSupportFragmentManager().beginTransaction();
            Bundle bd = new Bundle();
            bd.putString("cat", "WishList");
            bd.putString("id", "");
            MA_More_Fragment fragment = MA_More_Fragment.getInstance();
            fragment.setArguments(bd);
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("wishlist");
            ft.commit();
        } else if (id == R.id.nav_change) {
            FragmentManager fm = getSupportFragmentManager();
            // ChangeDialog is shown as a dialog fragment on the support manager under the tag
            // "change". It is not added to the back stack.
            ChangeDialog changeDialog = new ChangeDialog(activity);
            changeDialog.show(fm, "change");
        } else if (id == R.id.nav_logout) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
            ad.setIcon(R.drawable.ic_error);
            ad.setTitle(R.string.alertTitle);
            ad.setMessage(R.string.logout);
            ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The token is read again right before logout, so the request carries the
                    // current Firebase token rather than the one from onCreate.
                    token = FirebaseInstanceId.getInstance().getToken();

                    new LogOut().execute();
                }
            });
            ad.setNegativeButton(R.string.negativeButton, null);
            ad.show();
        }
        // Runs for every item, including the two branches that already closed the drawer.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Builds a title-less, transparent, full-screen dialog holding the popup image and a close
     * button, and shows it immediately. The picture and its redirect are added later by GetImgPop.
     */
    public void showImgDialog() {

        //setting popup image
        dd = new Dialog(activity);
        dd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dd.setContentView(R.layout.img_pop_up);
        dd.setCancelable(true);
        ivOpen = (ImageView) dd.findViewById(R.id.img);
        ImageView ivClose = (ImageView) dd.findViewById(R.id.close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dd.dismiss();
            }
        });

        // The attributes are copied from the window and then widened to MATCH_PARENT after
        // setContentView, so the dialog fills the screen instead of wrapping its content.
        Window window = dd.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        dd.show();

    }

    /**
     * Starts GoPremium directly, without the confirmation dialog the drawer item shows.
     */
    public void goPreminm() {
        new GoPremium().execute();
    }

    /**
     * Starts a download of fileUrl. The saved file's name is taken from that URL inside
     * DownloadFileFromURL.
     */
    public void DownFile(String fileUrl) {
        new DownloadFileFromURL(fileUrl).execute();
    }

    public String getBrochurefile() {
        return brochurefile;
    }

    /**
     * Clears six stored user values, then opens LoginActivity. finish() removes this screen, so
     * back does not return to it.
     */
    public void emptyPref() {
        uu.setUserBlank();
        uu.setImgBlank();
        uu.setNameBlank();
        uu.setIdBlank();
        uu.setUtiBlank();
        uu.setMemBlank();
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Maps a Redirection_Android code from the server to a fragment, using the same back-stack
     * names as the drawer for shared screens. It dismisses the popup after committing. A code that
     * matches no case does nothing, and the popup stays open.
     */
    private void callFrag(String redirection_android) {
        switch (redirection_android) {
            case "OE":
                ft = getSupportFragmentManager().beginTransaction();
                OE_Fragment oeFragment = new OE_Fragment();
                ft.replace(R.id.container, oeFragment);
                ft.addToBackStack("optic");
                ft.commit();
                dd.dismiss();
                break;
            case "H":
                ft = getSupportFragmentManager().beginTransaction();
                Home_Fragment homeFragment = new Home_Fragment();
                ft.replace(R.id.container, homeFragment);
                ft.addToBackStack("home");
                ft.commit();
                dd.dismiss();
                break;
            case "AA":
                ft = getSupportFragmentManager().beginTransaction();
                AA_Fragment aaFragment = new AA_Fragment();
                ft.replace(R.id.container, aaFragment);
                ft.addToBackStack("association");
                ft.commit();
                dd.dismiss();
                break;
            case "AE":
                ft = getSupportFragmentManager().beginTransaction();
                AE_Fragment aeFragment = new AE_Fragment();
                ft.replace(R.id.container, aeFragment);
                ft.addToBackStack("AboutExpo");
                ft.commit();
                dd.dismiss();
                break;
            case "AI":
                ft = getSupportFragmentManager().beginTransaction();
                AI_Fragment aiFragment = new AI_Fragment();
                ft.replace(R.id.container, aiFragment);
                ft.addToBackStack("industry");
                ft.commit();
                dd.dismiss();
                break;
            case "C":
                ft = getSupportFragmentManager().beginTransaction();
                Contact_Fragment contactFragment = new Contact_Fragment();
                ft.replace(R.id.container, contactFragment);
                ft.addToBackStack("contact_us");
                ft.commit();
                dd.dismiss();
                break;
            case "D":
                ft = getSupportFragmentManager().beginTransaction();
                Download_Fragment downloadFragment = new Download_Fragment();
                ft.replace(R.id.container, downloadFragment);
                ft.addToBackStack("downloads");
                ft.commit();
                dd.dismiss();
                break;
            case "FP":
                ft = getSupportFragmentManager().beginTransaction();
                FP_Fragment fpFragment = new FP_Fragment();
                ft.replace(R.id.container, fpFragment);
                ft.addToBackStack("FloorPlan");
                ft.commit();
                dd.dismiss();
                break;
            case "MZ":
                ft = getSupportFragmentManager().beginTransaction();
                Magazine_Fragment magazineFragment = new Magazine_Fragment();
                ft.replace(R.id.container, magazineFragment);
                ft.addToBackStack("magazine");
                ft.commit();
                dd.dismiss();
                break;
            case "M":
                ft = getSupportFragmentManager().beginTransaction();
                Member_Fragment memberFragment = new Member_Fragment();
                ft.replace(R.id.container, memberFragment);
                ft.addToBackStack("members");
                ft.commit();
                dd.dismiss();
                break;
            case "MM":
                ft = getSupportFragmentManager().beginTransaction();
                // Unlike the drawer's my-market item, this builds a new MA_More_Fragment with the
                // same arguments, under the back-stack name "more_product".
                MA_More_Fragment moreFragment = new MA_More_Fragment();
                Bundle bd = new Bundle();
                bd.putString("cat", "MyMarket");
                bd.putString("id", "");
                moreFragment.setArguments(bd);
                ft.replace(R.id.container, moreFragment);
                ft.addToBackStack("more_product");
                ft.commit();
                dd.dismiss();
                break;
            case "MP":
                ft = getSupportFragmentManager().beginTransaction();
                Market_Fragment marketFragment = new Market_Fragment();
                ft.replace(R.id.container, marketFragment);
                ft.addToBackStack("market");
                ft.commit();
                dd.dismiss();
                break;
            case "NH":
                ft = getSupportFragmentManager().beginTransaction();
                NearBy_Fragment nearByFragment = new NearBy_Fragment();
                ft.replace(R.id.container, nearByFragment);
                ft.addToBackStack("near");
                ft.commit();
                dd.dismiss();
                break;
            case "N":
                ft = getSupportFragmentManager().beginTransaction();
                News_Fragment newsFragment = new News_Fragment();
                ft.replace(R.id.container, newsFragment);
                ft.addToBackStack("news");
                ft.commit();
                dd.dismiss();
                break;
            case "PL":
                ft = getSupportFragmentManager().beginTransaction();
                PL_Fragment plFragment = new PL_Fragment();
                ft.replace(R.id.container, plFragment);
                ft.addToBackStack("Participation");
                ft.commit();
                dd.dismiss();
                break;
            case "PR":
                ft = getSupportFragmentManager().beginTransaction();
                PR_Fragment prFragment = new PR_Fragment();
                ft.replace(R.id.container, prFragment);
                ft.addToBackStack("Participate");
                ft.commit();
                dd.dismiss();
                break;
            case "VR":
                ft = getSupportFragmentManager().beginTransaction();
                VR_Fragment vrFragment = new VR_Fragment();
                ft.replace(R.id.container, vrFragment);
                ft.addToBackStack("vr");
                ft.commit();
                dd.dismiss();
                break;
            case "VI":
                ft = getSupportFragmentManager().beginTransaction();
                VisitorFragment visitorFragment = new VisitorFragment();
                ft.replace(R.id.container, visitorFragment);
                ft.addToBackStack("visitor");
                ft.commit();
                dd.dismiss();
                break;
        }
    }

    /**
     * Tells the server this device is logging out and, on success, signs out locally. The request
     * body is a form string such as "UserId=42&TokenId=abc&DeviceType=Android".
     */
    private class LogOut extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String res = null;
            try {
                String reqParam = "";
                reqParam = reqParam + "UserId=" + uu.getIdPreference();
                reqParam = reqParam + "&TokenId=" + token;
                reqParam = reqParam + "&DeviceType=" + "Android";
                // Any exception leaves res null. onPostExecute then fails to parse it and ends in
                // its catch, which shows the json warning.
                res = ServiceHandler.makeServiceCall(URLLOGUT, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray array = jsonObject.optJSONArray("Logout_Array");
                // Every entry in Logout_Array is checked. "Success" signs out through the same
                // Facebook, Google, or neither order as the open=logout path, "Fail" shows a
                // toast, and any other Status is ignored.
                for (int i = 0; i < array.length(); i++) {
                    if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                            emptyPref();
                        } else if (mGoogleApiClient.isConnected()) {
                            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                                @Override
                                public void onResult(com.google.android.gms.common.api.Status status) {
                                    emptyPref();
                                }
                            });
                        } else {
                            emptyPref();
                        }
                    }
                    if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Fail")) {
                        uu.ToastMsg("Server error, please try again.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.showWarning(activity, R.string.json);
            }
        }
    }

    /**
     * Posts only the UserId to the premium-request endpoint and reports the server's Status as a
     * toast.
     */
    private class GoPremium extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String res = null;
            try {
                String reqParam = "";
                reqParam = reqParam + "UserId=" + uu.getIdPreference();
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
                JSONObject jsonObject = new JSONObject(s);
                JSONArray array = jsonObject.optJSONArray("Go_Premium_Request_Send");
                for (int i = 0; i < array.length(); i++) {
                    if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                        uu.ToastMsg("Request Sent Successfully.");
                    }
                    // The Status text is matched exactly as it stands, ignoring case. A status
                    // matching neither branch shows nothing.
                    if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("User Already Exits")) {
                        uu.ToastMsg("Already Applied.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.showWarning(activity, R.string.json);
            }
        }
    }

    /**
     * Posts an empty body to Get_Home_Screen to find the brochure file name.
     */
    public class GetData extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String res = null;
            try {
                res = ServiceHandler.makeServiceCall(URL_BRO, "", method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray array1 = jsonObject.optJSONArray("About_Us_Array");
                if (array1 != null) {
                    // Later entries overwrite earlier ones. For entries "", "a.pdf", "b.pdf",
                    // brochurefile ends as "b.pdf". A missing array shows the json toast and
                    // leaves brochurefile unchanged.
                    for (int i = 0; i < array1.length(); i++) {
                        if (!array1.optJSONObject(i).getString("Brochure_File").toString().equalsIgnoreCase("")) {
                            brochurefile = array1.optJSONObject(i).getString("Brochure_File").toString();
                        }
                    }
                } else {
                    uu.ToastMsg(getResources().getString(R.string.json));
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.showWarning(activity, R.string.json);
            }
        }
    }

    /**
     * Fetches the popup entry from Fregement_Select_All and wires ivOpen to open the screen the
     * entry names.
     */
    public class GetImgPop extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String res = null;
            try {
                res = ServiceHandler.makeServiceCall(URL_FRAG, "", method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                final JSONArray array1 = jsonObject.optJSONArray("Fregement_Array");
                if (array1 != null) {
                    for (int i = 0; i < array1.length(); i++) {
                        if (!array1.optJSONObject(i).getString("ImagePath").toString().equalsIgnoreCase("")) {
                            // Each entry with a non-empty ImagePath is loaded into the same
                            // ivOpen, one after another.
                            imgloader.displayImage(array1.optJSONObject(i).getString("ImagePath").toString(), ivOpen);
                        }
                        // finalI copies the loop index because the anonymous listener can only
                        // capture an effectively final variable. The listener is replaced on every
                        // pass, so a click follows the last entry's Redirection_Android.
                        final int finalI = i;
                        ivOpen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    callFrag(array1.optJSONObject(finalI).getString("Redirection_Android").toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    uu.ToastMsg(getResources().getString(R.string.json));
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.showWarning(activity, R.string.json);
            }
        }
    }

    /**
     * Downloads the file at uri into the Download folder on external storage with a progress
     * dialog, then posts a completion notification, or shows a warning when it fails.
     */
    public class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * The address to download. It is split again in onPostExecute to name the file in the
         * notification.
         */
        String uri;

        public DownloadFileFromURL(String uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the progress dialog
            // exists before the first progress update arrives.
            createDialog();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                URL url = new URL(uri);
                URLConnection conection = url.openConnection();
                conection.connect();
                // The reported length is the divisor for the percentage below. The data itself is
                // read from a second stream opened through url.openStream().
                int lenghtOfFile = conection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                String parts[] = uri.split("/");
                for (int i = 0; i < parts.length; i++) {
                    Log.e("Uri", parts[i].toString());
                }
                // The file is written into the Download folder at the root of external storage,
                // under that segment's name.
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Download/" + parts[5]);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percent is the bytes read so far times 100, divided by the length.
                    // Example: 512 of 2048 bytes gives 51200 / 2048 = 25. The multiply happens in
                    // long, before the division.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
                // The returned string signals the outcome: null means success, and any other value
                // is the exception text that onPostExecute treats as failure.
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The percent travels as a String because of the task's generic types, so it is parsed
            // back to an int here.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The dialog is dismissed first, on both success and failure.
            dismissDialog();
            // A failed download returns its error and gets a warning in place of the notification.
            if (file_url != null) {
                uu.showWarning(activity, R.string.network);
                return;
            }
            final String[] parts = uri.split("/");
            RemoteViews remoteViews = new RemoteViews("com.ixbevan.opticexpo", R.layout.download_notification);
            Date date = new Date();
            final String s = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/Download/");
            intent.setDataAndType(uri, "*/*");
            remoteViews.setTextViewText(R.id.download_custometitle, "Download completed.");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the pending intent be used only once.
            PendingIntent pi = PendingIntent.getActivity(act, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(act).setTicker("Download completed.").setContent(remoteViews);
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSmallIcon(R.drawable.ic_download);
            remoteViews.setTextViewText(R.id.tv_timer, s);
            // The notification shows the time formatted in the short style together with the same
            // sixth URL segment used as the file name.
            remoteViews.setTextViewText(R.id.customtext, parts[5]);
            builder.setAutoCancel(true);
            builder.setSound(notificationSound);
            builder.setContentIntent(pi);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Every download posts with id 0, so each completed download replaces the previous
            // download notification.
            notificationManager.notify(0, builder.build());
        }
    }
}
