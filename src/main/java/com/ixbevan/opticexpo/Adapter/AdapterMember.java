/*
 * Supplies a pager with five pages. getItem and getPageTitle map positions 0 to 4 in the same
 * order: Manufacturer to ME_MenuFragment, Wholesaler to ME_DeallerFragment, Retailer to
 * ME_ResellerFragment, Service Provider to ME_SPFragment and Other to ME_OtherFragment. Each
 * fragment is built from the same data string, and a position outside 0 to 4 yields null.
 */
package com.ixbevan.opticexpo.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixbevan.opticexpo.SubFragment.ME_DeallerFragment;
import com.ixbevan.opticexpo.SubFragment.ME_MenuFragment;
import com.ixbevan.opticexpo.SubFragment.ME_OtherFragment;
import com.ixbevan.opticexpo.SubFragment.ME_ResellerFragment;
import com.ixbevan.opticexpo.SubFragment.ME_SPFragment;

/**
 * Five fixed tabs, one per member type, each a fragment made from the member data given here.
 */
public class AdapterMember extends FragmentPagerAdapter {
    /**
     * Passed unchanged to every fragment factory.
     */
    String data;

    public AdapterMember(FragmentManager fm, String data) {
        super(fm);
        this.data = data;
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment for the position is already held by
     * the manager.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = ME_MenuFragment.getInstance(data);
                break;
            case 1:
                fragment = ME_DeallerFragment.getInstance(data);
                break;
            case 2:
                fragment = ME_ResellerFragment.getInstance(data);
                break;
            case 3:
                fragment = ME_SPFragment.getInstance(data);
                break;
            case 4:
                fragment = ME_OtherFragment.getInstance(data);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem and getPageTitle, or the pager asks for
        // positions that return null.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = "Manufacturer";
                break;
            case 1:
                title = "Wholesaler";
                break;
            case 2:
                title = "Retailer";
                break;
            case 3:
                title = "Service Provider";
                break;
            case 4:
                title = "Other";
                break;
        }

        return title;
    }
}
