/*
 * Asks for a new password, its confirmation and, when the caller requires it, a username, in one
 * dialog built once and reused. The isUsernameReq flag stored by show is shared state: the show
 * listener uses it to reveal the username row, validation uses it to check that field, and the Yes
 * handler uses it to decide whether a username is passed on. Yes runs the checks and, if they
 * pass, calls onOk then dismisses. No and a system cancel both call onCancel. The message overload
 * of show also reveals a description and relabels the buttons Skip and Save.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.ValidationUtils;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;

public class CreatePasswordDialog {

    private final Context context;

    protected Context getContext() {
        return context;
    }

    private Dialog dialog;

    private TrButton yesButton;
    private TrButton noButton;
    private TrEditText etPassword;
    private TrEditText etConfirmPassword;
    private TrEditText etUsername;
    private ImageView ivPassword, ivConfirmPassword, ivUsername;
    private TrRobotoTextView descTextView;
    private LinearLayout usernameLayout;

    private Callback callback;
    /**
     * Must be set before dialog.show, since the show listener reads it to toggle the username row.
     */
    private boolean isUsernameReq;

    public static final String TAG = CreatePasswordDialog.class.getName();

    public CreatePasswordDialog(Context context) {
        this.context = context;
        init();
    }

    private void init() {

        RelativeLayout layout = (RelativeLayout) LayoutInflater
                .from(getContext()).inflate(R.layout.create_password_dialog, null);

        yesButton = layout.findViewById(R.id.cp_dlg_yes_btn);
        noButton = layout.findViewById(R.id.cp_dlg_no_btn);
        etPassword = layout.findViewById(R.id.cp_password_et);
        etConfirmPassword = layout.findViewById(R.id.cp_confirm_passwork_et);
        etUsername = layout.findViewById(R.id.cp_username_et);
        ivPassword = layout.findViewById(R.id.cp_password_imageview);
        ivConfirmPassword= layout.findViewById(R.id.cp_confirm_password_imageview);
        ivUsername = layout.findViewById(R.id.cp_username_imageview);
        descTextView = layout.findViewById(R.id.description_text_view);
        // Hidden by default; only the message overload of show makes it visible.
        descTextView.setVisibility(View.GONE);
        usernameLayout = layout.findViewById(R.id.cp_username_layout);

        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Covers cancelling outside the buttons, such as back or an outside touch, so the caller
        // is told of a cancel the same way as with No. Here dialog means the outer field, because
        // the parameter has a different name.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                callback.onCancel();
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });

        // The listener parameter hides the dialog field by name, but it is not used here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // GONE rather than INVISIBLE, so the row takes no space when no username is asked
                // for.
                usernameLayout.setVisibility(isUsernameReq ? View.VISIBLE : View.GONE);
                setImageViewIcons();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAllProfileFieldsValid()){
                    // The username is passed as typed, without trimming, and is null when not
                    // required; the password is trimmed, and the confirmation is not passed.
                    callback.onOk(isUsernameReq ? etUsername.getText().toString() : null, etPassword.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies before dismissing; the cancel listener is not involved here, since it
                // handles only system cancels.
                callback.onCancel();
                dialog.dismiss();
            }
        });
    }

    /**
     * Leaves the description and button labels as they are, so after a message show on this
     * instance they stay visible and changed.
     */
    public void show(boolean isUsernameReq, final Callback callback) {
        if (dialog != null) {
            if (callback == null) {
                this.callback = new SimpleCallback();
            }else{
                this.callback = callback;
            }

            this.isUsernameReq = isUsernameReq;

            dialog.show();
            Point point = new Point();

            Display display = dialog.getWindow().getWindowManager()
                    .getDefaultDisplay();
            DisplayUtils.getDisplaySize(display, point);
            dialog.getWindow().setLayout(point.x, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Same steps as the other overload, then text and labels are set after the dialog is already
     * showing. These changes are never reset on this instance.
     */
    public void show(String message, boolean isUsernameReq, final Callback callback) {
        if (dialog != null) {
            if (callback == null) {
                this.callback = new SimpleCallback();
            }else{
                this.callback = callback;
            }

            this.isUsernameReq = isUsernameReq;

            dialog.show();
            Point point = new Point();

            Display display = dialog.getWindow().getWindowManager()
                    .getDefaultDisplay();
            DisplayUtils.getDisplaySize(display, point);
            dialog.getWindow().setLayout(point.x, ViewGroup.LayoutParams.WRAP_CONTENT);


            descTextView.setTrText(message);
            descTextView.setVisibility(View.VISIBLE);

            noButton.setTrText("Skip");
            yesButton.setTrText("Save");
        }
    }

    public interface Callback {
        void onOk(String username, String password);
        void onCancel();
    }

    /**
     * Fallback for a null callback; both methods only dismiss the dialog if it exists.
     */
    public class SimpleCallback implements Callback {
        @Override
        public void onOk(String username, String password) {
            if(dialog != null){
                dialog.dismiss();
            }
        }

        @Override
        public void onCancel() {
            if(dialog != null){
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns at the first failure with one error message, in this order: username only when
     * required, password, confirmation, then match. Trimmed values are used, so a field of spaces
     * counts as empty, and "pw " matches "pw".
     */
    private Boolean isAllProfileFieldsValid(){
        boolean allInputsValid = true;
        //check for empty fields
        if(isUsernameReq && etUsername.getText().toString().trim().isEmpty()){
            allInputsValid = false;
            showMsg("Username can not be empty");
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
     * Skips null or blank text; otherwise opens a new MessageDialog titled "Error" on each call.
     */
    private void showMsg(String msg) {
        if(msg != null && !msg.trim().isEmpty()) {
            MessageDialog dlg = new MessageDialog(getContext());
            dlg.show("Error",msg);
        }
    }

    private void setImageViewIcons()
    {
        // With no context nothing is loaded, and the image views keep their current content.
        if(getContext() != null) {
            // Both assets are requested at exactly 35 dp by 35 dp.
            Bitmap passwordIcon = IconUtils.loadIcon(
                    getContext(),
                    "password_icon.png",
                    (int) DisplayUtils.dp2pixel(getContext(), 35),
                    (int) DisplayUtils.dp2pixel(getContext(), 35),
                    IconUtils.ScaleMode.EXACTLY);

            Bitmap usernameIcon = IconUtils.loadIcon(
                    getContext(),
                    "user_icon.png",
                    (int) DisplayUtils.dp2pixel(getContext(), 35),
                    (int) DisplayUtils.dp2pixel(getContext(), 35),
                    IconUtils.ScaleMode.EXACTLY);

            // Each icon falls back on its own, so one missing asset does not affect the other; the
            // password bitmap is shared by both password fields.
            if (passwordIcon != null) {
                ivPassword.setImageBitmap(passwordIcon);
                ivConfirmPassword.setImageBitmap(passwordIcon);
            } else {
                ivPassword.setImageDrawable(IconUtils.recolorIcon(getContext(),
                        R.drawable.password_icon));
                ivConfirmPassword.setImageDrawable(IconUtils.recolorIcon(getContext(),
                        R.drawable.password_icon));
            }

            if (usernameIcon != null) {
                ivUsername.setImageBitmap(usernameIcon);
            } else {
                ivUsername.setImageDrawable(IconUtils.recolorIcon(getContext(),
                        R.drawable.user_icon));
            }
        }
    }
}
