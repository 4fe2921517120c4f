/*
 * The arguments carry the reservation's job as JSON and a forSaveDialog flag, under the same keys
 * AppFragmentFactory uses, so either builder works. onCreateView rebuilds the reservation and
 * seeds the selected map from its chosen charges. It then adds one row per misc-charge item of the
 * matching car class from the database. Rows open dialogs that edit the map and refresh the row's
 * icon. Accept gives a copy of the map's values to the host activity, which must implement
 * MiscChargeOptionCallback, and pops the back stack.
 */
package com.sellarel.jlimomapprototype.fragment.misccharge;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.misccharges.MiscChargeSettingDetails;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.dialog.MiscChargeDlg;
import com.sellarel.jlimomapprototype.dialog.MiscChargeSingleItemDlg;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.database.obj.CarClassObj;
import com.sellarel.jlimomapprototype.utils.reservation.ReservationUtils;
import com.sellarel.jlimomapprototype.view.SettingView;
import com.sellarel.jlimomapprototype.view.TrTextView;
import com.sellarel.ws.obj.Ws_MiscCharge;
import com.sellarel.ws.obj.Ws_MiscChargeLkupItem;
import com.sellarel.ws.obj.Ws_Value;
import com.sellarel.ws.obj.job.Ws_JobObj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The misc-charge options of a reservation, shown over the map.
 * <p/>
 * One row per misc charge the reservation's car class offers: a count is chosen in the quantity
 * dialog, a single option is added or removed in its own dialog. Accept hands the chosen charges
 * to the host (a MiscChargeOptionCallback) and closes the screen.
 */
public class MiscChargeOptionsFragment extends Fragment {
    public static final String TAG = MiscChargeOptionsFragment.class.getSimpleName();
    /**
     * Must equal AppFragmentFactory.RESERVATION_JSON, and the next key its FOR_SAVE_DIALOG, for
     * fragments built there to read.
     */
    private static final String ARG_JOB = "RESERVATION_JSON";
    private static final String ARG_FOR_SAVE_DIALOG = "FOR_SAVE_DIALOG";

    public interface MiscChargeOptionCallback {
        void onMiscChargesAccepted(List<Ws_MiscCharge> selected, boolean forSaveDialog);
    }

    /**
     * The charges chosen so far, by code.
     */
    private final Map<String, Ws_MiscCharge> selected = new LinkedHashMap<>();
    /**
     * The container the rows are added to.
     */
    private LinearLayout listView;

    public static MiscChargeOptionsFragment newInstance(Reservation reservation, boolean forSaveDialog) {
        Bundle args = new Bundle();
        args.putString(ARG_JOB, GsonUtils.toGsonString(reservation.getJobObj()));
        args.putBoolean(ARG_FOR_SAVE_DIALOG, forSaveDialog);
        MiscChargeOptionsFragment fragment = new MiscChargeOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_misc_charge_options, container, false);
        listView = view.findViewById(R.id.misc_charge_options_list);
        // Each time the view is built, a new reservation is parsed from the argument JSON.
        Reservation reservation = new Reservation(GsonUtils.fromJson(requireArguments().getString(ARG_JOB), Ws_JobObj.class));
        // Keyed by code, so two charges with one code leave only the later one.
        for (Ws_MiscCharge charge : reservation.getSelectedMiscChargeList()) {
            selected.put(charge.getCode(), charge);
        }
        // The accepted list follows the map's insertion order. It is a copy, so later edits to the
        // map do not change it.
        view.findViewById(R.id.misc_charge_options_accept).setOnClickListener(v -> {
            ((MiscChargeOptionCallback) requireActivity()).onMiscChargesAccepted(new ArrayList<>(selected.values()), requireArguments().getBoolean(ARG_FOR_SAVE_DIALOG));
            // Closes the page by popping the parent fragment manager's back stack.
            getParentFragmentManager().popBackStack();
        });
        // Only a class equal to the reservation's car class adds rows. A null car class, or a
        // class with no misc-charge list, adds none.
        for (CarClassObj carClass : new DbProvider(requireContext()).getCarClasses(ReservationUtils.getCompId(requireContext(), reservation))) {
            if (reservation.getCarClass() != null && carClass.equals(reservation.getCarClass()) && carClass.getCarClass().getMiscChargeList() != null) {
                for (Ws_MiscChargeLkupItem item : carClass.getCarClass().getMiscChargeList()) {
                    addRow(item);
                }
            }
        }
        return view;
    }

    private void addRow(Ws_MiscChargeLkupItem item) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 40 dp converted to pixels: the icon's side and the row's height.
        int size = (int) DisplayUtils.dp2pixel(requireContext(), 40);
        SettingView icon = new SettingView(requireContext());
        icon.setIcon(IconUtils.loadIcon(requireContext(), item.getIcon()));
        icon.setViewBackgroundColor(Color.parseColor("#ffd4d4d4"));
        icon.setBackgroundColorSelected(Color.parseColor("#ff616161"));
        row.addView(icon, new LinearLayout.LayoutParams(size, size));
        TrTextView description = new TrTextView(requireContext());
        description.setTrText(item.getDescription());
        // Width 0 with weight 1 lets the description fill the rest of the row.
        row.addView(description, new LinearLayout.LayoutParams(0, size, 1));
        // The handler captures this row's item and icon, so the dialogs refresh the right row.
        row.setOnClickListener(v -> openOption(item, icon));
        listView.addView(row);
        // Shows the state seeded from the reservation when the row is first drawn.
        showSelection(item, icon);
    }

    /**
     * A count opens the quantity dialog; a single option opens its add/remove dialog.
     */
    private void openOption(Ws_MiscChargeLkupItem item, SettingView icon) {
        // The charge as it stands when the row is tapped decides the dialog's mode.
        Ws_MiscCharge charge = selected.get(item.getCode());
        // Type "INT" is a count; any other type is a single option added or removed.
        if ("INT".equals(item.getType())) {
            // The dialog gets the current count, or null when nothing is chosen, and as its last
            // argument whether a charge already exists.
            new MiscChargeDlg(requireContext()).show(new MiscChargeDlg.Callback() {
                @Override
                public void onOk(int value) {
                    // put replaces an earlier count; a LinkedHashMap keeps an existing key in its
                    // original position.
                    selected.put(item.getCode(), new Ws_MiscCharge(item, value));
                    showSelection(item, icon);
                }

                @Override
                public void onRemove() {
                    selected.remove(item.getCode());
                    showSelection(item, icon);
                }
            }, new MiscChargeSettingDetails(item, charge == null ? null : Ws_Value.fromInt(charge.getCount())), charge != null);
        } else {
            // The button reads "Add" when nothing is chosen and "Remove" when the charge is
            // chosen.
            new MiscChargeSingleItemDlg(requireContext()).show(item.getDescription(), item.getValueDescription(), charge == null ? "Add" : "Remove", accepted -> {
                // Accepted with no charge adds it with count 1; accepted with a charge removes it;
                // not accepted changes nothing.
                if (accepted && charge == null) {
                    selected.put(item.getCode(), new Ws_MiscCharge(item, 1));
                } else if (accepted) {
                    selected.remove(item.getCode());
                }
                // The row is refreshed whatever the answer.
                showSelection(item, icon);
            });
        }
    }

    private void showSelection(Ws_MiscChargeLkupItem item, SettingView icon) {
        Ws_MiscCharge charge = selected.get(item.getCode());
        icon.setSelected(charge != null);
        // The icon shows a value only for "INT" counts; single options show just the selected
        // state.
        icon.setValue(charge != null && "INT".equals(item.getType()) ? Ws_Value.fromInt(charge.getCount()) : null);
    }
}
