package com.ixbevan.opticexpo.Adapter;

import android.app.Activity;

import com.ixbevan.opticexpo.Bean.Bean_City;

import java.util.ArrayList;

/**
 * City spinner: the same rows and ids as AdapterType, so callers can match stored city ids against
 * getItemId.
 */
public class AdapterCity extends AdapterType {

    public AdapterCity(Activity act, ArrayList<Bean_City> arrayList) {
        super(act, arrayList);
    }
}
