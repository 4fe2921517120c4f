package com.sellarel.jlimomapprototype.fragment.misccharge;

import androidx.fragment.app.Fragment;

import com.sellarel.ws.obj.Ws_MiscCharge;

import java.util.List;

/**
 * The misc-charge options of a reservation, shown over the map.
 */
public class MiscChargeOptionsFragment extends Fragment {
    public static final String TAG = MiscChargeOptionsFragment.class.getSimpleName();

    public interface MiscChargeOptionCallback {
        void onMiscChargesAccepted(List<Ws_MiscCharge> selected, boolean forSaveDialog);
    }
}
