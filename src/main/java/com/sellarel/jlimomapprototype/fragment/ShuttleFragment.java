package com.sellarel.jlimomapprototype.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;

/**
 * The company's shuttle page for the signed-in customer (the profile's shuttleBusUrl), shown on
 * the main screen in place of the map.
 */
public class ShuttleFragment extends Fragment {
    public static final String TAG = ShuttleFragment.class.getSimpleName();

    private WebView webView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shuttle, container, false);
        webView = (WebView) view.findViewById(R.id.shuttle_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AppState.getCurrentProfile(requireContext(), false).getFeatures().getShuttleBusUrl());
        return view;
    }

    /**
     * Back goes back within the page; on its first page it leaves the screen.
     */
    public void onShuttleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            requireActivity().finish();
        }
    }
}
