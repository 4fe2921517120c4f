package com.sellarel.jlimomapprototype.fragment.profile;

import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.activity.profile.IProfileActivity;

/**
 * Base of the profile screen's pages.
 */
public abstract class AbstractProfileFragment extends Fragment implements ProfileFragment {

    public abstract String getFragmentTag();

    /**
     * Shows the title in the screen's toolbar.
     */
    public void setTitle(String title) {
        if (getActivity() instanceof IProfileActivity) {
            getProfileActivity().setActivityTitle(title);
        }
    }

    public IProfileActivity getProfileActivity() {
        return (IProfileActivity) getActivity();
    }
}
