/*
 * Feeds a list of strings to a spinner. getCount, getItem and getItemId answer by position from
 * the list the caller passed in. getView fills a spinner_item row's sp_name view with the string
 * at that position, in the Railway.otf face. Unlike the id/label spinners, nothing here has an id
 * of its own, so a caller maps a selection back to its string by index.
 */
package com.ixbevan.opticexpo.Adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbevan.opticexpo.R;

import java.util.ArrayList;

/**
 * Gender spinner over plain strings, shown in the sp_name view of the spinner row.
 */
public class AdapterGender extends BaseAdapter {
    Activity act;
    ArrayList<String> arrayList;

    public AdapterGender(Activity act, ArrayList<String> arrayList) {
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
        // The position doubles as the id, so for a two-item list, selecting the second row gives
        // id 1.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its text and typeface are set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(R.layout.spinner_item, parent, false);
        }
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        TextView tvName = (TextView) convertView.findViewById(R.id.sp_name);
        tvName.setText(arrayList.get(position));
        tvName.setTypeface(typeFace);
        return convertView;
    }
}
