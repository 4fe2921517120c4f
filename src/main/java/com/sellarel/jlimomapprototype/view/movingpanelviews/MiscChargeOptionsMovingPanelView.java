/*
 * Renders the misc charges picked for a reservation as a row of fixed-size icon tiles, or as a
 * text label when none are picked. setReservation stores the reservation and rebuilds at once, so
 * setMta must be called first to choose between the accessory charge list and the regular one. To
 * build the tiles, the lookup items of the reservation's car class (plus, in MTA mode, every
 * lookup item from the database) are keyed by code. Each selected charge then takes its icon and
 * data type from itself, or else from that map.
 */
package com.sellarel.jlimomapprototype.view.movingpanelviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.appdata.reservation.ReservationSummaryItemType;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.utils.StringUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.database.obj.CarClassObj;
import com.sellarel.jlimomapprototype.utils.reservation.ReservationUtils;
import com.sellarel.jlimomapprototype.view.IReservationOptionChangeView;
import com.sellarel.jlimomapprototype.view.SettingView;
import com.sellarel.jlimomapprototype.view.TrTextView;
import com.sellarel.ws.obj.Ws_MiscCharge;
import com.sellarel.ws.obj.Ws_MiscChargeLkupItem;
import com.sellarel.ws.obj.Ws_Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the selected misc charge options of the reservation.
 * <p/>
 * Clicks on the options are forwarded to this view's click listener.
 */


public class MiscChargeOptionsMovingPanelView extends RelativeLayout implements IReservationOptionChangeView {

    /**
     * Log tag used when the tile rebuild catches an exception.
     */
    private String TAG = MiscChargeOptionsMovingPanelView.class.getCanonicalName();
    private TrTextView tvAddOption;

    private LinearLayout settingViewLayout;
    private HorizontalScrollView hscrollviewSetting;
    private ImageView miscChargeIcon;

    private Reservation reservation;

    /**
     * Reloaded from the database on every rebuild for the reservation's company id, and only used
     * to find the reservation's car class.
     */
    private List<CarClassObj> carClassObjList;
    /*List of miscCharge options for selected car*/
    private List<Ws_MiscChargeLkupItem> miscChargeLkupItemList;
    /**
     * Maps a charge code to its lookup item; refilled during each rebuild and used as the fallback
     * source of icon and data type for each selected charge.
     */
    private HashMap<String, Ws_MiscChargeLkupItem> initMiscChargeLkupItemHashMap;
    /**
     * Switches to the accessory charge list and adds all database lookup items to the map; read
     * only during a rebuild, so a change shows after the next setReservation.
     */
    private boolean isMta = false;
    /**
     * Scratch holder for the data type of the charge being drawn, overwritten for each charge.
     */
    String type;

    public MiscChargeOptionsMovingPanelView(Context context) {
        super(context);
        init();
    }

    public MiscChargeOptionsMovingPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MiscChargeOptionsMovingPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Inflates the layout into this view, wires the row's taps to this view's click handler and
     * sets the starting label and icon; every constructor calls it, so the child fields are set
     * afterward.
     */
    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.misc_charge_options_moving_panel_layout, this);

        hscrollviewSetting = relativeLayout.findViewById(R.id.rs_misc_charge_horizontal_scrollview);
        settingViewLayout = relativeLayout.findViewById(R.id.rs_misc_charge_settingview_layout);
        // Taps on the tile row reach the listener set on this view through callOnClick;
        // disableMiscChargeSettingView can later turn this off.
        settingViewLayout.setOnClickListener(view -> callOnClick());

        miscChargeLkupItemList = new ArrayList<>();
        initMiscChargeLkupItemHashMap = new HashMap<>();

        tvAddOption = relativeLayout.findViewById(R.id.rs_car_class_add);
        tvAddOption.setTypeface(null, Typeface.ITALIC);

        showDefaultTitle();

        miscChargeIcon = relativeLayout.findViewById(R.id.misc_charges_options_icon_image_view);
        miscChargeIcon.setImageDrawable(IconUtils.recolorIcon(getContext(), "more_icon.png"));

    }

    public void setTitle(String title) {
        // A null or empty title brings back the default label that init sets.
        if (StringUtils.isNullOrEmpty(title)) {
            // The text is cleared first because the fallback branch of showDefaultTitle only sets
            // a hint, which shows only while the text is empty.
            tvAddOption.setTrText("");
            showDefaultTitle();

        } else {
            tvAddOption.setTrText(title);
        }
    }

    /**
     * Picks the label by the system company in the init parameters: two known values get fixed
     * text, and any other value gets only a hint, leaving the current text as it is.
     */
    private void showDefaultTitle() {
        String systemCompany = AppState.getInitParameters(getContext()).getSystemCompany();
        if ("LEGEND".equals(systemCompany)) {
            tvAddOption.setTrText("Car seats");
        } else if ("DELUX".equals(systemCompany)) {
            tvAddOption.setTrText("Car Seats Options");
        } else {
            tvAddOption.setTrHint("Add Car Options");
        }
    }

    @Override
    public ReservationSummaryItemType getReservationType() {
        return ReservationSummaryItemType.MISC_CHARGE_OPTIONS;
    }


    /**
     * Shows and rebuilds the tile row when the active selected list has at least one entry;
     * otherwise it hides the row and shows the label, without removing the row's old tiles.
     */
    private void buildMiscChargeOptionUI() {
        if (doesSelectedMiscOptionsExist()) {
            this.tvAddOption.setVisibility(GONE);
            this.hscrollviewSetting.setVisibility(VISIBLE);
            createSettingViews();
        } else {
            this.tvAddOption.setVisibility(VISIBLE);
            this.hscrollviewSetting.setVisibility(GONE);
        }
    }

    private void createSettingViews() {
        try {

            DbProvider dbProvider = new DbProvider(getContext());
            // A new DbProvider is created for each rebuild, and the company id is taken from the
            // reservation through ReservationUtils.
            carClassObjList = dbProvider.getCarClasses(ReservationUtils.getCompId(getContext(), reservation));

            if (reservation.getCarClass() != null) {
                for (CarClassObj carClassObj : carClassObjList) {
                    if (carClassObj.getCarClass().getCarClassId().equals(reservation.getCarClass().getCarClass().getCarClassId())) {
                        miscChargeLkupItemList = carClassObj.getCarClass().getMiscChargeList();
                        // The map is emptied only when a car class matches; if none matches, it
                        // keeps the entries from the previous rebuild.
                        initMiscChargeLkupItemHashMap.clear();
                        if (miscChargeLkupItemList != null) {
                            for (Ws_MiscChargeLkupItem item : miscChargeLkupItemList) {
                                initMiscChargeLkupItemHashMap.put(item.getCode(), item);
                            }
                        } else {
                            // In MTA mode, a matching car class with no lookup list is skipped so
                            // the database items below can still fill the map, which was already
                            // emptied above.
                            if (isMta) {
                                continue;
                            } else {
                                // No misc charges for the selected car class: leave the views untouched
                                return;
                            }
                        }
                    }
                }
            }

            // Database items are put after the car-class items, so for a code found in both, e.g.
            // "X", the database item replaces the car-class one.
            if (isMta) {
                List<Ws_MiscChargeLkupItem> list = dbProvider.getMiscChargeLkupItems();
                if (list != null) {
                    for (Ws_MiscChargeLkupItem item : list) {
                        initMiscChargeLkupItemHashMap.put(item.getCode(), item);
                    }
                }
            }

            // Tiles are cleared only here, after the map is ready, so each completed rebuild
            // starts from an empty row.
            settingViewLayout.removeAllViews();


            List<Ws_MiscCharge> selectedChargeList;
            if (isMta) {
                selectedChargeList = reservation.getSelectedAccessMiscChargeList();
            } else {
                selectedChargeList = reservation.getSelectedMiscChargeList();
            }
            // This list was already checked as non-null and non-empty by
            // doesSelectedMiscOptionsExist before buildMiscChargeOptionUI called this method.
            for (Ws_MiscCharge selectedMiscCharge : selectedChargeList) {


                // A null charge or an empty code gets no tile; a null code throws, which ends the
                // loop through the catch below and keeps the tiles already added.
                if (selectedMiscCharge == null || selectedMiscCharge.getCode().isEmpty())
                    continue;

                SettingView settingView = new SettingView(getContext());
                // Each tile is a 40 dp square converted to pixels and cast to int, so any
                // fractional pixel is dropped.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int) DisplayUtils.dp2pixel(getContext(), getSettingsViewItemSize()),
                        (int) DisplayUtils.dp2pixel(getContext(), getSettingsViewItemSize()));

                params.gravity = Gravity.CENTER_VERTICAL;
                settingView.setLayoutParams(params);


                // Icon order is: the charge's own icon name, then the icon of the lookup item with
                // the same code, then the default icon; the same name is used for the normal and
                // selected states.
                if (selectedMiscCharge.getIcon() != null && !selectedMiscCharge.getIcon().equals("")) {
                    settingView.setIcon(IconUtils.loadIcon(getContext(), selectedMiscCharge.getIcon()));
                    settingView.setIconSelected(IconUtils.loadIcon(getContext(), selectedMiscCharge.getIcon()));

                } else {

                    if (initMiscChargeLkupItemHashMap.containsKey(selectedMiscCharge.getCode())) {
                        settingView.setIcon(IconUtils.loadIcon(getContext(), initMiscChargeLkupItemHashMap.get(selectedMiscCharge.getCode()).getIcon()));
                        settingView.setIconSelected(IconUtils.loadIcon(getContext(), initMiscChargeLkupItemHashMap.get(selectedMiscCharge.getCode()).getIcon()));
                    } else {
                        settingView.setIcon(IconUtils.loadIcon(getContext(), "setting_default.png"));
                        settingView.setIconSelected(IconUtils.loadIcon(getContext(), "setting_default.png"));
                    }
                }

                // These colors are the same for every tile; only the amount text takes the company
                // primary color from resources.
                settingView.setViewBackgroundColor(Color.parseColor("#ffd4d4d4"));
                settingView.setBackgroundColorSelected(Color.parseColor("#ff616161"));
                settingView.setAmountBackgroundColor(Color.parseColor("#00ffffff"));
                settingView.setAmountTextColor(getResources().getColor(R.color.company_primary));

                // The data type comes from the charge, else from the lookup item, if any. INT shows
                // the charge count, BOOL shows no value, and any other type or none leaves the
                // value untouched.
                if (selectedMiscCharge.getData_type() != null && !selectedMiscCharge.getData_type().equals(""))
                    type = selectedMiscCharge.getData_type();
                else {
                    Ws_MiscChargeLkupItem lkupItem = initMiscChargeLkupItemHashMap.get(selectedMiscCharge.getCode());
                    type = lkupItem != null ? lkupItem.getType() : null;
                }
                if ("INT".equals(type))
                    settingView.setValue(Ws_Value.fromInt(selectedMiscCharge.getCount()));
                else if ("BOOL".equals(type))
                    settingView.setValue(null);

                settingView.setIgnoreSetState(true);

                settingViewLayout.addView(settingView);
            }


        } catch (Exception e) {
            // Any exception ends the rebuild and is logged by its message only; tiles added before
            // the failure stay in the row.
            Logger.print(TAG, e.getMessage());
        }

    }


    /**
     * The reservation must be non-null, since the rebuild reads its selected lists right away.
     */
    public void setReservation(Reservation r) {
        reservation = r;
        buildMiscChargeOptionUI();

    }

    /**
     * Greys out the label, replaces its text and makes it non-clickable; the grey color is not
     * reset anywhere in this view.
     */
    public void disableMiscChargeText() {
        tvAddOption.setTextColor(getContext().getResources().getColor(R.color.material_grey_400));
        tvAddOption.setTrText("No Car Options Selected");
        tvAddOption.setClickable(false);
    }

    /**
     * With the row non-clickable, its taps no longer trigger the listener set in init, so they are
     * not forwarded through callOnClick.
     */
    public void disableMiscChargeSettingView() {
        settingViewLayout.setClickable(false);
    }

    /**
     * Tile edge length in dp, used for both width and height.
     */
    private int getSettingsViewItemSize() {
        return 40;
    }

    /**
     * True only when the list for the current mode (accessory in MTA mode, regular otherwise) is
     * non-null with at least one entry; entries are not inspected, so a list of only blank charges
     * gives an empty row.
     */
    private Boolean doesSelectedMiscOptionsExist() {
        List<Ws_MiscCharge> selectedChargeList;
        if (isMta) {
            selectedChargeList = reservation.getSelectedAccessMiscChargeList();
        } else {
            selectedChargeList = reservation.getSelectedMiscChargeList();
        }

        if (selectedChargeList != null && selectedChargeList.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Only stores the flag; nothing is redrawn until setReservation runs again.
     */
    public void setMta(boolean isMta) {
        this.isMta = isMta;
    }
}
