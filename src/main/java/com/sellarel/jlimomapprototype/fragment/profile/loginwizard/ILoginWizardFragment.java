/*
 * Login screen contract: open profile creation and toggle the social sign-in icons.
 */
package com.sellarel.jlimomapprototype.fragment.profile.loginwizard;

public interface ILoginWizardFragment {
    void openCreateProfilePage();

    void hideSocialMediaIcons();

    void showSocialMediaIcons();
}
