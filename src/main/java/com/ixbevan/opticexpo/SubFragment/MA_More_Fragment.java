/*
 * Shows a three-column grid of products in one of three modes chosen by the "cat" argument: the
 * user's wish list, the user's own market listings, or every product in the category whose id
 * comes in the "id" argument. onViewCreated wires the host activity's toolbar images and this
 * fragment's views, then starts one AsyncTask that POSTs to the matching endpoint. Its
 * onPostExecute parses the JSON array into Bean_Products, sets a new AdapterMore on the
 * RecyclerView and switches the empty and full panels. Taps on grid items either open a dialog or
 * replace R.id.container with a detail or edit fragment, adding it to the back stack. The remove
 * tasks call a delete endpoint and, when it reports Success, start the list task again so the grid
 * reloads.
 */
package com.ixbevan.opticexpo.SubFragment;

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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Adapter.AdapterMore;
import com.ixbevan.opticexpo.Bean.Bean_Products;
import com.ixbevan.opticexpo.Fragment.Market_Fragment;
import com.ixbevan.opticexpo.Fragment.PA_Fragment;
import com.ixbevan.opticexpo.Fragment.PD_Fragment;
import com.ixbevan.opticexpo.Listener.RecyclerItemClickListener;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MA_More_Fragment extends Fragment
{
    /**
     * Host activity, stored in onCreate and shared by every listener and task for dialogs, font
     * assets and casts to DashBoardActivity.
     */
    private Activity act;
    private UserUtility uu;
    private RecyclerView recyclerView;
    private FloatingActionButton fAdd,fBack;
    /**
     * category and id are copied from the arguments in onViewCreated. The URL fields are built
     * once in the constructor.
     */
    private String category,id,URL_ALL,URL_WISH,URL_MY,URL_REMOVE,URL_REM;
    /**
     * Shared by every navigation handler. Each handler begins a new transaction here before using
     * it, so no transaction is reused across clicks.
     */
    private FragmentTransaction ft;
    /**
     * The three top-level panels and the two inner panels whose visibility the loaders and the
     * MyMarket checks switch.
     */
    private RelativeLayout empty,wishlist,productEmpty,productAvail;
    private FrameLayout product;
    private TextView tvEmpty,tvProduct;
    private Button btPremium,btWishList;
    private String method;

    /**
     * Returns a fragment without arguments. onViewCreated reads "cat" and "id" through
     * getArguments(), so the caller must set arguments before the fragment is shown.
     */
    public static MA_More_Fragment getInstance() {
        return new MA_More_Fragment();
    }

    /**
     * Each endpoint is UserUtility.URL with a service name appended. The same "POST" method string
     * is passed to every ServiceHandler call below.
     */
    public MA_More_Fragment() {
        URL_ALL = UserUtility.URL + "Get_All_Product_By_CatId";
        URL_WISH = UserUtility.URL + "User_WishList_Product";
        URL_MY = UserUtility.URL + "Get_All_Product_By_UserId";
        URL_REMOVE = UserUtility.URL + "Delete_Wish_List_Product";
        URL_REM = UserUtility.URL + "User_Product_Delete";
        method = "POST";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Captured here, before onViewCreated and any task run, because they all read act.
        act = getActivity();
        uu = new UserUtility();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.more_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ((ImageView)getActivity().findViewById(R.id.db_iv_user)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent iu = new Intent(getActivity(), SU_Activity.class);
                // Opens SU_Activity with the extra "task" set to "update".
                iu.putExtra("task","update");
                startActivity(iu);
            }
        });

        ((ImageView)getActivity().findViewById(R.id.db_iv_logout)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);
                ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ((DashBoardActivity)act).DownFile(((DashBoardActivity)act).getBrochurefile());
                    }
                });
                ad.setNegativeButton(R.string.negativeButton,null);
                ad.show();
            }
        });

        // getArguments() must be non-null and hold "cat". id is sent only by getMarket, as
        // CategoryId.
        category = getArguments().getString("cat");
        id = getArguments().getString("id");
        recyclerView = (RecyclerView)view.findViewById(R.id.mp_recycler_view);
        fAdd = (FloatingActionButton)view.findViewById(R.id.fl_bt_add);
        fBack = (FloatingActionButton)view.findViewById(R.id.fl_bt_back);
        empty = (RelativeLayout)view.findViewById(R.id.mf_empty);
        wishlist = (RelativeLayout)view.findViewById(R.id.mf_wishlist);
        productEmpty = (RelativeLayout)view.findViewById(R.id.mf_product_empty);
        productAvail = (RelativeLayout)view.findViewById(R.id.mf_product_avail);
        product = (FrameLayout)view.findViewById(R.id.mf_product);
        tvEmpty = (TextView)view.findViewById(R.id.mf_tv_text);
        tvProduct = (TextView)view.findViewById(R.id.mf_tv_product);
        btPremium = (Button)view.findViewById(R.id.mf_bt_premium);
        btWishList = (Button)view.findViewById(R.id.mf_bt_wishlist);

        // Declares that item changes do not alter the RecyclerView's own size, so it can skip some
        // layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        // Three spans per row. For example, 7 products lay out as rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(act,3);
        gridLayoutManager.generateDefaultLayoutParams();
        recyclerView.setLayoutManager(gridLayoutManager);

        // Exactly one of the three category blocks runs, because the third condition is the
        // negation of the first two. The matching ignores case, so "wishlist" also selects this
        // mode.
        if(category.equalsIgnoreCase("WishList"))
        {
            fAdd.setVisibility(View.GONE);
            ((TextView)getActivity().findViewById(R.id.db_tv_title)).setText("WishList");
            // The grid stays empty until the task's onPostExecute sets an adapter.
            new getWishList().execute();
            // The listener's view argument is the tapped item, so findViewById reads that item's
            // own product-id TextView, not one from another row.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(act, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position)
                {
                    AlertDialog.Builder ad = new AlertDialog.Builder(act);
                    ad.setMessage("Select Option.");
                    // Remove hands the tapped product id to removeWishItem, which reloads the wish
                    // list only when the server reports Success.
                    ad.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String s = ((TextView)view.findViewById(R.id.mg_product_id)).getText().toString();
                            new removeWishItem(s).execute();
                        }
                    });
                    ad.setNegativeButton("View", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String s = ((TextView)view.findViewById(R.id.mg_product_id)).getText().toString();
                            // View opens PD_Fragment with "cat" set to "wish". Putting it on the
                            // back stack lets Back return to this grid.
                            ft = getFragmentManager().beginTransaction();
                            Bundle bd = new Bundle();
                            bd.putString("id",s);
                            bd.putString("cat","wish");
                            PD_Fragment productFragment =new PD_Fragment();
                            productFragment.setArguments(bd);
                            ft.replace(R.id.container, productFragment);
                            ft.addToBackStack("more_product");
                            ft.commit();
                        }
                    });
                    ad.show();
                }
            }));
        }

        if(category.equalsIgnoreCase("MyMarket"))
        {
            // Only this mode shows the add button. The other two modes hide it.
            fAdd.setVisibility(View.VISIBLE);
            ((TextView)getActivity().findViewById(R.id.db_tv_title)).setText("My Market");

            // Panel visibility depends on the stored Uti and membership preferences
            if(uu.getUtiPreference().equalsIgnoreCase("no") && uu.getMemPreference().equalsIgnoreCase("Manufacturer"))
            {
                empty.setVisibility(View.VISIBLE);
                product.setVisibility(View.GONE);
                wishlist.setVisibility(View.GONE);
            }

            if(uu.getUtiPreference().equalsIgnoreCase("pr") && uu.getMemPreference().equalsIgnoreCase("Manufacturer"))
            {
                empty.setVisibility(View.GONE);
                product.setVisibility(View.VISIBLE);
                wishlist.setVisibility(View.GONE);
            }

            // "pp" shows the product panel whatever the membership is. Any preference pair that
            // none of these five checks matches keeps the visibility set in the layout.
            if(uu.getUtiPreference().equalsIgnoreCase("pp"))
            {
                empty.setVisibility(View.GONE);
                product.setVisibility(View.VISIBLE);
                wishlist.setVisibility(View.GONE);
            }

            // With a membership other than Manufacturer, both "no" and "pr" hide all three panels.
            if(uu.getUtiPreference().equalsIgnoreCase("no") && !uu.getMemPreference().equalsIgnoreCase("Manufacturer"))
            {
                empty.setVisibility(View.GONE);
                product.setVisibility(View.GONE);
                wishlist.setVisibility(View.GONE);
            }

            if(uu.getUtiPreference().equalsIgnoreCase("pr") && !uu.getMemPreference().equalsIgnoreCase("Manufacturer"))
            {
                empty.setVisibility(View.GONE);
                product.setVisibility(View.GONE);
                wishlist.setVisibility(View.GONE);
            }

            // getMyMarket switches only productEmpty and productAvail. The three panels chosen
            // above keep their state after the load.
            new getMyMarket().execute();
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(act, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position)
                {
                    AlertDialog.Builder ad = new AlertDialog.Builder(act);
                    ad.setMessage("Select Option.");
                    ad.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String s = ((TextView)view.findViewById(R.id.mg_product_id)).getText().toString();
                            // Deletes through removeMarketItem. Every Success entry in its reply
                            // restarts getMyMarket.
                            new removeMarketItem(s).execute();
                        }
                    });
                    // Edit opens PA_Fragment with the tapped product's real id, while the add
                    // button below passes the id "New" instead.
                    ad.setNegativeButton("Edit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String s = ((TextView)view.findViewById(R.id.mg_product_id)).getText().toString();
                            ft = getFragmentManager().beginTransaction();
                            Bundle bd = new Bundle();
                            bd.putString("id",s);
                            bd.putString("cat","wish");
                            PA_Fragment fr = new PA_Fragment();
                            fr.setArguments(bd);
                            ft.replace(R.id.container,fr);
                            ft.addToBackStack("addProduct");
                            ft.commit();
                        }
                    });
                    ad.show();
                }
            }));
        }

        // Any other category string becomes the title and selects the category listing. The id
        // argument is then sent as CategoryId.
        if(!category.equalsIgnoreCase("WishList") && !category.equalsIgnoreCase("MyMarket"))
        {
            fAdd.setVisibility(View.GONE);
            ((TextView)getActivity().findViewById(R.id.db_tv_title)).setText(category);
            new getMarket().execute();
            // In this mode a tap opens the detail view directly with "cat" set to "market", with
            // no options dialog.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(act, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    String s = ((TextView)view.findViewById(R.id.mg_product_id)).getText().toString();
                    ft = getFragmentManager().beginTransaction();
                    Bundle bd = new Bundle();
                    bd.putString("id",s);
                    bd.putString("cat","market");
                    PD_Fragment productFragment =new PD_Fragment();
                    productFragment.setArguments(bd);
                    ft.replace(R.id.container, productFragment);
                    ft.addToBackStack("more_product");
                    ft.commit();
                }
            }));
        }

        // Asks for confirmation, then calls goPreminm on the host DashBoardActivity. That call
        // also needs the host to be DashBoardActivity.
        btPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setTitle(R.string.alertTitle);
                ad.setMessage(R.string.premium);
                ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ((DashBoardActivity)act).goPreminm();
                    }
                });
                ad.setNegativeButton(R.string.negativeButton,null);
                ad.show();
            }
        });

        // Delegates to the activity's onBackPressed, the same as pressing the system Back key.
        fBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                act.onBackPressed();
            }
        });

        // Only reachable in MyMarket mode, since the other modes hide fAdd. It opens PA_Fragment
        // with "id" set to "New" and no "cat".
        fAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ft = getFragmentManager().beginTransaction();
                Bundle bd = new Bundle();
                bd.putString("id","New");
                PA_Fragment fr = new PA_Fragment();
                fr.setArguments(bd);
                ft.replace(R.id.container,fr);
                ft.addToBackStack("addProduct");
                ft.commit();
            }
        });

        // Replaces the container with Market_Fragment and adds it to the back stack under
        // "market".
        btWishList.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ft = getFragmentManager().beginTransaction();
                Market_Fragment marketFragment = new Market_Fragment();
                ft.replace(R.id.container, marketFragment);
                ft.addToBackStack("market");
                ft.commit();
            }
        });

        // Must run after the view lookups above, because setFont uses tvEmpty, btPremium and
        // tvProduct.
        setFont();
    }

    public void setFont()
    {
        // Loads the typeface from assets on each call and applies it to three views of this
        // fragment and to the activity's title.
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(),"Railway.otf");
        tvEmpty.setTypeface(typeFace);
        btPremium.setTypeface(typeFace);
        tvProduct.setTypeface(typeFace);
        ((TextView)getActivity().findViewById(R.id.db_tv_title)).setTypeface(typeFace);
    }

    /**
     * Deletes one of the user's own products. It shows a progress dialog, POSTs the product and
     * user ids to URL_REM, then reads one or more Status entries from the reply.
     */
    private class removeMarketItem extends AsyncTask<Void,Void,String>
    {
        String id;
        public removeMarketItem(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If showing the dialog throws, the task closes it and shows a network error, but
            // doInBackground still runs afterwards.
            try {
                uu.progressDialog(act, R.string.wait);
            } catch (Exception e) {
                uu.dissmissProgress();
                e.printStackTrace();
                uu.showNWError(act, R.string.network);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqParam = "";
                // For id "42" and stored user id "7", the body is "ProductId=42&UserId=7".
                reqParam = reqParam + "ProductId=" + id;
                reqParam = reqParam + "&UserId=" + uu.getIdPreference();
                // Any exception leaves res null. Parsing null in onPostExecute then throws, so its
                // catch shows the data warning.
                res = ServiceHandler.makeServiceCall(URL_REM, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try
            {
                // If the reply has no array under this key, optJSONArray returns null and length()
                // throws into the catch.
                JSONArray arrayPro = new JSONObject(s).optJSONArray("User_Product_Delete");
                if(arrayPro.length()!=0)
                {
                    for (int i = 0; i<arrayPro.length(); i++)
                    {
                        // Every entry is checked on its own, so each Success entry starts another
                        // reload. An empty array only closes the dialog below.
                        if (arrayPro.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success"))
                        {
                            uu.dissmissProgress();
                            new getMyMarket().execute();
                        }
                        // A Status that is neither Success nor Fail does nothing except the
                        // dismissal after the loop.
                        if (arrayPro.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Fail"))
                        {
                            uu.ToastMsg("Please try again.");
                            uu.dissmissProgress();
                        }
                    }
                }
                // This also runs after a Success, once getMyMarket has been started. getMyMarket
                // opens no dialog of its own.
                uu.dissmissProgress();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                uu.dissmissProgress();
                // Parse and lookup failures, including a missing "Status" field, end here with the
                // data warning.
                uu.showWarning(act, R.string.data);
            }
        }
    }

    /**
     * Same flow as removeMarketItem, but against URL_REMOVE, and it reloads getWishList. When the
     * progress dialog fails to show, it only closes it and shows no network error.
     */
    private class removeWishItem extends AsyncTask<Void,Void,String>
    {
        String id;
        public removeWishItem(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try
            {
                uu.progressDialog(act, R.string.wait);
            }
            catch (Exception e)
            {
                uu.dissmissProgress();
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            String res = null;
            try
            {
                String reqParam = "";
                reqParam = reqParam + "ProductId=" + id;
                reqParam = reqParam + "&UserId=" + uu.getIdPreference();
                res = ServiceHandler.makeServiceCall(URL_REMOVE, reqParam, method);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The reply's array must be under "Delete_Wish_List_Product". Any other key leads
                // to the catch.
                JSONArray arrayPro = new JSONObject(s).optJSONArray("Delete_Wish_List_Product");
                if (arrayPro.length() != 0) {
                    for (int i = 0; i < arrayPro.length(); i++) {
                        // Each Success entry starts another getWishList, which rebuilds the
                        // adapter from the fresh server list.
                        if (arrayPro.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                            uu.dissmissProgress();
                            new getWishList().execute();
                        }
                        if (arrayPro.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Fail")) {
                            uu.ToastMsg("Please try again.");
                            uu.dissmissProgress();
                        }
                    }
                }
                uu.dissmissProgress();
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.data);
            }
        }
    }

    /**
     * Loads the current user's own products by POSTing only UserId. Unlike the remove tasks, it
     * shows no progress dialog.
     */
    private class getMyMarket extends AsyncTask<Void,Void,String>
    {
        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqParam = "";
                reqParam = reqParam + "UserId=" + uu.getIdPreference();
                res = ServiceHandler.makeServiceCall(URL_MY, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try
            {
                ArrayList<Bean_Products> arrayList = new ArrayList<Bean_Products>();
                // getString throws when any entry lacks one of the four fields. The whole list is
                // then dropped and the warning is shown instead of a partial grid.
                JSONArray arrayPro =new JSONObject(s).optJSONArray("Product_Array");
                if(arrayPro.length()!=0)
                {
                    productEmpty.setVisibility(View.GONE);
                    productAvail.setVisibility(View.VISIBLE);
                    for (int i=0;i<arrayPro.length();i++)
                    {
                        Bean_Products bp = new Bean_Products();
                        bp.setPid(arrayPro.optJSONObject(i).getString("ProductId").toString());
                        bp.setPtitle(arrayPro.optJSONObject(i).getString("ProductTitle").toString());
                        // The market lists take the company from "UserCompanyName", while the wish
                        // list reads "CompanyName".
                        bp.setUcmp(arrayPro.optJSONObject(i).getString("UserCompanyName").toString());
                        bp.setPimg(arrayPro.optJSONObject(i).getString("ImagePath").toString());
                        arrayList.add(bp);
                    }
                    // A new adapter is created on every load and replaces the previous one, so a
                    // reload after a removal shows only what the server returned.
                    AdapterMore adm = new AdapterMore(act,arrayList);
                    adm.notifyDataSetChanged();
                    recyclerView.setAdapter(adm);
                }
                else
                {
                    // An empty array shows the inner empty panel and hides the available-products
                    // panel.
                    productEmpty.setVisibility(View.VISIBLE);
                    productAvail.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                uu.showWarning(act, R.string.data);
            }
        }
    }

    /**
     * Loads the user's wish list. A non-empty reply shows the product panel, and an empty one
     * shows the wishlist panel instead. Failures use the json warning rather than the data
     * warning.
     */
    private class getWishList extends AsyncTask<Void,Void,String>
    {
        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqParam = "";
                reqParam = reqParam + "UserId=" + uu.getIdPreference();
                res = ServiceHandler.makeServiceCall(URL_WISH, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try
            {
                ArrayList<Bean_Products> arrayList = new ArrayList<Bean_Products>();
                // The list is expected under "User_WishList_Product_Array". A different or missing
                // key leads to the catch.
                JSONArray arrayPro =new JSONObject(s).optJSONArray("User_WishList_Product_Array");
                if(arrayPro.length()!=0)
                {
                    empty.setVisibility(View.GONE);
                    product.setVisibility(View.VISIBLE);
                    wishlist.setVisibility(View.GONE);
                    for (int i=0;i<arrayPro.length();i++)
                    {
                        Bean_Products bp = new Bean_Products();
                        bp.setPid(arrayPro.optJSONObject(i).getString("ProductId").toString());
                        bp.setPtitle(arrayPro.optJSONObject(i).getString("ProductTitle").toString());
                        bp.setUcmp(arrayPro.optJSONObject(i).getString("CompanyName").toString());
                        bp.setPimg(arrayPro.optJSONObject(i).getString("ImagePath").toString());
                        arrayList.add(bp);
                    }
                    AdapterMore adm = new AdapterMore(act,arrayList);
                    adm.notifyDataSetChanged();
                    recyclerView.setAdapter(adm);
                }
                else
                {
                    empty.setVisibility(View.GONE);
                    product.setVisibility(View.GONE);
                    wishlist.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                uu.showWarning(act, R.string.json);
            }
        }
    }

    /**
     * Loads every product of the category in the id argument. For id "3", the body is
     * "CategoryId=3".
     */
    private class getMarket extends AsyncTask<Void,Void,String>
    {
        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqParam = "";
                reqParam = reqParam + "CategoryId=" + id;
                res = ServiceHandler.makeServiceCall(URL_ALL, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try
            {
                ArrayList<Bean_Products> arrayList = new ArrayList<Bean_Products>();
                // Same parsing as getMyMarket, under "Product_Array" with the same field names.
                JSONArray arrayPro =new JSONObject(s).optJSONArray("Product_Array");
                if(arrayPro.length()!=0)
                {
                    empty.setVisibility(View.GONE);
                    product.setVisibility(View.VISIBLE);
                    wishlist.setVisibility(View.GONE);
                    for (int i=0;i<arrayPro.length();i++)
                    {
                        Bean_Products bp = new Bean_Products();
                        bp.setPid(arrayPro.optJSONObject(i).getString("ProductId").toString());
                        bp.setPtitle(arrayPro.optJSONObject(i).getString("ProductTitle").toString());
                        bp.setUcmp(arrayPro.optJSONObject(i).getString("UserCompanyName").toString());
                        bp.setPimg(arrayPro.optJSONObject(i).getString("ImagePath").toString());
                        arrayList.add(bp);
                    }
                    recyclerView.setAdapter(new AdapterMore(act,arrayList));
                }
                else
                {
                    // An empty category hides all three panels, so the fragment shows none of
                    // them.
                    empty.setVisibility(View.GONE);
                    product.setVisibility(View.GONE);
                    wishlist.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                uu.showWarning(act, R.string.json);
            }
        }
    }
}
