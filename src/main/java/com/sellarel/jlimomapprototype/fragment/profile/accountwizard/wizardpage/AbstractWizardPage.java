/*
 * Base for the wizard pages. It gives each page a message dialog, the host activity's progress
 * indicator and keyboard hiding, and each of these is guarded so that a detached page, or one
 * under another host, simply skips the call. Subclasses handle back presses and keyboard
 * visibility; the defaults here do nothing.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sellarel.jlimomapprototype.activity.AbstractProgressActivity;
import com.sellarel.jlimomapprototype.dialog.MessageDialog;
import com.sellarel.jlimomapprototype.fragment.profile.AbstractProfileFragment;

/**
 * A page of a wizard on the profile screen (login, corporate account). Messages and progress go
 * through the screen.
 */
public abstract class AbstractWizardPage extends AbstractProfileFragment {

    public void showMessage(String title, String message) {
        // getContext() is null once the fragment is detached, for example when a callback fires
        // after the page was removed, so the dialog is skipped.
        if (getContext() != null) {
            new MessageDialog(getContext()).show(title, message);
        }
    }

    public void showMessage(String message) {
        showMessage(null, message);
    }

    public void showProgress(String message) {
        // Only AbstractProgressActivity hosts have a progress indicator; under any other host,
        // this method and hideProgress do nothing.
        if (getActivity() instanceof AbstractProgressActivity) {
            ((AbstractProgressActivity) getActivity()).showProgress(message);
        }
    }

    public void hideProgress() {
        if (getActivity() instanceof AbstractProgressActivity) {
            ((AbstractProgressActivity) getActivity()).hideProgress();
        }
    }

    @Override
    public void hideKeyboard() {
        View view = getView();
        // getView() is null before onCreateView and after the view is destroyed; without this
        // check the window token lookup would throw.
        if (view != null && getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void setKeyboardVisible(boolean isVisible) {
    }

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }
}
