/*
 * The first profile page, offering login or registration through the host profile activity. Both
 * buttons hand control to the host's startLogin or startSignUp, and the page keeps no state of its
 * own. The toolbar's back button is hidden while the view is built. The system back button sends
 * the whole task to the background instead of closing the page.
 */
package com.sellarel.jlimomapprototype.fragment.profile.mta.start;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.fragment.profile.AbstractProfileFragment;
import com.sellarel.jlimomapprototype.view.TrButton;

import io.reactivex.Observable;

/**
 * The Access-A-Ride (MTA) start page: log in or register.
 */
public class StartProfileFragment extends AbstractProfileFragment {
    public static final String TAG = StartProfileFragment.class.getName();

    public static Observable<Fragment> getInstance() {
        // Construction waits for a subscriber, as with the other profile pages.
        return Observable.fromCallable(StartProfileFragment::new);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mta_start_profile, container, false);
        TrButton loginButton = view.findViewById(R.id.mta_start_login_btn);
        loginButton.setTrText("Log In");
        loginButton.setOnClickListener(v -> getProfileActivity().startLogin());
        TrButton registerButton = view.findViewById(R.id.mta_start_register_btn);
        registerButton.setTrText("Register");
        registerButton.setOnClickListener(v -> getProfileActivity().startSignUp());
        // This runs on each view creation; nothing on this page turns the toolbar back button on
        // again.
        getProfileActivity().setBackToolbarButtonVisible(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle("Welcome");
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void hideKeyboard() {
    }

    @Override
    public void setKeyboardVisible(boolean isVisible) {
    }

    /**
     * A profile is needed to go on: back leaves the app for the home screen.
     */
    @Override
    public boolean onBackButtonPressed() {
        // moveTaskToBack(true) moves the task to the background whatever the activity's place in
        // it; the activity is not finished, so it stays alive.
        requireActivity().moveTaskToBack(true);
        return true;
    }
}
