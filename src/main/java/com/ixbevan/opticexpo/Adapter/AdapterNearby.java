/*
 * Lists nearby places as rows. Each row shows the name and address in the custom font, plus
 * latitude and longitude as plain text. The adapter only reads its list and never changes it.
 */
package com.ixbevan.opticexpo.Adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevan.opticexpo.Bean.Bean_Nearby;
import com.ixbevan.opticexpo.R;

import java.util.ArrayList;

public class AdapterNearby extends RecyclerView.Adapter<AdapterNearby.ViewHolder> {

    Activity act;
    ArrayList<Bean_Nearby> arrayList;

    public AdapterNearby(Activity act, ArrayList<Bean_Nearby> arrayList) {
        this.arrayList = arrayList;
        this.act = act;
    }

    @Override
    public AdapterNearby.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row gets the RecyclerView's
        // layout params and RecyclerView attaches it itself.
        View v = LayoutInflater.from(act).inflate(R.layout.hotel_item_design, parent, false);
        AdapterNearby.ViewHolder viewHolder = new AdapterNearby.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdapterNearby.ViewHolder holder, int position) {
        // The font is reloaded from assets on every bind.
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        holder.tvName.setText(arrayList.get(position).getName());
        holder.tvAddress.setText(arrayList.get(position).getAddress());
        // Coordinates are set directly as text, as the bean returns them.
        holder.tvLat.setText(arrayList.get(position).getLat());
        holder.tvLong.setText(arrayList.get(position).getLng());
        holder.tvName.setTypeface(typeFace);
        holder.tvAddress.setTypeface(typeFace);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (arrayList != null) ? arrayList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvName, tvAddress, tvLat, tvLong;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.nl_tv_name);
            tvAddress = (TextView) itemView.findViewById(R.id.nl_tv_address);
            tvLat = (TextView) itemView.findViewById(R.id.nl_tv_lat);
            tvLong = (TextView) itemView.findViewById(R.id.nl_tv_long);
        }
    }

}
