/*
 * Feeds a two-page tab pager for a product: page 0 shows the description and page 1 the
 * specification, each made by the fragment's getInstance factory from the string given to the
 * constructor. getCount fixes the count at 2, which keeps getItem and getPageTitle within their
 * two cases; any other position would yield null.
 */
package com.ixbevan.opticexpo.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixbevan.opticexpo.SubFragment.PD_Des;
import com.ixbevan.opticexpo.SubFragment.PD_Spec;

public class AdapterProductDetail extends FragmentPagerAdapter {
    String description,specification;

    public AdapterProductDetail(FragmentManager fm,String description, String specification) {
        super(fm);
        this.description = description;
        this.specification = specification;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = PD_Des.getInstance(description);
                break;
            case 1:
                fragment = PD_Spec.getInstance(specification);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = "Description";
                break;
            case 1:
                title = "Specification";
                break;
        }
        return title;
    }
}
