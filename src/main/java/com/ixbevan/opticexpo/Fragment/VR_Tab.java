/*
 * Shows the visitor section of the dashboard by asking Get_VisitorPass_By_UserId for the logged-in
 * user's passes and setting up the pager from the reply. With no passes, the pager gets
 * AdapterVisitor in its "null" mode, the tab strip is hidden and the title reads Visitor
 * Registration. With passes, it gets the "not_null" mode and the tabs are linked to the pager. It
 * also wires the host's user and brochure icons and styles the host's title.
 */
package com.ixbevan.opticexpo.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Adapter.AdapterVisitor;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class VR_Tab extends Fragment {
    private String URLL;
    private String method;
    UserUtility uu;
    Activity act;
    TabLayout tabLayout;
    ViewPager viewPager;

    public VR_Tab() {
        // The request posts only the stored login id to this endpoint, using POST.
        URLL = UserUtility.URL+"Get_VisitorPass_By_UserId";
        method ="POST";
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        uu = new UserUtility();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.member_fragment,container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        ImageView linkimg = (ImageView) getActivity().findViewById(R.id.db_iv_user);
        linkimg.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                Intent iu = new Intent(getActivity(),SU_Activity.class);
                iu.putExtra("task","update");
                startActivity(iu);
            }

        });

        TextView tvHeader = (TextView) getActivity().findViewById(R.id.db_tv_title);
                    // This heading is temporary. onPostExecute replaces it once the reply shows
                    // whether any passes exist.
                    tvHeader.setText("VISITOR");

        ImageView brochure = (ImageView) getActivity().findViewById(R.id.db_iv_logout);
        brochure.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);

                ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DashBoardActivity) act).DownFile(((DashBoardActivity)act).getBrochurefile());
                    }
                });
                ad.setNegativeButton(R.string.negativeButton, null);
                ad.show();
            }
        });


        viewPager = (ViewPager)view.findViewById(R.id.container_member);
        tabLayout = (TabLayout)view.findViewById(R.id.tab_member);

        // Fixed mode shows all tabs at once across the strip's width instead of letting them
        // scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Without a connection no request is made, so the pager keeps no adapter and the tab strip
        // stays empty.
        if (UserUtility.checkConnectivity()) {
            new getMemAccess().execute();
        } else {
            uu.showNWError(act, R.string.internet);
        }
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(),"Railway.otf");



        TextView tvHeader1 = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tvHeader1.setTypeface(typeFace);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    /**
     * Blanks the stored user values through UserUtility, opens LoginActivity and finishes the host
     * activity.
     */
    public void emptyPref(){
        UserUtility.setUserBlank();
        UserUtility.setImgBlank();
        UserUtility.setNameBlank();
        UserUtility.setIdBlank();
        UserUtility.setUtiBlank();
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
        getActivity().finish();
    }


    /**
     * The dialog opens before the call and is closed in every branch of onPostExecute, including
     * its catch.
     */
    public class getMemAccess extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            uu.progressDialog(act,R.string.wait);
        }

        @Override
        protected String doInBackground(Void... params) {
            String res=null;

            try {
                String reqParam = "";
                // The stored user id is sent unencoded as the only field.
                reqParam = reqParam + "LoginUserId="+UserUtility.getIdPreference();
                res = ServiceHandler.makeServiceCall(URLL, reqParam, method);
            }catch(Exception e){
                e.printStackTrace();
                uu.dissmissProgress();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            try {

                JSONObject json = new JSONObject(res);
                // An empty array, as in {"VisitorPassByUserId":[]}, selects registration mode. Any
                // other length selects the tabbed mode.
                JSONArray jArray = json.optJSONArray("VisitorPassByUserId");
                if(jArray.length() == 0){
                    // The full reply text goes to the adapter along with the mode string.
                    // getChildFragmentManager ties the pager's pages to this fragment rather than
                    // to the activity.
                    viewPager.setAdapter(new AdapterVisitor(getChildFragmentManager(), res,"null"));
                    TextView tvHeader1 = (TextView) getActivity().findViewById(R.id.db_tv_title);
                    tvHeader1.setText("Visitor Registration");
                    tabLayout.setVisibility(View.GONE);
                    uu.dissmissProgress();

                }else{
                    TextView tvHeader1 = (TextView) getActivity().findViewById(R.id.db_tv_title);
                    tvHeader1.setText("Visitor");
                    viewPager.setAdapter(new AdapterVisitor(getChildFragmentManager(), res,"not_null"));
                    // setupWithViewPager builds the tabs from the adapter's pages and keeps tab
                    // and page selection in step.
                    tabLayout.setupWithViewPager(viewPager);
                    uu.dissmissProgress();
                }

            } catch (Exception e) {
                // A null reply, text that is not JSON or a missing array ends here.
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.json);
            }
        }

    }
}
