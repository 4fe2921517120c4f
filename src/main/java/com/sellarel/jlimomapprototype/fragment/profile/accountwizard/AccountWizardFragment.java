package com.sellarel.jlimomapprototype.fragment.profile.accountwizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.fragment.profile.ProfileFragmentFactory;
import com.sellarel.ws.obj.profile.Ws_Profile;

/**
 * The corporate-account wizard: it registers a profile with a company account, one validation
 * page after another in its container.
 */
public class AccountWizardFragment extends Fragment {
    public static final String TAG = AccountWizardFragment.class.getName();

    private ProfileFragmentFactory.AccountWizardFragmentType type;
    private Ws_Profile profile;

    public static AccountWizardFragment getInstance(ProfileFragmentFactory.AccountWizardFragmentType type, Ws_Profile profile) {
        AccountWizardFragment fragment = new AccountWizardFragment();
        fragment.type = type;
        fragment.profile = profile;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_wizard, container, false);
    }

    /**
     * Home goes back one page inside the wizard; false when it is on its first page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
