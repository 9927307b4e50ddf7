package com.ixbevan.opticexpo.Adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbevan.opticexpo.Bean.Bean_City;
import com.ixbevan.opticexpo.R;

import java.util.ArrayList;

/**
 * City spinner. Each row keeps the city id in the hidden sp_id view, and getItemId returns the
 * same id, so callers can match stored city ids against it.
 */
public class AdapterCity extends BaseAdapter {
    Activity act;
    ArrayList<Bean_City> arrayList;

    public AdapterCity(Activity act, ArrayList<Bean_City> arrayList) {
        this.act = act;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The city id must be a decimal number.
        return Long.parseLong(arrayList.get(position).getCityId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(R.layout.spinner_item, parent, false);
        }
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        TextView tvId = (TextView) convertView.findViewById(R.id.sp_id);
        TextView tvName = (TextView) convertView.findViewById(R.id.sp_name);
        tvId.setText(arrayList.get(position).getCityId());
        tvName.setText(arrayList.get(position).getCityName());
        tvName.setTypeface(typeFace);
        return convertView;
    }
}
