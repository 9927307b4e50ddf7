/*
 * Binds a list of Bean_Dashboard items to home_grid_design cells. Each cell shows either its logo
 * card or its other card, chosen by isLogo, with the item's title and drawable image. The list is
 * held by reference, and a null list counts as zero items.
 */
package com.ixbevan.opticexpo.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Bean.Bean_Dashboard;
import com.ixbevan.opticexpo.R;

import java.util.ArrayList;

public class AdapterDashboard extends RecyclerView.Adapter<AdapterDashboard.ViewHolder> {

    private ArrayList<Bean_Dashboard> arrayList;
    private Context context;

    public AdapterDashboard(Context context, ArrayList<Bean_Dashboard> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root layout's layout_ attributes are not applied during
        // inflation.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.home_grid_design, null);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both branches set the visibility of both cards because a recycled holder keeps whatever
        // the previous item left visible. Title and image are set the same way either way.
        if (!arrayList.get(position).isLogo()) {
            holder.cvLogo.setVisibility(View.GONE);
            holder.cvOther.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(arrayList.get(position).getTitle());
            // getImg holds a drawable resource id, turned into a Drawable here.
            holder.ivImg.setImageDrawable(context.getResources().getDrawable(arrayList.get(position).getImg()));
        } else {
            holder.cvOther.setVisibility(View.GONE);
            holder.cvLogo.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(arrayList.get(position).getTitle());
            holder.ivImg.setImageDrawable(context.getResources().getDrawable(arrayList.get(position).getImg()));
        }

        // The font is loaded from assets on every bind.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "Railway.otf");
        holder.tvTitle.setTypeface(typeFace);

    }

    @Override
    public int getItemCount() {
        // A null list gives a count of 0 instead of throwing.
        return (null != arrayList ? arrayList.size() : 0);
    }

    /**
     * Looks up the title, image and both cards once per inflated cell, for reuse on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivImg;
        CardView cvOther, cvLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.recycle_title);
            ivImg = (ImageView) itemView.findViewById(R.id.recycle_img);
            cvLogo = (CardView) itemView.findViewById(R.id.cv_logo);
            cvOther = (CardView) itemView.findViewById(R.id.cv_other);

        }
    }
}
