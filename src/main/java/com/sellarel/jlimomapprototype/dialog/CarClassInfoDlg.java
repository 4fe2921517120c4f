/*
 * Shows a reusable dialog with the details of one car class: title, long description, a brief
 * car-class row and, when the app's init parameters enable misc job options, a row of option
 * icons. The constructor builds the views and one Dialog once; each call to show stores the car
 * class and callback, then shows and widens the window. The show listener reads that stored car
 * class to fill the views, so show must set it before the dialog appears. The OK button and the
 * dismiss listener report back through the stored callback.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.view.CarListItemView;
import com.sellarel.jlimomapprototype.view.SettingView;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;
import com.sellarel.ws.obj.Ws_MiscChargeLkupItem;
import com.sellarel.ws.obj.car.Ws_CarClass;

import java.util.List;

public class CarClassInfoDlg {

    private final Context context;

    protected Context getContext() {
        return context;
    }

    private Dialog dialog;

    private TrButton okButton;
    private CarListItemView carClassView;

    /**
     * Never null once show has run, because show swaps a null callback for a SimpleCallback; the
     * dismiss listener relies on this.
     */
    private Callback callback;
    /**
     * Read only by the show listener, so replacing it takes effect on the next show.
     */
    private Ws_CarClass carClass;
    private TrRobotoTextView titleTv, detailsTv;
    private LinearLayout optionsContainer;

    public static final String TAG = CarClassInfoDlg.class.getName();

    public CarClassInfoDlg(Context context) {
        this.context = context;
        init();
    }

    /**
     * Runs once from the constructor; the same layout and Dialog instance are reused for every
     * later show call.
     */
    private void init() {

        RelativeLayout layout = (RelativeLayout) LayoutInflater
                .from(getContext()).inflate(R.layout.dialog_carclass_info, null);

        okButton = layout.findViewById(R.id.cci_dlg_ok_btn);
        titleTv = layout.findViewById(R.id.cci_dlg_title);
        detailsTv = layout.findViewById(R.id.cci_dlg_carclass_details_tv);
        carClassView = layout.findViewById(R.id.cci_dlg_carclass_brief);
        optionsContainer = layout.findViewById(R.id.cci_dlg_carclass_options_container_ll);

        // Dismisses first, then notifies; a null callback here only means show was never called.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onOk();
                }
            }
        });

        dialog = new Dialog(getContext());
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // A transparent window background lets the inflated layout draw its own background instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        // Refills the views on every show, so one instance can present different car classes; with
        // a null carClass the views keep whatever they showed last.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (carClass != null) {
                    detailsTv.setTrText(carClass.getCarClassDescDetail());
                    titleTv.setTrText(carClass.getCarClassDesc());

                    carClassView.showInfoButton(false);
                    carClassView.setCarClassData(carClass);

                    boolean useMiscJobOptions = AppState.getInitParameters(getContext()).isUseMiscJobOptions();
                        if(useMiscJobOptions) {
                        // Any exception while building the option icons is logged with its message
                        // and swallowed, so the container may be left partly filled.
                        try {
                            List<Ws_MiscChargeLkupItem> miscChargeList = carClass.getMiscChargeList();
                            // Cleared before refilling so repeated shows do not stack duplicate
                            // icons.
                            optionsContainer.removeAllViews();
                            if (miscChargeList != null) {
                                for (Ws_MiscChargeLkupItem item : carClass.getMiscChargeList()
                                        ) {
                                    SettingView joboptionView = new SettingView(getContext());
                                    // Each option is a fixed 35 dp square, converted to pixels for
                                    // this device.
                                    joboptionView.setLayoutParams(new ViewGroup.LayoutParams(
                                            (int) DisplayUtils.dp2pixel(getContext(), 35),
                                            (int) DisplayUtils.dp2pixel(getContext(), 35)));
                                    joboptionView.setIcon(IconUtils.loadIcon(getContext(), item.getIcon()));
                                    // The same icon is used for both states; only the background
                                    // colours below tell normal from selected.
                                    joboptionView.setIconSelected(IconUtils.loadIcon(getContext(), item.getIcon()));
                                    joboptionView.setViewBackgroundColor(Color.parseColor("#ffd4d4d4"));
                                    joboptionView.setBackgroundColorSelected(Color.parseColor("#ff616161"));
                                    // An alpha of 00 makes the amount badge background fully
                                    // transparent.
                                    joboptionView.setAmountBackgroundColor(Color.parseColor("#00ffffff"));
                                    joboptionView.setIgnoreSetState(true);

                                    optionsContainer.addView(joboptionView);
                                }
                                optionsContainer.setVisibility(View.VISIBLE);
                            } else {
                                // A car class with no misc-charge list shows no options row at
                                // all.
                                optionsContainer.setVisibility(View.GONE);
                            }
                        }catch (Exception e){ Logger.print(TAG, e.getMessage()); }
                    }else{
                        optionsContainer.setVisibility(View.GONE);
                    }
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onDismiss();
            }
        });
    }

    /**
     * Passing null makes the other overload install a SimpleCallback.
     */
    public void show(Ws_CarClass carClass) {
        show(carClass, null);
    }

    public void show(Ws_CarClass carClass, Callback callback) {
        if (dialog != null) {
            if (callback == null) {
                callback = new SimpleCallback();
            }
            // Both fields are assigned before dialog.show because the show listener reads them.
            this.callback = callback;
            this.carClass = carClass;

            dialog.show();
            Point point = new Point();

            Display display = dialog.getWindow().getWindowManager()
                    .getDefaultDisplay();
            DisplayUtils.getDisplaySize(display, point);
            // Sizing is applied after show: the width becomes the full display width reported into
            // point, for example 1080 px on a 1080 px-wide screen, while the height wraps the
            // content.
            dialog.getWindow().setLayout(point.x, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface Callback {
        void onOk();

        void onDismiss();
    }

    /**
     * Default callback used when the caller passes none; both methods just dismiss the dialog if
     * it exists.
     */
    public class SimpleCallback implements Callback {
        @Override
        public void onOk() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onDismiss(){
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

}
