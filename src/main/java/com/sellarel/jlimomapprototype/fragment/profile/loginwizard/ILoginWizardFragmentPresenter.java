/*
 * Declares no methods; LoginWizardFragmentPresenter implements it.
 */
package com.sellarel.jlimomapprototype.fragment.profile.loginwizard;

public interface ILoginWizardFragmentPresenter {
}
