/*
 * Runs the activation code view inside a Robolectric activity and logs each listener callback as a
 * string in calls, so a test can compare the exact order of callbacks. show() themes and builds
 * the activity, hosts the view and wires the listener. type() relies on the view moving focus to
 * the next field after each digit. The tests cover the delayed hand-off of four digits, the
 * failure and resend path, and the resend button in dialog mode.
 */
package com.sellarel.jlimomapprototype.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.sellarel.jlimomapprototype.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivationCodeViewTest {
    /**
     * Callbacks are logged in arrival order, each as a short string; for example,
     * onActivate("1234") logs "code 1234".
     */
    private final List<String> calls = new ArrayList<>();
    private ActivationCodeView view;
    private LinearLayout fields;

    @Before
    public void show() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme has to be set before setup(), because setup() runs onCreate, which builds the
        // activity with whatever theme is in place.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        view = new ActivationCodeView(activity);
        activity.setContentView(view);
        view.setCallback(new IActivationCodeView.ActivationCodeViewListener() {
            @Override
            public void showProgressBar() {
                calls.add("progress");
            }

            @Override
            public void hideProgressBar() {
                calls.add("hide");
            }

            @Override
            public void onActivate(String code) {
                calls.add("code " + code);
            }

            @Override
            public void onResendCode() {
                calls.add("resend");
            }
        });
        fields = view.findViewById(R.id.first_activation_tv_wrapper);
    }

    /**
     * The digit fields sit at the even child positions of the wrapper, so field(3) reads child 6
     * and the odd children are skipped.
     */
    private EditText field(int i) {
        return (EditText) fields.getChildAt(2 * i);
    }

    /** Taps the first field and types the digits one by one, each into the field that has focus. */
    private void type(String digits) {
        // The click has to come first so that a field holds focus for the loop. The log is cleared
        // after the click so that only callbacks caused by the digits are counted.
        field(0).performClick();
        calls.clear();
        // The focused field is looked up again for each digit, so "1234" fills fields 0 to 3 only
        // if the view moves focus on by itself.
        for (char digit : digits.toCharArray()) {
            ((EditText) fields.findFocus()).setText(String.valueOf(digit));
        }
    }

    @Test
    public void fourDigitsGoToTheListenerAfterAPause() {
        type("1234");
        // Right after the fourth digit, only the progress callback has fired and the fields are
        // disabled; onActivate has not been called yet.
        assertEquals(List.of("progress"), calls);
        assertEquals(View.VISIBLE, view.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(!field(0).isEnabled());
        // Idling the main looper for 1300 ms runs the delayed post, which hands the joined digits
        // to onActivate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(List.of("progress", "code 1234"), calls);
    }

    @Test
    public void failedCodeClearsTheFieldsAndResendAsksForANewOne() {
        type("9876");
        // The failure is reported straight to the view. The test expects a toast, enabled fields,
        // an emptied last field and a hidden progress bar.
        view.activationFailed();
        assertEquals("Invalid Activation Code", ShadowToast.getTextOfLatestToast());
        assertTrue(field(0).isEnabled());
        assertEquals("", field(3).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.progress_bar).getVisibility());

        // The view is told that a code was sent between the two clicks, and the whole sequence
        // must log exactly "resend" then "hide".
        calls.clear();
        view.findViewById(R.id.request_new_code_btn).performClick();
        view.activationCodeHasBeenSend();
        view.findViewById(R.id.request_new_code_btn).performClick();
        assertEquals(List.of("resend", "hide"), calls);
    }

    @Test
    public void inDialogModeTheResendButtonHidesWhileTheCodeIsChecked() {
        // In dialog mode the regular resend button is GONE. The dialog's own resend button turns
        // INVISIBLE, keeping its space, while the typed code is being checked.
        view.setViewMode(ActivationCodeView.ViewMode.DIALOG);
        assertEquals(View.GONE, view.findViewById(R.id.request_new_code_btn).getVisibility());
        type("1234");
        assertEquals(View.INVISIBLE, view.findViewById(R.id.request_new_code_btn_dialog).getVisibility());
    }
}
