/*
 * The input views are stored in members during show so validate can read them when OK is pressed.
 * The dialog appears first, and then the phone field is filled from the device, either at once or
 * after the permission activity from the callback grants access. OK checks the fields locally,
 * builds a profile from the trimmed values and saves it through ProfileUtils; success closes the
 * dialog before onOk.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PermissionInfo;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.PermissionActivity;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.ProfileUtils;
import com.sellarel.jlimomapprototype.utils.ValidationUtils;
import com.sellarel.jlimomapprototype.view.PhoneNumberView;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.List;

/**
 * Asks for a name, e-mail and phone number and creates a profile with them on the service. The
 * phone field starts with the device's number, asked for through the callback's permission
 * activity. The created profile goes to onOk; a refusal to onError, with the dialog left open.
 */
public class CreateProfileDlg {
    private final Context context;
    private Dialog dialog;
    /**
     * These views are null until show runs; validate must only be reached from the OK listener
     * that show installs.
     */
    private TrEditText etFirstName;
    private TrEditText etLastName;
    private TrEditText etEmail;
    private PhoneNumberView phoneNumberView;

    public CreateProfileDlg(Context context) {
        this.context = context;
    }

    public void show(final Callback callback) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_create_profile, null);
        ((TrRobotoTextView) layout.findViewById(R.id.create_profile_dlg_title)).setTrText("Create Profile");
        etFirstName = (TrEditText) layout.findViewById(R.id.create_profile_first_name_et);
        etFirstName.setTrHint("First Name");
        etLastName = (TrEditText) layout.findViewById(R.id.create_profile_last_name_et);
        etLastName.setTrHint("Last Name");
        etEmail = (TrEditText) layout.findViewById(R.id.create_profile_email_et);
        etEmail.setTrHint("Email");
        phoneNumberView = (PhoneNumberView) layout.findViewById(R.id.create_profile_phonenum_view);
        TrButton okButton = (TrButton) layout.findViewById(R.id.create_profile_dlg_ok_btn);
        okButton.setTrText("OK");
        TrButton cancelButton = (TrButton) layout.findViewById(R.id.create_profile_dlg_cancel_btn);
        cancelButton.setTrText("Cancel");
        dialog = MessageDialog.showLayout(context, layout, true);

        // The number may arrive after the dialog is already on screen.
        DeviceUtils.getDevicePhoneNumber(context, new DeviceUtils.GetDevicePhoneNumberCallback() {
            @Override
            public void onSuccess(String phoneNumber) {
                phoneNumberView.setPhoneNumber(phoneNumber);
            }

            @Override
            public void onPermissionRequired(String permission) {
                PermissionActivity permissionActivity = callback.getPermissionActivity();
                // Without a permission activity the request is skipped and the field is left for
                // manual entry.
                if (permissionActivity == null) {
                    return;
                }
                permissionActivity.onRequestPermissions(new String[]{permission}, new PermissionActivity.RequestPermissionsCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        // Runs only after the grant; the number is read directly rather than
                        // through getDevicePhoneNumber and its callback.
                        phoneNumberView.setPhoneNumber(DeviceUtils.getDevicePhoneNumberNoPermissionsCheck(context));
                    }

                    @Override
                    public void onPermissionsRejected(List<PermissionInfo> rejectedPermissions) {
                    }
                });
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the callback hears nothing.
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String error = validate();
                if (error != null) {
                    new MessageDialog(context).show("Error", error);
                    return;
                }
                // Uses the same trimming as validate, so the values that passed the checks are the
                // values sent.
                Ws_Profile profile = new Ws_Profile(0, null, etEmail.getText().toString().trim(),
                        phoneNumberView.getPhoneNumber().trim(), etFirstName.getText().toString().trim(),
                        etLastName.getText().toString().trim());
                ProfileUtils.saveProfile(context, profile, null, new ProfileUtils.SaveProfileCallback() {
                    @Override
                    public void onSuccess(Ws_Profile savedProfile, String serverMessage) {
                        dialog.dismiss();
                        callback.onOk(savedProfile);
                    }

                    @Override
                    public void onError(String message, Ws_Base.ErrorType errorType) {
                        // The dialog stays open, so each further OK press sends a new save
                        // request.
                        callback.onError(message, errorType);
                    }
                });
            }
        });
    }

    /**
     * The first rule broken, or null.
     */
    private String validate() {
        // Checks run in the order first name, last name, email, phone, and only the first failure
        // is reported: an empty first name together with a bad email gives only the first-name
        // message.
        if (etFirstName.getText().toString().trim().isEmpty()) {
            return "First Name can not be empty.";
        } else if (etLastName.getText().toString().trim().isEmpty()) {
            return "Last Name can not be empty.";
        } else if (!ValidationUtils.isEmailValid(etEmail.getText().toString().trim())) {
            return "Email not valid.";
        } else if (phoneNumberView.getPhoneNumber().trim().length() < 6) {
            return "Phone number is invalid.";
        }
        return null;
    }

    public interface Callback {
        void onOk(Ws_Profile newProfile);

        void onError(String msg, Ws_Base.ErrorType type);

        /**
         * May return null, in which case the phone permission is never requested.
         */
        PermissionActivity getPermissionActivity();
    }
}
