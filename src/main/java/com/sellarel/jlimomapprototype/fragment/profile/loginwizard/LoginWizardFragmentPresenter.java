package com.sellarel.jlimomapprototype.fragment.profile.loginwizard;

/**
 * The login screen's presenter. Its pages sign in on their own, so it holds only the screen.
 */
public class LoginWizardFragmentPresenter implements ILoginWizardFragmentPresenter {
    private final ILoginWizardFragment view;

    public LoginWizardFragmentPresenter(ILoginWizardFragment view) {
        this.view = view;
    }
}
