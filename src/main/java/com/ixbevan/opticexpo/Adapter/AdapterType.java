package com.ixbevan.opticexpo.Adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbevan.opticexpo.Bean.Bean_Type;
import com.ixbevan.opticexpo.R;

import java.util.ArrayList;

/**
 * Id/label spinner (member types; AdapterCategory and AdapterCity use it for categories and
 * cities). Each row keeps the id in the hidden sp_id view, and getItemId returns the same id, so
 * callers can match stored ids against it.
 */
public class AdapterType extends BaseAdapter {
    Activity act;
    ArrayList<? extends Bean_Type> arrayList;

    public AdapterType(Activity act, ArrayList<? extends Bean_Type> arrayList) {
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
        // The id must be a decimal number.
        return Long.parseLong(arrayList.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(R.layout.spinner_item, parent, false);
        }
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        TextView tvId = (TextView) convertView.findViewById(R.id.sp_id);
        TextView tvName = (TextView) convertView.findViewById(R.id.sp_name);
        tvId.setText(arrayList.get(position).getId());
        tvName.setText(arrayList.get(position).getType());
        tvName.setTypeface(typeFace);
        return convertView;
    }
}
