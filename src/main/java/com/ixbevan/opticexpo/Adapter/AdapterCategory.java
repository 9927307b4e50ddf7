package com.ixbevan.opticexpo.Adapter;

import android.app.Activity;

import com.ixbevan.opticexpo.Bean.Bean_Type;

import java.util.ArrayList;

/**
 * Product category spinner: the same rows and ids as AdapterType.
 */
public class AdapterCategory extends AdapterType {

    public AdapterCategory(Activity act, ArrayList<Bean_Type> arrayList) {
        super(act, arrayList);
    }
}
