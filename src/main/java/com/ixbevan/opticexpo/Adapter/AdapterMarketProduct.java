/*
 * Fills the horizontal product strip inside a market category. Each Bean_Products item shows its
 * id, title and company text, and its image is loaded through Picasso from getPimg. Titles and
 * company text use the Railway font loaded from assets.
 */
package com.ixbevan.opticexpo.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Bean.Bean_Products;
import com.ixbevan.opticexpo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterMarketProduct extends RecyclerView.Adapter<AdapterMarketProduct.ViewHolder> {

    private ArrayList<Bean_Products> arrayList;
    private Context context;

    public AdapterMarketProduct(Context context, ArrayList<Bean_Products> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.market_product, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Bean_Products singleItem = arrayList.get(position);
        holder.tvId.setText(singleItem.getPid());
        holder.tvProduct.setText(singleItem.getPtitle());
        holder.tvCmp.setText(singleItem.getUcmp());
        // Picasso loads the image asynchronously; a new into() call on a recycled ImageView
        // replaces the earlier request for that view.
        Picasso.with(context).load(singleItem.getPimg()).into(holder.ivImg);

        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "Railway.otf");
        holder.tvProduct.setTypeface(typeFace);
        holder.tvCmp.setTypeface(typeFace);
    }

    @Override
    public int getItemCount() {
        // A null product list gives 0 cards.
        return (null != arrayList ? arrayList.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvId, tvProduct, tvCmp;
        protected ImageView ivImg;

        public ViewHolder(View itemView) {
            super(itemView);
            tvId = (TextView) itemView.findViewById(R.id.product_id);
            tvProduct = (TextView) itemView.findViewById(R.id.product_title);
            tvCmp = (TextView) itemView.findViewById(R.id.product_cmp);
            ivImg = (ImageView) itemView.findViewById(R.id.product_img);
        }
    }
}
