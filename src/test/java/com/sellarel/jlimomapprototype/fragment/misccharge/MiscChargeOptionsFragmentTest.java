/*
 * Exercises the misc-charge fragment inside a real host activity. Before each test, the car
 * classes for JL1 are loaded through the app's web-service call and the first class is set on a
 * new reservation. The fragment is then added with that reservation onto the back stack. Helpers
 * tap list rows to open their dialogs, select picker items and read the count badge shown on a
 * row, while the host logs what the fragment hands it.
 */
package com.sellarel.jlimomapprototype.fragment.misccharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sellarel.jlimomapprototype.AppTestSupport;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.database.obj.CarClassObj;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.jlimomapprototype.utils.reservation.BookingUtils;
import com.sellarel.ws.obj.Ws_MiscCharge;
import com.sellarel.ws.obj.job.Ws_JobObj;
import com.wefika.horizontalpicker.HorizontalPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The misc-charge screen over its host: a count chosen, changed and removed in the quantity
 * dialog, a single option added in its dialog, and the chosen charges handed to the host.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscChargeOptionsFragmentTest extends AppTestSupport {

    /**
     * Implements the fragment's callback and logs each accepted charge as code, "x", then count.
     */
    public static class Host extends AppCompatActivity implements MiscChargeOptionsFragment.MiscChargeOptionCallback {
        final List<String> accepted = new ArrayList<>();

        @Override
        public void onMiscChargesAccepted(List<Ws_MiscCharge> selected, boolean forSaveDialog) {
            for (Ws_MiscCharge charge : selected) {
                accepted.add(charge.getCode() + "x" + charge.getCount());
            }
        }
    }

    private Host host;
    private ViewGroup rows;

    @Before
    public void openScreen() {
        List<List<CarClassObj>> carClasses = new ArrayList<>();
        // Successful lists go into carClasses and errors are ignored, so the wait ends only when a
        // list is delivered.
        BookingUtils.loadCarClasses(context(), "JL1", WsCall.callback(carClasses::add, error -> { }));
        waitUntil(() -> !carClasses.isEmpty());
        Reservation reservation = new Reservation(new Ws_JobObj());
        // The first class of the first delivered list supplies the two option rows the tests
        // expect.
        reservation.setCarClass(carClasses.get(0).get(0));
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        controller.get().setTheme(R.style.AppTheme);
        host = controller.setup().get();
        // The fragment goes into the content view under its TAG and onto the back stack, so it can
        // later be looked up by that tag.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MiscChargeOptionsFragment.newInstance(reservation, false), MiscChargeOptionsFragment.TAG)
                .addToBackStack(MiscChargeOptionsFragment.TAG).commit();
        // Idling runs the commit so the fragment's view exists before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        rows = host.findViewById(R.id.misc_charge_options_list);
    }

    /** Taps the row and gives the dialog it opened. */
    private Dialog open(int row) {
        rows.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The count shown on the row's icon, null when none. */
    private String count(int row) {
        // The badge is the second child of the row's first child group; a badge that is not
        // visible counts as no count.
        TextView amount = (TextView) ((ViewGroup) ((ViewGroup) rows.getChildAt(row)).getChildAt(0)).getChildAt(1);
        return amount.getVisibility() == View.VISIBLE ? amount.getText().toString() : null;
    }

    private void pick(Dialog dialog, int index, int button) {
        ((HorizontalPicker) dialog.findViewById(R.id.mc_dlg_picker)).setSelectedItem(index);
        dialog.findViewById(button).performClick();
    }

    @Test
    public void chosenChargesGoToTheHost() {
        assertEquals(2, rows.getChildCount());
        Dialog quantity = open(0);
        assertEquals("Child seats", ((TextView) quantity.findViewById(R.id.mc_dlg_description)).getText().toString());
        // Remove stays hidden while the charge has no count yet.
        assertEquals(View.GONE, quantity.findViewById(R.id.mc_dlg_remove_btn).getVisibility());
        pick(quantity, 2, R.id.mc_dlg_yes_btn);
        assertEquals("2", count(0));

        Dialog option = open(1);
        assertEquals("Add", ((TextView) option.findViewById(R.id.misc_charge_action_button)).getText().toString());
        // Row 1 is a single option: tapping Add selects it, and it is reported with count 1, as
        // "PETx1".
        option.findViewById(R.id.misc_charge_action_button).performClick();

        host.findViewById(R.id.misc_charge_options_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("CSx2", "PETx1"), host.accepted);
        // Accepting also pops the fragment, which is gone from the manager once the looper has
        // run.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(MiscChargeOptionsFragment.TAG));
    }

    @Test
    public void quantityDialogChangesAndRemovesTheCount() {
        pick(open(0), 3, R.id.mc_dlg_yes_btn);
        Dialog quantity = open(0);
        assertEquals(View.VISIBLE, quantity.findViewById(R.id.mc_dlg_remove_btn).getVisibility());
        // Reopening selects the stored count, 3, in the picker and shows Remove.
        assertEquals(3, ((HorizontalPicker) quantity.findViewById(R.id.mc_dlg_picker)).getSelectedItem());
        pick(quantity, 1, R.id.mc_dlg_yes_btn);
        assertEquals("1", count(0));
        // Confirming a pick of 0 clears the count just as Remove does.
        pick(open(0), 0, R.id.mc_dlg_yes_btn);
        assertNull(count(0));
        pick(open(0), 2, R.id.mc_dlg_yes_btn);
        open(0).findViewById(R.id.mc_dlg_remove_btn).performClick();
        assertNull(count(0));
    }
}
