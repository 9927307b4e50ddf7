/*
 * Builds the visitor tabs, whose number depends on passStatus: "null" gives only the registration
 * page, and "not_null" adds a second Passes page built from passesJson. getItem, getCount and
 * getPageTitle test the same two values case-insensitively, so they agree on the pages; any other
 * status gives zero pages.
 */
package com.ixbevan.opticexpo.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixbevan.opticexpo.Fragment.Passes_Fragment;
import com.ixbevan.opticexpo.Fragment.VR_Fragment;

public class AdapterVisitor extends FragmentPagerAdapter {
    /**
     * passStatus is compared with the words "null" and "not_null", not with a Java null, and must
     * itself be non-null because every method calls equalsIgnoreCase on it.
     */
    String passesJson, passStatus;


    public AdapterVisitor(FragmentManager fm, String passesJson, String passStatus) {
        super(fm);
        this.passesJson = passesJson;
        this.passStatus = passStatus;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        // With status "null" only position 0 exists, so the Passes fragment is never created.
        if (passStatus.equalsIgnoreCase("null")) {

            switch (position) {
                case 0:
                    fragment = new VR_Fragment();
                    break;
            }

        } else if (passStatus.equalsIgnoreCase("not_null")) {
            switch (position) {
                case 0:
                    fragment = new VR_Fragment();
                    break;
                case 1:
                    // The passes fragment receives the passes reply through its constructor.
                    fragment = new Passes_Fragment(passesJson);
                    break;
            }
        }
        return fragment;
    }


    @Override
    public int getCount() {

        int count = 0;

        if (passStatus.equalsIgnoreCase("null")) {

            count = 1;

        } else if (passStatus.equalsIgnoreCase("not_null")) {
            count = 2;
        }
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;

        if (passStatus.equalsIgnoreCase("null")) {
            switch (position) {
                case 0:
                    title = "Visitor Registration";
                    break;
            }

        } else if (passStatus.equalsIgnoreCase("not_null")) {
            switch (position) {
                case 0:
                    title = "Visitor Registration";
                    break;
                case 1:
                    title = "Passes";
                    break;
            }
        }
        return title;
    }
}
