/*
 * A profile page that tells the user to complete the profile and opens the profile editor in
 * EDIT_PROFILE mode on request. getInstance wraps construction in an Observable, so the fragment
 * is only built when a subscriber asks for it. The title is set on every resume. The keyboard
 * methods do nothing, and onBackButtonPressed answers false.
 */
package com.sellarel.jlimomapprototype.fragment.profile.mta.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.profile.v1.ProfileActivityContract;
import com.sellarel.jlimomapprototype.fragment.profile.AbstractProfileFragment;
import com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.ProfileEditorFragment;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrTextView;

import io.reactivex.Observable;

/**
 * Access-A-Ride (MTA): the signed-in profile lacks what the service needs; the user completes it in
 * the profile editor.
 */
public class RegistrationAccountFragment extends AbstractProfileFragment {
    public static final String TAG = RegistrationAccountFragment.class.getName();

    public static Observable<Fragment> getInstance() {
        // fromCallable defers the constructor until subscription and emits one new fragment for
        // each subscriber.
        return Observable.fromCallable(RegistrationAccountFragment::new);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_account, container, false);
        TrTextView messageTv = view.findViewById(R.id.registration_account_message_tv);
        messageTv.setTrText("Please complete your profile to book rides.");
        TrButton completeButton = view.findViewById(R.id.registration_account_complete_btn);
        completeButton.setTrText("Complete profile");
        completeButton.setOnClickListener(v ->
                ((ProfileActivityContract.View) requireActivity()).openEditProfileViewForMode(ProfileEditorFragment.ProfileEditorState.EDIT_PROFILE));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume so the title comes back after another page has covered this one.
        setTitle("Registration");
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

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }
}
