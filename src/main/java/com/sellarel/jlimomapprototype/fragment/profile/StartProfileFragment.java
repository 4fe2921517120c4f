/*
 * Shows the entry screen of the profile flow, offering login, sign-up and, when corporate account
 * logic is on, corporate-user registration, with each click handed to the hosting profile
 * activity. onCreateView wires the buttons and decides whether the toolbar back button is shown.
 * onResume relabels the buttons from the init parameters each time the screen comes back. Back
 * presses, keyboard hooks and the options menu add nothing of their own.
 */
package com.sellarel.jlimomapprototype.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.Config;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.profile.IProfileActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrTextView;
import com.sellarel.ws.obj.profile.Ws_Profile;

import io.reactivex.Observable;

import java.util.List;

public class StartProfileFragment extends AbstractProfileFragment {

    public static final String       TAG = StartProfileFragment.class.getName();
    private TrButton                 loginButton;
    private TrButton                 signUpButton;
    private TrButton                 regCorporateUser;
    private TrTextView               notRegisteredYetTv;
    private TrTextView              alreadyRegisteredTv;

    /**
     * Wraps construction in fromCallable, so a new fragment is created only when the returned
     * Observable is subscribed, once per subscription.
     */
    public static Observable<Fragment> getInstance(){
        return Observable.fromCallable(StartProfileFragment::new);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_start_profile, container, false);
        setHasOptionsMenu(true);

        loginButton = view.findViewById(R.id.fragment_start_profile_login_button);
        signUpButton = view.findViewById(R.id.fragment_start_profile_sign_up_button);
        regCorporateUser = view.findViewById(R.id.fragment_start_profile_register_corporate_user_button);

        loginButton.setOnClickListener(onClickListener);
        signUpButton.setOnClickListener(onClickListener);
        regCorporateUser.setOnClickListener(onClickListener);

        notRegisteredYetTv = view.findViewById(R.id.not_registered_text_view);
        notRegisteredYetTv.setTrText("Not registered?");

        alreadyRegisteredTv = view.findViewById(R.id.already_registered_tv);
        alreadyRegisteredTv.setTrText("Already registered?");

        //enable 'back' only if we have at least one profile or profile is not required.
        List<Ws_Profile> allProfiles;
        // Back stays visible unless no profile is available and a profile is required. With
        // multiple profiles disabled the list is left null and counts as empty, so
        // requireProfileForWork true with multiple profiles off hides back.
        if (getActivity() != null) {
            if(AppState.getInitParameters(getActivity()).isEnableMultipleProfiles()) {
                allProfiles = new DbProvider(getActivity()).getAllProfiles();
            }else{
                allProfiles = null;
            }
            if (getActivity() instanceof IProfileActivity) {
                ((IProfileActivity) getActivity()).setBackToolbarButtonVisible(
                        !((allProfiles == null || allProfiles.size() == 0) && AppState.getInitParameters(getActivity()).isRequireProfileForWork()));
            }
        }

        // Only visibility is changed here. initViews later changes the sign-up label but never its
        // visibility, so the button stays hidden under this logic.
        if (Config.getIsAccountETGLogic()){
            signUpButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle("Welcome");
        // Runs on every resume rather than once, so the corporate button and the sign-up label
        // follow the current init parameters. It relies on the buttons found in onCreateView.
        initViews();
    }

    private void initViews() {
        boolean corporateAccountProfileLogic = AppState.getInitParameters(getActivity()).isCorporateAccountProfileLogic();

        if (!corporateAccountProfileLogic) {
            regCorporateUser.setVisibility(View.GONE);
            signUpButton.setTrText("Sign Up");
        }
        else {
            regCorporateUser.setVisibility(View.VISIBLE);
            signUpButton.setTrText("Personal");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void hideKeyboard() {
        //Not used
    }

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }

    @Override
    public void setKeyboardVisible(boolean isVisible) {
        //Not used
    }

    /**
     * Created with the fragment, before onCreateView assigns the buttons, and reads their ids only
     * at click time. Login and sign-up are exclusive branches, while the corporate check is a
     * separate if evaluated after them.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id  = view.getId();
            if (id  == loginButton.getId()) {
                getProfileActivity().startLogin();
            }
            else
            if (id  == signUpButton.getId()) {
                getProfileActivity().startSignUp();
            }
            if (id  == regCorporateUser.getId()){
                getProfileActivity().startAccountRegistrationLogic();
            }
        }
    };
}
