/*
 * Builds the outer list of market categories. Each Bean_Category row shows its id and title and
 * holds a horizontal RecyclerView whose AdapterMarketProduct shows that category's products.
 * getItemId parses the category id as an integer, so every cid must be numeric.
 */
package com.ixbevan.opticexpo.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevan.opticexpo.Bean.Bean_Category;
import com.ixbevan.opticexpo.Bean.Bean_Products;
import com.ixbevan.opticexpo.R;

import java.util.ArrayList;

public class AdapterMarketHeader extends RecyclerView.Adapter<AdapterMarketHeader.ViewHolder> {

    private ArrayList<Bean_Category> arrayList;
    private Context context;
    private FragmentManager fm;

    public AdapterMarketHeader(Context context, ArrayList<Bean_Category> arrayList, FragmentManager fm) {
        this.arrayList = arrayList;
        this.context = context;
        this.fm = fm;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the header's root layout_ attributes are not applied.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.market_header, null);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ArrayList<Bean_Products> products = arrayList.get(position).getArrayList();
        // A new product adapter and layout manager are set on every bind, so a recycled row always
        // shows the new category's products.
        AdapterMarketProduct productAdapter = new AdapterMarketProduct(context, products);
        holder.tvId.setText(arrayList.get(position).getCid());
        holder.tvTitle.setText(arrayList.get(position).getCtitle());
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        llm.generateDefaultLayoutParams();
        holder.rvProducts.setHasFixedSize(true);
        holder.rvProducts.setLayoutManager(llm);
        holder.rvProducts.setAdapter(productAdapter);
        // The inner horizontal list is kept out of nested scrolling with the outer list.
        holder.rvProducts.setNestedScrollingEnabled(false);

        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "Railway.otf");
        holder.tvTitle.setTypeface(typeFace);
        holder.tvMore.setTypeface(typeFace);
    }

    /**
     * getCid must hold a decimal integer: "12" gives 12, while an empty or non-numeric id throws
     * NumberFormatException.
     */
    @Override
    public long getItemId(int position) {
        return Integer.parseInt(arrayList.get(position).getCid());
    }

    @Override
    public int getItemCount() {
        // A null category list counts as 0 rows.
        return (null != arrayList ? arrayList.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvId, tvTitle, tvMore;
        protected RecyclerView rvProducts;

        public ViewHolder(View itemView) {
            super(itemView);
            tvId = (TextView) itemView.findViewById(R.id.header_id);
            tvTitle = (TextView) itemView.findViewById(R.id.cluster_header);
            tvMore = (TextView) itemView.findViewById(R.id.cluster_more);
            rvProducts = (RecyclerView) itemView.findViewById(R.id.cluster_products);
        }
    }
}
