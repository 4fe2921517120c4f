package com.sellarel.jlimomapprototype.dialog;

import android.content.Context;

/**
 * No profile is connected to the Google (or other single sign-in) account: the user enters the
 * details of a new profile.
 */
public class VerifyGoogleDlg2 extends VerifyFacebookDlg2 {

    public VerifyGoogleDlg2(Context context) {
        super(context);
    }

    public interface Callback extends VerifyFacebookDlg2.Callback {
    }

    public void show(Callback callback, String email) {
        show(callback, "Google", null, null, email);
    }
}
