/*
 * Shows the member list as tabbed pages: AdapterMember fills a ViewPager from the raw
 * Get_MemberInfo response, and a TabLayout is linked to that pager. onCreate captures the host
 * activity and a UserUtility, and the view setup and the getMemAccess task both use them.
 * onViewCreated wires the host's header views and starts getMemAccess only when uu reports
 * connectivity. getMemAccess shows a progress dialog and posts off the main thread. Back on the
 * main thread it either shows a network error or installs the adapter and the tabs.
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
import com.ixbevan.opticexpo.Adapter.AdapterMember;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;

public class Member_Fragment extends Fragment {


    ViewPager viewPager;
    TabLayout tabLayout;
    UserUtility uu;
    Activity act;

    private String URLL;
    private String method;

    public Member_Fragment() {
        // The endpoint is fixed once per instance: the uu.URL prefix followed by the service name,
        // sent with POST.
        URLL = uu.URL + "Get_MemberInfo";
        method = "POST";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        uu = new UserUtility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.member_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // These views belong to the host activity, so opening this fragment rebinds their
        // listeners and replaces the title.
        ImageView ivUser = (ImageView) getActivity().findViewById(R.id.db_iv_user);

        ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent iu = new Intent(getActivity(), SU_Activity.class);
                iu.putExtra("task","update");
                startActivity(iu);

            }
        });


        TextView tvTitle = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tvTitle.setText("Member's List");
        ImageView logout = (ImageView) getActivity().findViewById(R.id.db_iv_logout);
        // Despite the view id, this asks with download_message and, on the positive button, has
        // the host DashBoardActivity download its brochure file; the cast requires the host to be
        // a DashBoardActivity.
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

        viewPager = (ViewPager) view.findViewById(R.id.container_member);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_member);

        // Offline, no task runs and the pager is left without an adapter or tabs.
        if (uu.checkConnectivity()) {
            new getMemAccess().execute();
        } else {
            uu.showNWError(act,R.string.internet);
        }
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        TextView titlt = (TextView) getActivity().findViewById(R.id.db_tv_title);
        titlt.setTypeface(typeFace);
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
     * Blanks five stored user values through uu, then starts LoginActivity and finishes the host
     * so back does not return to it.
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

    public class getMemAccess extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not wrapped in a try block as in the other fragments, so a failure to show the
            // dialog is not caught here.
            uu.progressDialog(act, R.string.wait);
        }

        @Override
        protected String doInBackground(Void... params) {

            String res = null;
            try {
                // On an exception, the progress dialog is dismissed here and null is returned,
                // which onPostExecute treats as a network failure.
                res = ServiceHandler.makeServiceCall(URLL, "", method);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();

            }
            return res;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A failed call gives null: it shows the network error and, as without a connection,
            // leaves the pager without an adapter or tabs.
            if (result == null) {
                uu.dissmissProgress();
                uu.showNWError(act, R.string.network);
                return;
            }
            // The raw response string goes to AdapterMember unparsed. There is no try block here,
            // so anything the adapter throws is not caught.
            viewPager.setAdapter(new AdapterMember(getChildFragmentManager(), result));
            // Called after setAdapter, so the tabs are built from the pages AdapterMember has just
            // been given.
            tabLayout.setupWithViewPager(viewPager);
            uu.dissmissProgress();
        }
    }

}
