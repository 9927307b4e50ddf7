package com.ixbevan.opticexpo.SubFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixbevan.opticexpo.R;

/**
 * One product detail page: shows the HTML passed to getInstance in a WebView. PD_Spec uses the
 * same page for the specification.
 */
public class PD_Des extends Fragment {
    WebView wvHtml;

    /**
     * The HTML is kept in the fragment's arguments, so the description and specification pages
     * each keep their own text.
     */
    public static PD_Des getInstance(String html) {
        PD_Des fragment = new PD_Des();
        Bundle bundle = new Bundle();
        bundle.putString("html", html);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pd_page_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wvHtml = (WebView) view.findViewById(R.id.pd_wv_html);
        // '^' in the served HTML is turned back into double quotes.
        wvHtml.loadData(getArguments().getString("html").replace('^', '"'), "text/html", "utf-8");
    }
}
