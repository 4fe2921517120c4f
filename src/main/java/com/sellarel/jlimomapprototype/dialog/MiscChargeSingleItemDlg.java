/*
 * Asks the user to confirm one misc charge option and reports the answer as true (action button)
 * or false (cancel) to a Consumer supplied to show(). The class wraps the given context.
 * ButterKnife binds the views and both click handlers during construction. show() fills the texts,
 * opens the dialog at full display width and returns this, so isVisible and hide can be chained.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.StringUtils;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrTextView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class MiscChargeSingleItemDlg extends ContextWrapper {

    public static final String TAG = MiscChargeSingleItemDlg.class.getName();

    private Dialog dialog;

    @BindView(R.id.misc_charge_fragment_option_title)
    TrTextView optionName;

    @BindView(R.id.misc_charge_fragment_option_description)
    TrTextView optionDescription;

    @BindView(R.id.misc_charge_action_button)
    TrButton actionButton;

    /**
     * Replaced on every show(); each button click delivers exactly one boolean to it before
     * dismissing.
     */
    private Consumer<Boolean> subscriber;

    public MiscChargeSingleItemDlg(Context context) {
        super(context);
        init();
    }

    private void init() {
        //noinspection ConstantConditions
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_misc_charge_single_item, null);
        // Binds the annotated views and the @OnClick methods to this inflated layout; show()
        // relies on these fields being set.
        ButterKnife.bind(this, layout);

        dialog = new Dialog(getBaseContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @OnClick(R.id.misc_charge_action_button)
    void onActionButtonClicked(View view) {
        // Observable.just emits true to the consumer synchronously, so it runs before the dialog
        // is dismissed.
        Observable.just(true).subscribe(this.subscriber);
        dialog.dismiss();
    }

    @OnClick(R.id.misc_charge_cancel_button)
    void onCancelButtonClicked(View view) {
        Observable.just(false).subscribe(this.subscriber);
        dialog.dismiss();
    }

    public MiscChargeSingleItemDlg show(String optName, String optDescription, String btnTitle, Consumer<Boolean>subscriber) {
        this.subscriber = subscriber;
        actionButton.setTrText(btnTitle);
        // When isNullOrEmpty reports the name missing, the description moves into the title slot
        // and the description line is blanked; null texts become "".
        if (StringUtils.isNullOrEmpty(optName)) {
            optionName.setTrText(optDescription == null ? "" : optDescription);
            optionDescription.setTrText("");
        } else {
            optionName.setTrText(optName == null ? "" : optName);
            optionDescription.setTrText(optDescription == null ? "" : optDescription);
        }
        dialog.show();
        Point size = new Point();
        DisplayUtils.getDisplaySize(dialog.getWindow().getWindowManager().getDefaultDisplay(), size);
        // Applied after show() to widen the window to the display width with wrapped height.
        dialog.getWindow().setLayout(size.x, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }


    /**
     * False both before a dialog exists and after it has been dismissed.
     */
    public boolean isVisible() {
        return dialog != null && dialog.isShowing();
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
