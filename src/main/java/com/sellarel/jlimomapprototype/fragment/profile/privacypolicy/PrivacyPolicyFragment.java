/*
 * A policy page that shows a web page driven by a presenter and reports the user's answer. The
 * view wires its refresh, agree and decline buttons to the presenter and calls presenter.init once
 * its views exist. The presenter then calls back through the contract to show the page, the
 * no-connection panel, progress, errors, the saved profile, or the sign-out. The presenter follows
 * the page's resume and pause, and the back button leaves the page only when the presenter allows
 * it. Progress and profile calls go to the host activity, which must be both an
 * AbstractProgressActivity and an IProfileActivity.
 */
package com.sellarel.jlimomapprototype.fragment.profile.privacypolicy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.AbstractProgressActivity;
import com.sellarel.jlimomapprototype.activity.profile.IProfileActivity;
import com.sellarel.jlimomapprototype.dialog.MessageDialog;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrTextView;
import com.sellarel.ws.obj.profile.Ws_Profile;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import io.reactivex.Observable;

/**
 * The privacy policy and charge agreement: the signed-in user agrees (the profile is saved with
 * it) or declines (the user is signed out).
 */
public class PrivacyPolicyFragment extends Fragment implements PrivacyPolicyFragmentContract.View {
    public static final String TAG = PrivacyPolicyFragment.class.getName();

    /**
     * An immutable holder for the profile passed when this page is requested.
     */
    public static class PrivacyPolicyFragmentArgs {
        private final Ws_Profile profile;

        public PrivacyPolicyFragmentArgs(Ws_Profile profile) {
            this.profile = profile;
        }

        public Ws_Profile getProfile() {
            return profile;
        }
    }

    /**
     * Bound to PrivacyPolicyFragmentPresenter by PrivacyPolicyFragmentModule and set by the
     * injection in onAttach.
     */
    @Inject
    PrivacyPolicyFragmentContract.Presenter presenter;

    /**
     * The web view and the no-connection panel show one at a time: each show method hides the
     * other.
     */
    private WebView webView;
    private View noConnectionView;

    public static Observable<Fragment> getInstance(PrivacyPolicyFragmentArgs args) {
        return Observable.fromCallable(PrivacyPolicyFragment::new);
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so the presenter exists before onCreateView calls
        // init.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        webView = view.findViewById(R.id.privacy_policy_web_view);
        noConnectionView = view.findViewById(R.id.privacy_policy_no_connection_layout);
        TrTextView noConnectionTv = view.findViewById(R.id.privacy_policy_no_connection_tv);
        noConnectionTv.setTrText("No internet connection");
        TrButton refreshButton = view.findViewById(R.id.privacy_policy_refresh_btn);
        refreshButton.setTrText("Refresh");
        refreshButton.setOnClickListener(v -> presenter.onRefreshClicked());
        TrButton agreeButton = view.findViewById(R.id.privacy_policy_agree_btn);
        agreeButton.setTrText("Agree");
        agreeButton.setOnClickListener(v -> presenter.onAgreeButtonClicked());
        TrButton declineButton = view.findViewById(R.id.privacy_policy_decline_btn);
        declineButton.setTrText("Decline");
        declineButton.setOnClickListener(v -> presenter.onDeclineButtonClicked());
        // Called after every view and listener is in place, because the presenter may at once ask
        // to show the page or the no-connection panel, and both of those use webView and
        // noConnectionView.
        presenter.init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on each resume, before presenter.onResume runs.
        getProfileActivity().setActivityTitle("Privacy Policy");
        presenter.onResume();
    }

    @Override
    public void onPause() {
        // The presenter pauses before the fragment's own pause, the reverse of the resume order.
        presenter.onPause();
        super.onPause();
    }

    /**
     * True when back is handled here: the user may not leave without agreeing or declining.
     */
    public boolean onBackButtonPressed() {
        // The presenter answers true when leaving is allowed, and the negation turns that into
        // true when back is consumed here. For example, a presenter answer of false gives true, so
        // the user stays on the page.
        return !presenter.onBackButtonPressed();
    }

    @Override
    public void showProgress(String message) {
        ((AbstractProgressActivity) requireActivity()).showProgress(message);
    }

    @Override
    public void hideProgress() {
        ((AbstractProgressActivity) requireActivity()).hideProgress();
    }

    @Override
    public void showError(String message) {
        // The error appears in a dialog titled Error; the progress indicator is left as it is.
        new MessageDialog(getContext()).show("Error", message);
    }

    @Override
    public void processProfile(Ws_Profile profile) {
        // Progress is hidden first; then the host activity takes the saved profile.
        hideProgress();
        getProfileActivity().setProfile(profile);
    }

    /**
     * The user is signed out; the screen starts anew at its start page.
     */
    @Override
    public void closePrivacyPolicyView() {
        hideProgress();
        getProfileActivity().refreshActivity(true);
    }

    @Override
    public void showPrivacyPolicyPageWithPath(String path) {
        // The panel is hidden before the web view is shown and loads the path as a URL, so the two
        // never show together.
        noConnectionView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(path);
    }

    @Override
    public void showNoInternetConnection() {
        webView.setVisibility(View.GONE);
        noConnectionView.setVisibility(View.VISIBLE);
    }

    /**
     * Every caller relies on the host implementing IProfileActivity; requireActivity throws
     * IllegalStateException when the fragment is not attached.
     */
    private IProfileActivity getProfileActivity() {
        return (IProfileActivity) requireActivity();
    }
}
