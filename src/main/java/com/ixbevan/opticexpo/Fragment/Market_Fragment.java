/*
 * Shows the market place: product categories from the server, each with its products, in a
 * vertical RecyclerView, and opens MA_More_Fragment for a tapped category or for the wish list.
 * onCreate captures the host activity and a UserUtility, and the view setup and the getMarket task
 * both use them. onViewCreated wires the host's header views and this fragment's buttons, and
 * starts getMarket only when uu reports connectivity. getMarket posts to Get_All_Product and turns
 * Category_Array into Bean_Category objects that hold their Bean_Products. It keeps only
 * categories that have products and either binds an AdapterMarketHeader or switches to the
 * empty-state layout.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Adapter.AdapterMarketHeader;
import com.ixbevan.opticexpo.Bean.Bean_Category;
import com.ixbevan.opticexpo.Bean.Bean_Products;
import com.ixbevan.opticexpo.Listener.RecyclerItemClickListener;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.SubFragment.MA_More_Fragment;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Market_Fragment extends Fragment {

    /**
     * Categories built by getMarket; only categories with at least one product are added.
     */
    ArrayList<Bean_Category> arraySet;
    FloatingActionButton fBack, fwishlist;
    /**
     * marketAvail holds the list and marketEmpty the empty state; getMarket shows exactly one of
     * them once it parses a category array.
     */
    FrameLayout marketAvail;
    RelativeLayout marketEmpty;
    RecyclerView recyclerView;
    TextView tvMarket;
    UserUtility uu;
    Activity act;
    private String URL_ALL;
    private String method;

    public Market_Fragment() {

        // The endpoint is fixed once per instance: the uu.URL prefix followed by the service name,
        // sent with POST.
        URL_ALL = uu.URL + "Get_All_Product";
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
        return inflater.inflate(R.layout.market_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);


        // These views belong to the host activity's layout, so each time this fragment's view is
        // created it rebinds their listeners and sets the title.
        ImageView ivUser = (ImageView) getActivity().findViewById(R.id.db_iv_user);

        ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent iu = new Intent(getActivity(), SU_Activity.class);
                iu.putExtra("task", "update");
                startActivity(iu);

            }
        });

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
        TextView tvTitle = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tvTitle.setText("Market Place");

        marketAvail = (FrameLayout) view.findViewById(R.id.market);
        marketEmpty = (RelativeLayout) view.findViewById(R.id.mf_market);
        tvMarket = (TextView) view.findViewById(R.id.mf_tv_market);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        fwishlist = (FloatingActionButton) view.findViewById(R.id.fl_bt_wishlist);
        fBack = (FloatingActionButton) view.findViewById(R.id.fl_bt_back);
        // A new list for each view creation, so a recreated view does not append the categories a
        // second time.
        arraySet = new ArrayList<>();
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));

        // When offline no task runs, so neither marketAvail nor marketEmpty is switched and both
        // keep the visibility from the layout file.
        if (uu.checkConnectivity()) {

            new getMarket().execute();
        } else {

            uu.showNWError(act, R.string.internet);
        }

        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        tvMarket.setTypeface(typeFace);
        TextView titlt = (TextView) getActivity().findViewById(R.id.db_tv_title);
        titlt.setTypeface(typeFace);

        fwishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the host's container with MA_More_Fragment, with cat WishList and an
                // empty id; the back-stack entry lets back or fBack return to this list.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Bundle bd = new Bundle();
                bd.putString("cat", "WishList");
                bd.putString("id", "");
                MA_More_Fragment moreFragment = MA_More_Fragment.getInstance();
                moreFragment.setArguments(bd);
                ft.replace(R.id.container, moreFragment);
                ft.addToBackStack("wishlist");
                ft.commit();
            }
        });


        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(act, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Bundle bd = new Bundle();
                // cat is the text of the tapped row's cluster_header, and id is the adapter's item
                // id turned into a string by concatenation (an id of 7 becomes "7").
                bd.putString("cat", ((TextView) view.findViewById(R.id.cluster_header)).getText().toString());
                bd.putString("id", "" + recyclerView.getAdapter().getItemId(position));
                MA_More_Fragment moreFragment = MA_More_Fragment.getInstance();
                moreFragment.setArguments(bd);
                ft.replace(R.id.container, moreFragment);
                ft.addToBackStack("more_product");
                ft.commit();
            }
        }));

        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.onBackPressed();
            }
        });
    }

    private class getMarket extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                uu.progressDialog(act, R.string.wait);

            } catch (Exception e) {

                // A dialog failure only dismisses it; no error is shown and the task still makes
                // the network call.
                uu.dissmissProgress();
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            String res = null;
            try {
                // The request body is empty; on an exception the task returns null, and the JSON
                // parse in onPostExecute then fails into the catch.
                res = ServiceHandler.makeServiceCall(URL_ALL, "", method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                JSONObject jsonObject = new JSONObject(result);
                // A missing key gives null, and the length call then throws into the catch.
                JSONArray arrayCat = jsonObject.optJSONArray("Category_Array");
                if (arrayCat.length() != 0) {

                    marketEmpty.setVisibility(View.GONE);
                    marketAvail.setVisibility(View.VISIBLE);
                    for (int i = 0; i < arrayCat.length(); i++) {
                        Bean_Category bc = new Bean_Category();
                        // A category without Product_Array makes arrayPro null and stops the whole
                        // parse; categories already added stay in arraySet but are never bound.
                        JSONArray arrayPro = arrayCat.optJSONObject(i).optJSONArray("Product_Array");
                        ArrayList<Bean_Products> arrayProduct = new ArrayList<>();
                        if (arrayPro.length() != 0) {

                            for (int j = 0; j < arrayPro.length(); j++) {
                                Bean_Products bp = new Bean_Products();
                                // getString throws when any of the four keys is missing, which
                                // also aborts the whole parse.
                                bp.setPid(arrayPro.optJSONObject(j).getString("ProductId").toString());
                                bp.setPtitle(arrayPro.optJSONObject(j).getString("ProductTitle").toString());
                                bp.setUcmp(arrayPro.optJSONObject(j).getString("UserCompanyName").toString());
                                bp.setPimg(arrayPro.optJSONObject(j).getString("ImagePath").toString());

                                arrayProduct.add(bp);
                            }

                        }
                        // Categories with no products are dropped: three categories with 2, 0 and
                        // 1 products give two entries. The id and title are read only for the
                        // categories that are kept.
                        if (arrayProduct.size() != 0) {
                            bc.setCid(arrayCat.optJSONObject(i).getString("Category_Id").toString());
                            bc.setCtitle(arrayCat.optJSONObject(i).getString("CategoryTitle").toString());
                            bc.setArrayList(arrayProduct);
                            arraySet.add(bc);
                        }
                    }

                    // The adapter is given this fragment's child FragmentManager rather than the
                    // activity's.
                    AdapterMarketHeader adapter = new AdapterMarketHeader(act, arraySet, getChildFragmentManager());
                    recyclerView.setAdapter(adapter);

                    uu.dissmissProgress();

                    // Every category was empty: the adapter stays set over the empty list, but the
                    // empty-state layout replaces it on screen.
                    if (arraySet.size() == 0) {
                        marketAvail.setVisibility(View.GONE);
                        marketEmpty.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No categories at all: the same empty-state layout.
                    uu.dissmissProgress();
                    marketAvail.setVisibility(View.GONE);
                    marketEmpty.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                // Covers a null result, missing keys and parse errors alike, with the data warning
                // rather than the network one.
                uu.showWarning(act, R.string.data);
            }
        }
    }
}
