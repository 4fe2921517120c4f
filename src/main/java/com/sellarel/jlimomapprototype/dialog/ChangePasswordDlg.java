/*
 * Collects the current password, a new password and its confirmation in a dialog that is built
 * once and reused. The Yes button runs the field checks in order and, only if all pass, hands the
 * trimmed new and current passwords to the callback before dismissing. No dismisses without
 * notifying the callback, and the restore-password link forwards to the callback. Each show
 * replaces the callback, using SimpleCallback when the caller passes null, and on display the show
 * listener reloads the three field icons.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.ValidationUtils;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;

public class ChangePasswordDlg {

    private final Context context;

    protected Context getContext() {
        return context;
    }

    private Dialog dialog;

    private TrButton yesButton;
    private TrButton noButton;
    private TrEditText etPassword;
    private TrEditText etConfirmPassword;
    private TrEditText etCurrentPassword;
    private TrRobotoTextView forgotPasswordTv;
    private ImageView ivPassword, ivConfirmPassword, ivCurrentPassword;

    /**
     * Null until show is first called; the restore-password handler checks for that, while the Yes
     * handler is only reachable once the dialog is shown.
     */
    private Callback callback;

    public static final String TAG = ChangePasswordDlg.class.getName();

    public ChangePasswordDlg(Context context) {
        this.context = context;
        init();
    }

    private void init() {

        RelativeLayout layout = (RelativeLayout) LayoutInflater
                .from(getContext()).inflate(R.layout.dialog_change_password, null);

        yesButton = layout.findViewById(R.id.cp_dlg_yes_btn);
        noButton = layout.findViewById(R.id.cp_dlg_no_btn);
        etPassword = layout.findViewById(R.id.cp_password_et);
        etConfirmPassword = layout.findViewById(R.id.cp_confirm_passwork_et);
        etCurrentPassword = layout.findViewById(R.id.cp_current_password_et);
        ivPassword = layout.findViewById(R.id.cp_password_imageview);
        ivConfirmPassword= layout.findViewById(R.id.cp_confirm_password_imageview);
        ivCurrentPassword= layout.findViewById(R.id.cp_current_password_imageview);

        forgotPasswordTv = layout.findViewById(R.id.forgot_password_tv);
        forgotPasswordTv.setTrText("Restore password?");
        forgotPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onForgetPasswordPressed();
                }
            }
        });

        // Android requires the no-title feature to be requested before setContentView, so these
        // calls must keep this order.
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        // Icons are reloaded on every show, not once in init.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                setImageViewIcons();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAllProfileFieldsValid()){
                    // Argument order follows Callback.onOk(password, prevPassword): the new
                    // password comes first and the current one second. The confirmation value is
                    // only used for validation and is not passed on.
                    callback.onOk(etPassword.getText().toString().trim(), etCurrentPassword.getText().toString().trim());
                    // Runs after onOk, so the callback sees the dialog still open.
                    dialog.dismiss();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without any callback, so the caller learns nothing of a cancel.
                dialog.dismiss();
            }
        });
    }

    public void show(final Callback callback) {
        if (dialog != null) {
            if (callback == null) {
                this.callback = new SimpleCallback();
            }else{
                this.callback = callback;
            }

            dialog.show();
            Point point = new Point();

            Display display = dialog.getWindow().getWindowManager()
                    .getDefaultDisplay();
            DisplayUtils.getDisplaySize(display, point);
            // Applied after show: the width becomes the full display width stored in point by
            // DisplayUtils, and the height wraps the content.
            dialog.getWindow().setLayout(point.x, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The isShowing guard makes this safe to call when the dialog is already closed.
     */
    public void dismiss() {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface Callback {
        public void onOk(String password, String prevPassword);
        public void onForgetPasswordPressed();
    }

    /**
     * Fallback installed by show for a null callback: onOk only dismisses and the restore link
     * does nothing.
     */
    public class SimpleCallback implements Callback {
        @Override
        public void onOk(String password, String prevPassword) {
            if(dialog != null){
                dialog.dismiss();
            }
        }

        @Override
        public void onForgetPasswordPressed() {
            //do nothing
        }
    }

    /**
     * Stops at the first failing check and shows one error for it, in this order: current, new,
     * confirmation, then match. Every value is trimmed first, so "abc " and "abc" are compared as
     * "abc" and "abc", and a field of spaces only counts as empty.
     */
    private Boolean isAllProfileFieldsValid(){
        boolean allInputsValid = true;
        //check for empty fields
        if(etCurrentPassword.getText().toString().trim().isEmpty()){
            allInputsValid = false;
            showMsg("Current Password can not be empty");
            return allInputsValid;
        }
        if(etPassword.getText().toString().trim().isEmpty()){
            allInputsValid = false;
            showMsg("Password can not be empty");
            return allInputsValid;
        }
        if(etConfirmPassword.getText().toString().trim().isEmpty()){
            allInputsValid = false;
            showMsg("Confirm Password can not be empty");
            return allInputsValid;
        }

        //do not match passwords
        if(!ValidationUtils.isPasswordMatching(etPassword.getText().toString().trim(),
                etConfirmPassword.getText().toString().trim())){
            allInputsValid = false;
            showMsg("Passwords do not match");
            return allInputsValid;
        }
        return allInputsValid;
    }

    /**
     * Null or blank messages are dropped; otherwise each call opens a new MessageDialog titled
     * "Error".
     */
    private void showMsg(String msg) {
        if(msg != null && !msg.trim().isEmpty()) {
            MessageDialog dlg = new MessageDialog(getContext());
            dlg.show("Error",msg);
        }
    }

    private void setImageViewIcons()
    {
        // Loads the asset scaled to exactly 35 dp by 35 dp; one bitmap is shared by all three
        // image views.
        Bitmap icon = IconUtils.loadIcon(
                getContext(),
                "password_icon.png",
                (int) DisplayUtils.dp2pixel(getContext(), 35),
                (int) DisplayUtils.dp2pixel(getContext(), 35),
                IconUtils.ScaleMode.EXACTLY);

            if(icon != null) {
                ivPassword.setImageBitmap(icon);
                ivConfirmPassword.setImageBitmap(icon);
                ivCurrentPassword.setImageBitmap(icon);
            }
            else {
                // When the asset cannot be loaded, a recoloured drawable resource is used, built
                // separately for each view.
                ivPassword.setImageDrawable(IconUtils.recolorIcon(getContext(),
                        R.drawable.password_icon));
                ivConfirmPassword.setImageDrawable(IconUtils.recolorIcon(getContext(),
                        R.drawable.password_icon));
                ivCurrentPassword.setImageDrawable(IconUtils.recolorIcon(getContext(),
                        R.drawable.password_icon));
            }
    }
}
