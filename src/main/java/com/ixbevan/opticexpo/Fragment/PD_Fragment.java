/*
 * Shows one product's details and lets the user add it to a wish list, send an inquiry or view the
 * seller's profile. onViewCreated reads the "id" and "cat" arguments, wires the host activity's
 * toolbar icons and starts getProductAccess, which fills the title, company, image and a tabbed
 * ViewPager. Button taps start separate AsyncTasks that POST form strings through ServiceHandler
 * and share one UserUtility for connectivity checks, progress dialogs and toasts. The company tap
 * reads cId, which only the product load sets, so a tap before that load finishes sends
 * "UserId=null".
 */
package com.ixbevan.opticexpo.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Adapter.AdapterProductDetail;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class PD_Fragment extends Fragment {

    /**
     * Captured in onCreate and used as the context for every dialog, toast target and asset lookup
     * in the tasks below.
     */
    Activity act;
    TextView tvTitle, tvCompany;
    UserUtility uu;
    Dialog dd;
    ImageView ivPro;
    TabLayout tab;
    ViewPager viewPager;
    Button btAdd, btInquiry;
    /**
     * from and id come from the fragment arguments; strDes and strSec stay empty until the product
     * load replaces them.
     */
    String from, id, strSec = "", strDes = "";
    /**
     * Set from the product's "UserId" in getProductAccess and read when the company name is
     * tapped.
     */
    String cId;
    private FloatingActionButton fBack;

    public PD_Fragment() {
    }


    /**
     * Each endpoint is appended to UserUtility.URL, and every request uses the shared "POST"
     * method.
     */
    private String URL = UserUtility.URL + "Get_Product_By_ProductId";
    private String URL_INQ = UserUtility.URL + "Product_Inquiry_Send";
    private String URL_ADD = UserUtility.URL + "Add_To_Wish_List";
    private String UR = UserUtility.URL + "User_Profile_Select_By_User_Id";
    private String method = "POST";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        uu = new UserUtility();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.product_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The next calls look up ids in the host activity, not in this view, so the host layout
        // must contain db_iv_user, db_tv_title and db_iv_logout or findViewById returns null and
        // the cast call throws.
        super.onViewCreated(view, savedInstanceState);
        ((ImageView) getActivity().findViewById(R.id.db_iv_user)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "task" extra set to "update" tells SU_Activity which mode to open in.
                Intent iu = new Intent(getActivity(), SU_Activity.class);
                iu.putExtra("task", "update");
                startActivity(iu);
            }
        });
        ((TextView) getActivity().findViewById(R.id.db_tv_title)).setText("Product Detail");

        ((ImageView) getActivity().findViewById(R.id.db_iv_logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This icon asks to download the brochure, and the confirm button casts act to
                // DashBoardActivity, so the host must be that activity.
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
        // getArguments() must be non-null and hold "cat", because a null from makes the
        // equalsIgnoreCase check below throw.
        id = getArguments().getString("id");
        from = getArguments().getString("cat");
        ivPro = (ImageView) view.findViewById(R.id.pd_iv_img);
        tvTitle = (TextView) view.findViewById(R.id.pd_tv_title);
        tvCompany = (TextView) view.findViewById(R.id.pd_tv_comp_name);
        btInquiry = (Button) view.findViewById(R.id.pd_btn_inq);
        btAdd = (Button) view.findViewById(R.id.pd_btn_adw);
        fBack = (FloatingActionButton) view.findViewById(R.id.pd_bt_back);

        viewPager = (ViewPager) view.findViewById(R.id.pd_vp_container);
        tab = (TabLayout) view.findViewById(R.id.pd_tab);
        // The tabs are linked before any adapter exists; they get titles only when
        // getProductAccess sets the adapter.
        tab.setupWithViewPager(viewPager);

        // A "cat" other than "wish" or "market" leaves the button at whatever visibility the
        // layout gives it.
        if (from.equalsIgnoreCase("wish")) {
            btAdd.setVisibility(View.GONE);
        }
        if (from.equalsIgnoreCase("market")) {
            btAdd.setVisibility(View.VISIBLE);
        }
        // Without a connection, no request is made and the views keep their layout defaults.
        if (uu.checkConnectivity()) {
            new getProductAccess(id).execute();
        } else uu.showNWError(act, R.string.internet);

        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uu.checkConnectivity()) {
                    new addWishList().execute();
                } else uu.showNWError(act, R.string.internet);
            }
        });
        btInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uu.checkConnectivity()) {
                    new sendInquiry().execute();
                } else uu.showNWError(act, R.string.internet);
            }
        });

        // The asset font is applied to the host title each time this view is created.
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        ((TextView) getActivity().findViewById(R.id.db_tv_title)).setTypeface(typeFace);

        tvCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uu.checkConnectivity()) {
                    // cId is read at tap time and copied into the task, so later changes to the
                    // field do not affect a request already started.
                    new getCompanyDetails(cId).execute();
                } else uu.showNWError(act, R.string.internet);
            }
        });
        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back handling is left to the activity, which decides whether a fragment is
                // popped.
                act.onBackPressed();
            }
        });
    }


    /**
     * Loads the seller's profile and shows it in a dialog, with no progress dialog around the
     * request.
     */
    private class getCompanyDetails extends AsyncTask<Void, Void, String> {
        String userId;

        public getCompanyDetails(String userId) {
            this.userId = userId;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Any failure leaves res null, and onPostExecute turns that into the json warning.
            String res = null;
            try {
                String reqParam = "";
                reqParam += "UserId=" + userId;
                res = ServiceHandler.makeServiceCall(UR, reqParam, method);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // optJSONArray gives null for a missing key, so array.length() then throws and
                // lands in the catch.
                JSONArray array = new JSONObject(s).optJSONArray("User_Profile_Detail");
                if (array.length() != 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // A new dialog is built and shown for each array element, so two profiles
                        // show two dialogs, and dd keeps only the last one.
                        dd = new Dialog(act);
                        View v = act.getLayoutInflater().inflate(R.layout.company_deatils_design, null);
                        ImageView iv = (ImageView) v.findViewById(R.id.cd_iv_logo);
                        TextView tvTitle = (TextView) v.findViewById(R.id.cd_tv_company), tvDesc = (TextView) v.findViewById(R.id.cd_tv_name);

                        // An empty image path skips Picasso and leaves the logo at its layout
                        // default.
                        if (!array.optJSONObject(i).getString("Profile_Image").toString().equalsIgnoreCase("")) {
                            Picasso.with(act).load(array.optJSONObject(i).getString("Profile_Image").toString()).into(iv);
                        }
                        tvTitle.setText(array.optJSONObject(i).getString("Name_Of_Company").toString());
                        tvDesc.setText(array.optJSONObject(i).getString("Name").toString());
                        dd.setContentView(v);
                        Window window = dd.getWindow();
                        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                        // copyFrom keeps the window's other attributes, so only width, height and
                        // gravity are overridden.
                        wlp.copyFrom(window.getAttributes());
                        wlp.width = WindowManager.LayoutParams.FILL_PARENT;
                        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        wlp.gravity = Gravity.CENTER;
                        window.setAttributes(wlp);
                        dd.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.showWarning(act, R.string.json);
            }
        }
    }


    /**
     * Adds the current product to the signed-in user's wish list and reports the result as a
     * toast.
     */
    private class addWishList extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // If showing the dialog throws, any partly shown dialog is dismissed and the
                // request still runs.
                uu.progressDialog(act, R.string.wait);
            } catch (Exception e) {
                uu.dissmissProgress();
                e.printStackTrace();

            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqParam = "";
                // Builds a form body such as "ProductId=12&UserId=5" from the fragment's id and
                // the stored user id.
                reqParam += "ProductId=" + id;
                reqParam += "&UserId=" + uu.getIdPreference();
                res = ServiceHandler.makeServiceCall(URL_ADD, reqParam, method);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONArray arrayPro = new JSONObject(s).optJSONArray("Product_Add_WishList");
                if (arrayPro.length() != 0) {
                    for (int i = 0; i < arrayPro.length(); i++) {
                        // Only the two status strings checked here have a message. Any other status,
                        // an empty array or a failure just closes the dialog below.
                        if (arrayPro.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                            uu.dissmissProgress();
                            uu.ToastMsg("Add Successfully");
                        }
                        if (arrayPro.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Product Already Add To WishList")) {
                            uu.ToastMsg("This product is already in your WishList.");
                            uu.dissmissProgress();
                        }
                    }
                }
                // This final dismissal covers an empty array and unmatched statuses; a matched
                // status has already dismissed once.
                uu.dissmissProgress();
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.data);
            }
        }
    }

    /**
     * Sends an inquiry for the product, using the same body as the wish-list request but posted to
     * URL_INQ.
     */
    private class sendInquiry extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                uu.progressDialog(act, R.string.wait);
            } catch (Exception e) {
                uu.dissmissProgress();
                e.printStackTrace();

            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqParam = "";
                reqParam += "ProductId=" + id;
                reqParam += "&UserId=" + uu.getIdPreference();
                res = ServiceHandler.makeServiceCall(URL_INQ, reqParam, method);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Same shape as the wish-list reply, with "Success" and "Fail" as the only
                // statuses that have a message.
                JSONArray arrayPro = new JSONObject(s).optJSONArray("Product_Inquiry_Send");
                if (arrayPro.length() != 0) {
                    for (int i = 0; i < arrayPro.length(); i++) {
                        if (arrayPro.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                            uu.dissmissProgress();
                            uu.ToastMsg("Sent Successfully.");
                        }
                        if (arrayPro.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Fail")) {
                            uu.ToastMsg("Please try again.");
                            uu.dissmissProgress();
                        }
                    }
                }
                // Reached on every successful parse, so the dialog also closes when no status
                // matched.
                uu.dissmissProgress();
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.data);
            }
        }
    }

    /**
     * Loads the product and fills the views; its own id field hides the fragment's id, but both
     * get the same argument value.
     */
    private class getProductAccess extends AsyncTask<Void, Void, String> {
        String id;

        public getProductAccess(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A failure to show the dialog is only logged, and the request continues without
                // one.
                uu.progressDialog(act, R.string.wait);
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqParam = "";
                reqParam += "ProductId=" + id;
                res = ServiceHandler.makeServiceCall(URL, reqParam, method);

            } catch (Exception e) {
                e.printStackTrace();
                // On failure res stays null, so onPostExecute takes its catch path and shows the
                // json warning.
                uu.dissmissProgress();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null response, a missing "Product_Array" or a missing field ends in the catch,
                // which dismisses the progress dialog and shows the json warning.
                JSONArray array = new JSONObject(s).optJSONArray("Product_Array");
                if (array.length() != 0) {
                    // Every element overwrites the same views and fields, so with two products the
                    // second product's title, image, texts and cId win.
                    for (int i = 0; i < array.length(); i++) {
                        tvTitle.setText(array.optJSONObject(i).getString("ProductTitle").toString());
                        tvCompany.setText(array.optJSONObject(i).getString("UserCompanyName").toString());
                        if (!array.optJSONObject(i).getString("ImagePath").toString().equalsIgnoreCase("")) {
                            Picasso.with(act).load(array.optJSONObject(i).getString("ImagePath").toString()).into(ivPro);
                        }
                        strDes = array.optJSONObject(i).getString("Description").toString();
                        strSec = array.optJSONObject(i).getString("Specification").toString();
                        cId = array.optJSONObject(i).getString("UserId").toString();
                    }
                    // The adapter is created once, after the loop, from the last description and
                    // specification. Its pages are nested fragments, so it uses the child fragment
                    // manager.
                    viewPager.setAdapter(new AdapterProductDetail(getChildFragmentManager(), strDes, strSec));
                }
                // An empty array still closes the dialog and leaves the views and the empty texts
                // unchanged.
                uu.dissmissProgress();
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.json);
            }
        }
    }

}
