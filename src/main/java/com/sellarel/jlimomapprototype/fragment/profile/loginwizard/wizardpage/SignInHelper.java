package com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage;

import com.sellarel.jlimomapprototype.data.UserDataSource;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.AbstractWizardPage;
import com.sellarel.jlimomapprototype.utils.AnalyticUtils;
import com.sellarel.ws.obj.EventType;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in with a login (phone number, user name or e-mail) and password, for the login pages.
 */
public class SignInHelper {

    /**
     * The signed-in profile goes to the screen, which stores it and opens the profile.
     */
    public static void signIn(final AbstractWizardPage page, UserDataSource userDataSource, String login, String password) {
        if (login.isEmpty() || password.isEmpty()) {
            page.showMessage("Sign In", "Please enter your login and password");
            return;
        }
        page.showProgress("Sign in");
        userDataSource.signIn(login, password).subscribe(profile -> {
            if (page.getActivity() == null) {
                return;
            }
            page.hideProgress();
            Map<String, String> attrs = new HashMap<>();
            attrs.put(AnalyticUtils.SIGN_IN_TYPE, AnalyticUtils.SignInUpTypes.DEFAULT.typeName);
            AnalyticUtils.logEvent(page.getActivity(), EventType.PROFILE_SIGN_IN, attrs);
            page.getProfileActivity().setProfile(profile);
        }, throwable -> {
            page.hideProgress();
            page.showMessage("Sign In", throwable.getMessage());
        });
    }
}
