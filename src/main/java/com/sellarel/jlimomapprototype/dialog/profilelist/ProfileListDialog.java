/*
 * Copies the profiles into a list and builds one two-line label per profile in the same order. It
 * shows the labels in a platform AlertDialog list. A tap maps its index back into the list and
 * calls onProfileAuthenticationSelected.
 */
package com.sellarel.jlimomapprototype.dialog.profilelist;

import android.app.AlertDialog;
import android.content.Context;

import com.sellarel.ws.obj.profile.Ws_Profile;
import com.sellarel.ws.obj.profile.Ws_ProfileVerificationObj;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lists profiles to choose from: here, which profile an account check sends its code to.
 */
public class ProfileListDialog {

    public interface ProfileListDialogCallback {
        void onProfileSelected(Ws_Profile profile);

        void onProfileAuthenticationSelected(Ws_ProfileVerificationObj profileVerificationObj);
    }

    private final Context context;

    public ProfileListDialog(Context context) {
        this.context = context;
    }

    public void showVerificationProfiles(Collection<Ws_ProfileVerificationObj> profiles, final ProfileListDialogCallback callback) {
        // A null context or collection returns without a dialog or a callback.
        if (context == null || profiles == null) return;
        // The copy gives the index that `which` refers to, since a Collection has no get.
        final List<Ws_ProfileVerificationObj> list = new ArrayList<>(profiles);
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            Ws_ProfileVerificationObj p = list.get(i);
            // The second line is the email when it is non-null and not empty, otherwise the phone
            // number; an email of "" falls back to the phone.
            names[i] = p.getName() + "\n" + (p.getEmail() != null && !p.getEmail().isEmpty() ? p.getEmail() : p.getPhoneNum());
        }
        // An AlertDialog item list closes itself after a tap. Back closes it without a callback.
        new AlertDialog.Builder(context)
                .setTitle("Choose your profile")
                .setItems(names, (dialog, which) -> callback.onProfileAuthenticationSelected(list.get(which)))
                .show();
    }
}
