/*
 * Builds the dialog where a customer asks to reset a password or to recover a username, and passes
 * the entered value and its restore type to a Callback. The constructor inflates the layout and
 * picks the email or the username field from the init parameters. It also prefills the phone field
 * from the device, asking for the permission through the callback's PermissionActivity, and wires
 * the listeners. show() stores the callback and widens the window. The forgot-username button
 * switches between password mode and username mode. On Ok, isInformationValid checks the visible
 * fields and the click handler sends one of them, using isPhoneNumberActive to choose between
 * email and phone.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.PermissionActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.ValidationUtils;
import com.sellarel.jlimomapprototype.view.PhoneNumberView;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;
import com.sellarel.ws.obj.param.Ws_ForgotPasswordParam;

import java.util.List;

/**
 * Dialog that helps customers ask for a reset of username or password
 */
public class ForgotPasswordDlg {
    public static final String TAG = ForgotPasswordDlg.class.getName();
    private final Context _context;
    private Dialog dialog;
    private Callback callback;
    private TrButton yesButton;
    private TrButton forgotUsernameButton;
    private TrRobotoTextView titleTv;
    private TrEditText etEmail;
    private PhoneNumberView phoneNumberET;
    private TrEditText etUserName;
    private TrRobotoTextView forgetPasswordLabelTv;
    private TrRobotoTextView orDividerTv;
    private ImageView ivEmail;
    private ImageView ivPhone;
    private ImageView ivUserName;

    /**
     * The visibility of these three layouts is the state that both isInformationValid and the Ok
     * handler read to decide which fields are in play.
     */
    LinearLayout emailLayout, usernameLayout, phoneNumberLayout;

    /**
     * True while the dialog is in username-retrieval mode; only the forgotUsernameButton click
     * flips it.
     */
    private boolean isforgotUsernameOn = false;
    /**
     * Records whether the phone field or the email field had focus last; when both are visible it
     * decides which one is validated and sent.
     */
    private boolean isPhoneNumberActive = false;

    public ForgotPasswordDlg(Context context) {
        _context = context;
        init();
    }

    protected Context getContext() {
        return _context;
    }

    private void init() {
        //noinspection ConstantConditions
        RelativeLayout layout =
                (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_forgot_password, null);

        emailLayout = layout.findViewById(R.id.fp_email_layout);
        etEmail = layout.findViewById(R.id.fp_email_et);
        ivEmail = layout.findViewById(R.id.fp_email_icon);

        // In password mode exactly one of email and username stays visible: email when email is
        // the login, otherwise username (see the next check).
        if (!AppState.getInitParameters(_context).isUseEmailAsLogin()) {
            emailLayout.setVisibility(View.GONE);
        }

        usernameLayout = layout.findViewById(R.id.fp_user_name_layout);
        etUserName = layout.findViewById(R.id.fp_user_name_et);
        ivUserName = layout.findViewById(R.id.fp_user_name_icon);

        if (AppState.getInitParameters(_context).isUseEmailAsLogin()) {
            usernameLayout.setVisibility(View.GONE);
        }
        phoneNumberLayout = layout.findViewById(R.id.fp_phone_number_layout);
        phoneNumberET = layout.findViewById(R.id.fp_phonenum_view);
        ivPhone = layout.findViewById(R.id.fp_phone_number_icon);
        // Cleared before the device lookup, so a number appears only when the lookup or the later
        // permission grant supplies one.
        phoneNumberET.setPhoneNumber(""); // reset
        DeviceUtils.getDevicePhoneNumber(_context, new DeviceUtils.GetDevicePhoneNumberCallback() {
            @Override
            public void onSuccess(String phoneNumber) {
                phoneNumberET.setPhoneNumber(phoneNumber);
            }

            @Override
            public void onPermissionRequired(String permission) {
                // With SimpleCallback this returns null, so no permission prompt is made and the
                // phone field stays blank.
                if (callback.getPermissionActivity() != null) {
                    callback.getPermissionActivity().onRequestPermissions(new String[]{permission}, new PermissionActivity.RequestPermissionsCallback() {
                        @Override
                        public void onPermissionsGranted() {
                            String phoneNum = DeviceUtils.getDevicePhoneNumberNoPermissionsCheck(getContext());
                            // A blank or whitespace-only device number is stored as null rather
                            // than as spaces.
                            phoneNumberET.setPhoneNumber((phoneNum == null || phoneNum.trim().isEmpty()) ? null : phoneNum);
                        }

                        @Override
                        public void onPermissionsRejected(List<PermissionInfo> requiredPermissions) {

                        }
                    });
                }
            }
        });

        // The phone field is hidden in the starting password mode; only username mode shows it.
        phoneNumberLayout.setVisibility(View.GONE);
        yesButton = layout.findViewById(R.id.fp_dlg_yes_btn);
        titleTv = layout.findViewById(R.id.fp_dlg_title);
        forgetPasswordLabelTv = layout.findViewById(R.id.cp_forgot_password_label);
        forgotUsernameButton = layout.findViewById(R.id.fp_forgot_username);
        // With Aleph login the mode toggle is hidden, so the dialog stays in password mode, and
        // the username field's hint asks for an email address.
        if (AppState.getInitParameters(getContext()).isUseAlephLogin()) {
            forgotUsernameButton.setVisibility(View.GONE);
            etUserName.setTrHint("Enter email address");
        }
        forgetPasswordLabelTv.setTrText("Fill required fields to retrieve Password");
        orDividerTv = layout.findViewById(R.id.fp_or_tv);
        // The "or" divider is only shown in username mode when both email and phone are visible.
        orDividerTv.setVisibility(View.GONE);

        // Focusing email clears the phone flag, and focusing the phone field (below) sets it, so
        // the flag tracks the last of the two focused.
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    isPhoneNumberActive = false;
                }
            }
        });
        phoneNumberET.setOnPhoneNumberFieldFocusedCallback(new PhoneNumberView.OnPhoneNumberFieldFocusedInterface() {
            @Override
            public void gotFocusOnPhoneNumberField() {
                isPhoneNumberActive = true;
            }
        });

        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // A transparent window background lets the inflated layout's own background and corners
        // show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Icons are loaded on each show rather than at construction.
                setImageViewIcons();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInformationValid()) {
                    if (usernameLayout.getVisibility() == View.VISIBLE) {
                        callback.onOk(etUserName.getText().toString().trim(), Ws_ForgotPasswordParam.RestorType.BY_USERNAME);
                    } else if (emailLayout.getVisibility() == View.VISIBLE && !etEmail.getText().toString().trim().isEmpty() && !isPhoneNumberActive) {
                        callback.onOk(etEmail.getText().toString().trim(), Ws_ForgotPasswordParam.RestorType.BY_EMAIL);
                    } else if (phoneNumberLayout.getVisibility() == View.VISIBLE && !phoneNumberET.getPhoneNumber().trim().isEmpty()) {
                        callback.onOk(phoneNumberET.getPhoneNumber().trim(), Ws_ForgotPasswordParam.RestorType.BY_PHONE_NUMBER);
                    }
                    dialog.dismiss();
                }
            }
        });
        forgotUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the mode; the button always offers the other mode while the
                // title names the current one.
                isforgotUsernameOn = !isforgotUsernameOn;
                forgotUsernameButton.setTrText(isforgotUsernameOn ? "Forgot Password?" : "Forgot User Name?");
                titleTv.setTrText(isforgotUsernameOn ? "Forgot User Name?" : "Forgot Password?");
                forgetPasswordLabelTv.setTrText("Fill required fields to retrieve " + (isforgotUsernameOn ? "username" : "password"));
                if (isforgotUsernameOn) {
                    // In username mode with email login, the email field and divider stay hidden,
                    // so only the phone field remains; otherwise email and phone are shown with
                    // "or" between them.
                    emailLayout.setVisibility(AppState.getInitParameters(_context).isUseEmailAsLogin() ? View.GONE : View.VISIBLE);
                    orDividerTv.setVisibility(AppState.getInitParameters(_context).isUseEmailAsLogin() ? View.GONE : View.VISIBLE);
                    phoneNumberLayout.setVisibility(View.VISIBLE);
                    usernameLayout.setVisibility(View.GONE);
                } else {
                    // Returning to password mode restores the same email/username split that init
                    // sets up, with the phone field no longer the one focused last.
                    isPhoneNumberActive = false;
                    if (AppState.getInitParameters(_context).isUseEmailAsLogin()) {
                        emailLayout.setVisibility(View.VISIBLE);
                        usernameLayout.setVisibility(View.GONE);
                    } else {
                        usernameLayout.setVisibility(View.VISIBLE);
                        emailLayout.setVisibility(View.GONE);
                    }
                    phoneNumberLayout.setVisibility(View.GONE);
                    orDividerTv.setVisibility(View.GONE);
                }
            }
        });
    }

    public void show(Callback callback) {
        if (dialog != null) {
            // A null callback is replaced by SimpleCallback, so the Ok handler and the permission
            // path always have an object to call.
            this.callback = callback == null ? new SimpleCallback() : callback;
            dialog.show();
            // setLayout is applied after dialog.show() to stretch the window to the full display
            // width, with wrapped height.
            Point size = new Point();
            DisplayUtils.getDisplaySize(dialog.getWindow().getWindowManager().getDefaultDisplay(), size);
            dialog.getWindow().setLayout(size.x, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false. The email
     * checks are skipped when the phone field was focused last and is not gone. The phone check
     * needs at least 6 trimmed characters, and is skipped when email is not gone and the phone
     * field was not focused last. Example: phone focused with "12345" (5 chars) gives "Phone
     * number is invalid.".
     */
    private Boolean isInformationValid() {
        Boolean ret = false;
        if (emailLayout.getVisibility() == View.VISIBLE && etEmail.getText().toString().trim().isEmpty() && !(isPhoneNumberActive && phoneNumberLayout.getVisibility() != View.GONE)) {
            showMsg("Email can not be empty.");
        } else if (emailLayout.getVisibility() == View.VISIBLE && !ValidationUtils.isEmailValid(etEmail.getText().toString().trim()) && !(isPhoneNumberActive && phoneNumberLayout.getVisibility() != View.GONE)) {
            showMsg("Email not valid.");
        } else if (phoneNumberLayout.getVisibility() == View.VISIBLE && phoneNumberET.getPhoneNumber().trim().length() < 6 && !(emailLayout.getVisibility() != View.GONE && !isPhoneNumberActive)) {
            showMsg("Phone number is invalid.");
        } else if (usernameLayout.getVisibility() == View.VISIBLE && etUserName.getText().toString().trim().isEmpty()) {
            showMsg("User Name can not be empty.");
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Null or blank messages show nothing; every other message opens a new MessageDialog titled
     * "Error".
     */
    private void showMsg(String msg) {
        if (msg != null && !msg.trim().isEmpty()) {
            MessageDialog msgDlg = new MessageDialog(getContext());
            msgDlg.show("Error", msg);
        }
    }

    private void setImageViewIcons() {
        setIconForImageViewWithIconNameOrId(ivUserName, "user_icon.png", R.drawable.user_icon);
        setIconForImageViewWithIconNameOrId(ivEmail, "email_icon.png", R.drawable.email_icon);
        setIconForImageViewWithIconNameOrId(ivPhone, "call_dispatcher_icon.png", R.drawable.call_dispatcher_icon);
    }

    /**
     * First tries the named icon scaled exactly to 35x35 dp; if IconUtils returns no bitmap, it
     * falls back to the recolored bundled drawable.
     */
    private void setIconForImageViewWithIconNameOrId(ImageView imageView, String iconName, int iconId) {
        Bitmap bitmap = IconUtils.loadIcon(getContext(), iconName, (int) DisplayUtils.dp2pixel(getContext(), 35), (int) DisplayUtils.dp2pixel(getContext(), 35), IconUtils.ScaleMode.EXACTLY);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            Drawable recolorIcon = IconUtils.recolorIcon(getContext(), iconId);
            imageView.setImageDrawable(recolorIcon);
        }
    }

    /**
     * onOk's first argument carries whichever value was chosen (username, email or phone),
     * trimmed; getPermissionActivity is only used to request the phone-number permission.
     */
    public interface Callback {
        void onOk(String userName, Ws_ForgotPasswordParam.RestorType reqType);

        PermissionActivity getPermissionActivity();
    }

    /**
     * Default used when show() gets null: Ok only dismisses the dialog, and no permission activity
     * is offered.
     */
    public class SimpleCallback implements Callback {
        @Override
        public void onOk(String userName, Ws_ForgotPasswordParam.RestorType reqType) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public PermissionActivity getPermissionActivity() {
            return null;
        }
    }

}
