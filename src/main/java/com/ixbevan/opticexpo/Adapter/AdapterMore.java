/*
 * Shows product cards in a grid-style RecyclerView. Each card has its id, title and company name,
 * plus an image loaded by Picasso from the product's image URL. The adapter only reads its list
 * and never changes it.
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

public class AdapterMore extends RecyclerView.Adapter<AdapterMore.ViewHolder> {

    private ArrayList<Bean_Products> arrayList;
    private Context context;

    public AdapterMore(Context context, ArrayList<Bean_Products> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public AdapterMore.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item view gets no layout params from the RecyclerView at
        // this point.
        View v = LayoutInflater.from(context).inflate(R.layout.more_grid_design, null);
        AdapterMore.ViewHolder viewHolder = new AdapterMore.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdapterMore.ViewHolder holder, int position) {
        // The product id is set as text on its own view; it is not used anywhere else in this
        // adapter.
        holder.tvId.setText(arrayList.get(position).getPid());
        holder.tvProduct.setText(arrayList.get(position).getPtitle());
        holder.tvCmp.setText(arrayList.get(position).getUcmp());
        // Picasso loads the image asynchronously into the card's ImageView.
        Picasso.with(context).load(arrayList.get(position).getPimg()).into(holder.ivImg);

        // The custom font is read from assets on every bind and applied to the title and company
        // only.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "Railway.otf");
        holder.tvProduct.setTypeface(typeFace);
        holder.tvCmp.setTypeface(typeFace);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items.
        return (arrayList != null) ? arrayList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvId, tvProduct, tvCmp;
        protected ImageView ivImg;

        public ViewHolder(View itemView) {
            super(itemView);
            tvId = (TextView) itemView.findViewById(R.id.mg_product_id);
            tvProduct = (TextView) itemView.findViewById(R.id.mg_product_title);
            tvCmp = (TextView) itemView.findViewById(R.id.mg_product_cmp);
            ivImg = (ImageView) itemView.findViewById(R.id.mg_product_img);
        }
    }

}
