package com.sellarel.jlimomapprototype.fragment.profile;

/**
 * A page of the profile screen.
 */
public interface ProfileFragment {
    void setKeyboardVisible(boolean isVisible);

    void hideKeyboard();

    /**
     * True when the page handled the back button.
     */
    boolean onBackButtonPressed();
}
