/*
 * Lets the user choose an integer amount for a misc charge setting from a horizontal picker,
 * confirm it, remove the charge, or cancel. show() stores the callback, the setting details and
 * the selection state, rebuilds the picker values, and only then opens the dialog. The show
 * listener reads that state to set the buttons and texts. Ok sends the picked value to onOk when
 * it is above zero and calls onRemove otherwise; Remove always calls onRemove.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.misccharges.MiscChargeSettingDetails;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;
import com.wefika.horizontalpicker.HorizontalPicker;

import java.util.ArrayList;
import java.util.List;

public class MiscChargeDlg{

    public static final String TAG = MiscChargeDlg.class.getName();

    private final Context _context;
    private Dialog dialog;
    private Callback callback;
    private HorizontalPicker picker;
    private TrButton yesButton;
    private TrButton noButton;
    private TrButton removeButton;
    private TrRobotoTextView tvDescription;
    private TrRobotoTextView tvValueDesc;
    private LinearLayout removeBtnNoBtnDivider;
    /**
     * String form of every picker step, rebuilt by initPicker on each show; list index equals
     * picker index.
     */
    private final List<String> values = new ArrayList<>();
    private MiscChargeSettingDetails settingDetails;
    /**
     * Inverse of the isSelected flag passed to show(), read by the show listener.
     */
    private Boolean isUnselected;

    public MiscChargeDlg(Context context) {
        _context = context;
        init();
    }

    protected Context getContext() {
        return _context;
    }

    private void init() {
        //noinspection ConstantConditions
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_misc_charge, null);
        yesButton = layout.findViewById(R.id.mc_dlg_yes_btn);
        noButton = layout.findViewById(R.id.mc_dlg_no_btn);
        removeButton = layout.findViewById(R.id.mc_dlg_remove_btn);
        tvDescription = layout.findViewById(R.id.mc_dlg_description);
        tvValueDesc = layout.findViewById(R.id.mc_dlg_value_description);

        removeBtnNoBtnDivider = layout.findViewById(R.id.mc_dlg_divider);

        picker = layout.findViewById(R.id.mc_dlg_picker);
        // Shows one neighbouring item on each side of the selected value.
        picker.setSideItems(1);

        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // An unselected charge gets no Remove button, and No is styled as the left
                // segment. A selected one shows Remove with No as the center segment. No is hidden
                // entirely when there is only one value.
                if (isUnselected) {
                    Logger.print(TAG, "IS UNSELECTED:" + isUnselected.toString());
                    removeButton.setVisibility(View.GONE);
                    removeBtnNoBtnDivider.setVisibility(View.GONE);
                    DisplayUtils.setBackground(noButton, getContext().getResources().getDrawable(R.drawable.selector_button_background_left_company));
                } else {
                    DisplayUtils.setBackground(noButton, getContext().getResources().getDrawable(R.drawable.selector_button_background_center_company));
                    removeBtnNoBtnDivider.setVisibility(View.VISIBLE);
                    removeButton.setVisibility(View.VISIBLE);
                    if (values.size() == 1) {
                        noButton.setVisibility(View.GONE);
                    }
                }

                // Texts come from the details stored by the latest show(), so they follow
                // whichever setting was passed last.
                tvValueDesc.setTrText(settingDetails.getValueDescription());
                tvDescription.setTrText(settingDetails.getDescription());
            }
        });


        yesButton.setOnClickListener(new View.OnClickListener() { // only [Ok] button

            @Override
            public void onClick(View v) {
                if (picker != null) {
                    // Guards against a picker index past the rebuilt values list.
                    if (picker.getSelectedItem() < values.size()) {
                        // Example: a picked "0" calls onRemove, while "3" calls onOk(3).
                        int value = Integer.parseInt(values.get(picker.getSelectedItem()));
                        if (value > 0)
                            callback.onOk(value);
                        else {
                            callback.onRemove();
                        }
                    }
                }
                // The dialog closes after every Ok click, whether or not a callback was made.
                dialog.dismiss();
            }
        });

        // no button
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // remove button
        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onRemove();
                dialog.dismiss();
            }
        });
    }

    public void show(Callback callback, MiscChargeSettingDetails settingDetails, Boolean isSelected) {

        if (dialog != null) {
            // A null callback becomes SimpleCallback, so button handlers can call it
            // unconditionally.
            this.callback = callback == null ? new SimpleCallback() : callback;
            this.settingDetails = settingDetails;
            this.isUnselected = !isSelected;
            // Must run before dialog.show(), because the show listener reads values.size() and
            // settingDetails.
            initPicker();
            dialog.show();
            Point size = new Point();
            DisplayUtils.getDisplaySize(dialog.getWindow().getWindowManager().getDefaultDisplay(), size);
            dialog.getWindow().setLayout(size.x, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Example: min 0, max 4, step 2 gives values "0","2","4". If the type is "INT" and the current
     * value is 2, the selection index becomes 1; with no match it stays at 0.
     */
    private void initPicker() {
        values.clear();
        int selected = 0;
        int index = 0;
        int i = settingDetails.getMin();

        while (i <= settingDetails.getMax()) {
            values.add(String.valueOf(i));
            // set picker on current value
            if (("INT".equals(settingDetails.getType()))
                && (settingDetails.getValue() != null) &&
                    (settingDetails.getValue().getInt() == i)) {
                selected = index;
            }
            i += settingDetails.getStep();
            index++;
        }
        List<String> emptyLabels = new ArrayList<>();
        // Made visible again on every rebuild, because the show listener may have hidden it on a
        // previous single-value showing.
        noButton.setVisibility(View.VISIBLE);
        emptyLabels.add("");
        // With a single value the picker shows one blank label, while values keeps the real
        // number, so Ok still sends it. Example: min = max = 5 gives values ["5"], the picker
        // shows [""], and Ok calls onOk(5).
        if(this.values.size() == 1){
            picker.setValues(emptyLabels.toArray(new String[emptyLabels.size()]));
        } else {
            picker.setValues(this.values.toArray(new String[this.values.size()]));
        }

        picker.setSelectedItem(selected);
    }

    public interface Callback {
        void onOk(int value);
        void onRemove();
    }

    /**
     * Default used when show() gets null: both callbacks only dismiss the dialog.
     */
    public class SimpleCallback implements Callback {

        @Override
        public void onOk(int value) {
            if(dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onRemove() {
            if(dialog != null) {
                dialog.dismiss();
            }
        }
    }


}
