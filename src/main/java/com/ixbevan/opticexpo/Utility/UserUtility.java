/*
 * Static helpers shared across screens: a connectivity check, string values each kept under its
 * own key in its own private preferences file, dialogs, toasts and snackbars, a
 * read-external-storage permission check, a device name built from build fields, and fragment
 * swaps into the container view. Every preference method reassigns the shared static pref field
 * before it reads or writes, so that field holds whichever file was opened last. The result of a
 * permission request reaches the activity's own callback later, not checkPermission.
 * progressDialog and dissmissProgress share the pd field, so they must be called in that order on
 * the same instance.
 */
package com.ixbevan.opticexpo.Utility;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import cn.refactor.lib.colordialog.PromptDialog;

import com.ixbevan.opticexpo.R;

import static android.content.Context.MODE_PRIVATE;

public class UserUtility {
    /**
     * Read once from the application context when the class loads. The preference methods, the
     * connectivity check, the permission check and the toast all use it, so no Activity reference
     * is kept here.
     */
    public static Context act = MyApplication.getAppContext();
    private static SharedPreferences pref;
    /**
     * Base address of the web service. A system property named opticexpo.url replaces the default
     * only if it is set before this class loads.
     */
    public static String URL = System.getProperty("opticexpo.url", "http://203.0.113.10/WebService/Optic_Expo_WebService.asmx/");
    /**
     * Set by progressDialog and dismissed by dissmissProgress. It belongs to one UserUtility
     * object, so both calls need the same instance.
     */
    ProgressDialog pd;
    /**
     * Passed to requestPermissions. The activity's permission-result callback receives the same
     * number, which lets it tell this request apart from others.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;


    //check internet connectivity
    public static boolean checkConnectivity() {
        // Stays false unless an active network is found, so an exception during the lookup also
        // gives false.
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    act.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // isConnectedOrConnecting also counts a network that is still being set up, so true
            // does not mean traffic can already flow.
            if (cm != null && ni != null && ni.isConnectedOrConnecting()) {
                isConnected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (isConnected);
    }

    //get id value
    public static String getIdPreference() {
        // Returns "" rather than null when no id has been stored, so callers should test for
        // empty, not null.
        String Id = null;
        pref = null;
        // The file name "IdPref" and key "Id" must match setIdPreference and setIdBlank exactly;
        // any mismatch reads another store and silently gives "".
        pref = act.getSharedPreferences("IdPref", MODE_PRIVATE);
        Id = pref.getString("Id", "");


        return Id;
    }


    //set id value
    public static void setIdPreference(String Id) {
        pref = null;
        pref = act.getSharedPreferences("IdPref", MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Id", Id);
        // commit writes synchronously and blocks until the value is saved, so it is stored before
        // the method returns; the boolean result is not checked.
        editor.commit();
    }

    //get user value
    public static String getUserPreference() {
        String user = null;
        pref = null;
        pref = act.getSharedPreferences("UserPref", MODE_PRIVATE);
        user = pref.getString("User", "");


        return user;
    }


    //set user value
    public static void setUserPreference(String user) {
        pref = null;
        pref = act.getSharedPreferences("UserPref", MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("User", user);
        editor.commit();
    }

    //get name value
    public static String getNamePreference() {
        String Name = null;
        pref = null;
        pref = act.getSharedPreferences("NamePref", MODE_PRIVATE);
        // Same pattern as the other getters: file "NamePref", key "Name", default "".
        Name = pref.getString("Name", "");


        return Name;
    }


    //set name value
    public static void setNamePreference(String Name) {
        pref = null;
        pref = act.getSharedPreferences("NamePref", MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Name", Name);
        editor.commit();
    }

    //get img value
    public static String getImgPreference() {
        String Img = null;
        pref = null;
        pref = act.getSharedPreferences("ImgPref", MODE_PRIVATE);
        Img = pref.getString("Img", "");


        return Img;
    }


    //set img value
    public static void setImgPreference(String Img) {
        pref = null;
        pref = act.getSharedPreferences("ImgPref", MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Img", Img);
        editor.commit();
    }

    //get act value
    public static String getActPreference() {
        String Act = null;
        pref = null;
        pref = act.getSharedPreferences("ActPref", MODE_PRIVATE);
        // Reads the "Act" key, which has nothing to do with the static act context field despite
        // the shared name.
        Act = pref.getString("Act", "");


        return Act;
    }


    //set act value
    public static void setActPreference(String Act) {
        pref = null;
        pref = act.getSharedPreferences("ActPref", MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Act", Act);
        editor.commit();
    }

    //get uti value
    public static String getUtiPreference() {
        String Uti = null;
        pref = null;
        pref = act.getSharedPreferences("UtiPref", MODE_PRIVATE);
        Uti = pref.getString("Uti", "");


        return Uti;
    }


    //set uti value
    public static void setUtiPreference(String Uti) {
        pref = null;
        pref = act.getSharedPreferences("UtiPref", MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Uti", Uti);
        editor.commit();
    }

    //get mem value
    public static String getMemPreference() {
        String Mem = null;
        pref = null;
        pref = act.getSharedPreferences("MemPref", MODE_PRIVATE);
        Mem = pref.getString("Mem", "");


        return Mem;
    }


    //set mem value
    public static void setMemPreference(String Mem) {
        pref = null;
        pref = act.getSharedPreferences("MemPref", MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Mem", Mem);
        editor.commit();
    }

    //get mo value
    public static String getMOPreference() {
        String Mo = null;
        pref = null;
        // Stored in file "MoPref" under key "Mo"; the method name uses "MO", so searches by name
        // must allow for the case difference.
        pref = act.getSharedPreferences("MoPref", MODE_PRIVATE);
        Mo = pref.getString("Mo", "");


        return Mo;
    }


    //set mo value
    public static void setMOPreference(String Mo) {
        pref = null;
        pref = act.getSharedPreferences("MoPref", MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Mo", Mo);
        editor.commit();
    }

    //set id value blank
    public static void setIdBlank() {
        pref = null;
        pref = act.getSharedPreferences("IdPref", MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        // Blanking writes "" instead of removing the key, so getIdPreference returns "" either way
        // and cannot tell a cleared value from one never set.
        editor.putString("Id", "");
        editor.commit();
    }

    //set user value blank
    public static void setUserBlank() {
        pref = null;
        pref = act.getSharedPreferences("UserPref", MODE_PRIVATE);


        SharedPreferences.Editor editor = pref.edit();
        editor.putString("User", "");
        editor.commit();
    }

    //set name value blank
    public static void setNameBlank() {
        pref = null;
        pref = act.getSharedPreferences("NamePref", MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Name", "");
        editor.commit();
    }

    //set img value blank
    public static void setImgBlank() {
        pref = null;
        pref = act.getSharedPreferences("ImgPref", MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Img", "");
        editor.commit();
    }

    //set act value blank
    public static void setActBlank() {
        pref = null;
        pref = act.getSharedPreferences("ActPref", MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Act", "");
        editor.commit();
    }

    //set uti value blank
    public static void setUtiBlank() {
        pref = null;
        pref = act.getSharedPreferences("UtiPref", MODE_PRIVATE);


        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Uti", "");
        editor.commit();
    }

    //set mem value blank
    public static void setMemBlank() {
        pref = null;
        pref = act.getSharedPreferences("MemPref", MODE_PRIVATE);


        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Mem", "");
        editor.commit();
    }


    /**
     * message is a string resource id. The button has no listener, so tapping it only closes the
     * dialog.
     */
    public static void showAlertDialog(Activity context, int message) {
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_error)
                .setMessage(message)
                .setPositiveButton(R.string.positiveButton, null)
                .show();
    }
    /**
     * The title is fixed text and messages is a string resource id for the body. The button
     * listener only dismisses the prompt.
     */
    public void showWarning(Activity c, int messages) {
        new PromptDialog(c)
                .setDialogType(PromptDialog.DIALOG_TYPE_WARNING)
                .setAnimationEnable(true)
                .setTitleText("Warning!")
                .setContentText(messages)
                .setPositiveListener(c.getString(R.string.ok), new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Unlike showWarning, the message id becomes the title and no content text is set.
     */
    public void showNWError(Activity c, int messages) {
        new PromptDialog(c)
                .setDialogType(PromptDialog.DIALOG_TYPE_WRONG)
                .setAnimationEnable(true)
                .setTitleText(messages)
                .setPositiveListener(c.getString(R.string.ok), new PromptDialog.OnPositiveListener() {

                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static  boolean checkPermission(final Activity activity) {
        boolean status=false;
        int SDK_INT = Build.VERSION.SDK_INT;
        if(SDK_INT >= Build.VERSION_CODES.M) { // runtime permissions only from API level 23
            // Checks against the application context, while the request below needs the activity
            // so the system dialog can attach to it.
            if (ContextCompat.checkSelfPermission(act,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // This is true after the user has denied once without choosing never to be asked
                // again. An explanation dialog is shown first, and the request is sent only if the
                // user taps yes; cancelling sends nothing.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("External storage permission is necessary");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    });
                    android.support.v7.app.AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // Returns false whenever the permission is not yet held, even if a request is now
                // pending. The caller must wait for the activity's result callback rather than
                // treat false as a final denial.
                status=false;
            } else {
                status = true;
            }
        } else { // below API level 23 the permission is granted at install time
            status=true;
        }
        return status;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it. For example,
        // manufacturer "acme" with model "X1" gives "Acme X1", and manufacturer "acme" with model
        // "acme X1" gives "Acme x1" capitalized to "Acme X1". The check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Only the first character changes: "xyz" becomes "Xyz", and "Xyz" is returned unchanged. Null
     * or empty input gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    public  void progressDialog(Activity context,int msg)
    {

        // The title text is looked up from the msg resource id through the activity's resources.
        // The dialog is kept in pd so dissmissProgress can close it.
        pd = ProgressDialog.show(context, context.getResources().getString(msg), true,
                false);
    }
    public  void dissmissProgress()
    {
        // Requires that progressDialog has already run on this same instance; otherwise pd is
        // null.
        pd.dismiss();
    }
    public void ToastMsg(String msg)
    {

        // Uses the application context, so a toast can be shown without an activity.
        Toast.makeText(act,msg,Toast.LENGTH_SHORT).show();
    }
    public void SnackBarMsg(View v,String msg)
    {
        // With a null listener, the support Snackbar hides the action button, so only the message
        // is shown.
        Snackbar.make(v, msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }
    /**
     * po_m and po_listner set up the positive button, and na_m and na_listner the negative one.
     * icon is a drawable id that is unboxed for setIcon, so a null icon throws
     * NullPointerException.
     */
    public void alertDialog(Activity context,String title,Integer icon, String msg, String po_m, String na_m, DialogInterface.OnClickListener po_listner, DialogInterface.OnClickListener na_listner)
    {
        AlertDialog.Builder ad=new AlertDialog.Builder(context);
        ad.setIcon(icon);
        ad.setTitle(title);
        ad.setMessage(msg);
        ad.setPositiveButton(po_m,po_listner);
        ad.setNegativeButton(na_m, na_listner);
        ad.show();
    }

    /**
     * Replaces whatever fragment is in R.id.container and records the change on the back stack
     * under tag, so Back restores the previous fragment. commit runs asynchronously, on a later
     * pass of the main thread.
     */
    public static void openMasterFragment(FragmentManager fragmentManager,Fragment fragment,String tag) {
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(tag)
                .commit();
    }

    public static void openSubFragment(FragmentManager fragmentManager,Fragment fragment,String tag,String id,String cat) {
        // The sub fragment reads "id" and "cat" from its arguments. setArguments is called before
        // the transaction because a fragment that is already added cannot take new arguments.
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("cat", cat);
        fragment.setArguments(bundle);
        fragmentManager.beginTransaction().
                replace(R.id.container, fragment).addToBackStack(tag).commit();
    }
}
