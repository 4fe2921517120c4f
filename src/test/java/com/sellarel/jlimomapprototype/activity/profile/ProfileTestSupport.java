/*
 * Base class for the profile tests under Robolectric. A @Before step prepares the device: it
 * starts the Facebook content provider, fixes the device id, stores the company settings and
 * grants the SMS and phone-number permissions. Static helpers sign a customer in or save a profile
 * through ProfileUtils, then wait until the callback has filled a holder. Instance helpers launch
 * ProfileActivity, find its visible fragments, and type into or click views of pages and dialogs.
 * The activity from the last start() is kept in a field that page() and title() read, so start()
 * must come before them.
 */
package com.sellarel.jlimomapprototype.activity.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.internal.FacebookInitProvider;
import com.sellarel.jlimomapprototype.AppTestSupport;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.profile.v1.ProfileActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.ProfileUtils;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Starts the profile screen the way the app does (Intent with an "ARGS" bundle) against the server
 * replacement, and works its pages as a user would.
 */
public abstract class ProfileTestSupport extends AppTestSupport {
    /**
     * Set only by start(Intent). page() and title() dereference it, so calling them before any
     * start() throws a NullPointerException.
     */
    protected ProfileActivity activity;

    /**
     * Runs before each test. It sets the defaults that tests calling initParams or denying
     * permissions then change.
     */
    @Before
    public void setUpDevice() {
        // Robolectric installs no content providers: Facebook's, declared in the manifest, starts its SDK.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.sellarel.jlimomapprototype.FacebookInitProvider");
        // A fixed device id. ReservationActivityTest's storeJob passes the same "dev-1" when it
        // fetches jobs from the repository.
        DeviceUtils.setDeviceId(context(), "dev-1");
        // The default settings: a profile is required, phone-number login is on, and the default
        // gratuity is 15 out of the choices 10, 15 and 20. A later initParams call stores a newly
        // parsed object built from its own JSON alone.
        initParams("{\"requireProfileForWork\":true,\"enablePhoneNumLogin\":true,\"custMobAppDefaultGratuity\":15,"
                + "\"mobileApplicationGratuityValues\":\"10,15,20\"}");
        // Both permissions are granted before any test opens a profile page.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_NUMBERS);
    }

    /** The company's settings as the launcher stores them. */
    protected static void initParams(String json) {
        // Gson fills only the keys present in the JSON. Any other field of Ws_InitParam keeps
        // whatever value the object is created with.
        AppState.setInitParameters(context(), GsonUtils.fromJson(json, Ws_InitParam.class));
    }

    /** Signs the customer in on the device, with the profile the server holds. */
    protected static Ws_Profile signIn(int custId) {
        // A holder that the anonymous callback can write and the wait condition can read, since a
        // lambda may only capture effectively final locals.
        AtomicReference<Ws_Profile> profile = new AtomicReference<>();
        ProfileUtils.getProfileInfo(context(), custId, new ProfileUtils.CheckProfileInfoCallback() {
            @Override
            public void onSuccess(Ws_Profile p) {
                profile.set(p);
            }

            @Override
            public void onError(String message) {
                // A service error becomes a test failure.
                throw new AssertionError(message);
            }
        });
        // Blocks until onSuccess has stored a profile. A profile that stays null keeps the wait
        // going.
        waitUntil(() -> profile.get() != null);
        // Made the current profile before returning, so screens started afterwards find a
        // signed-in customer.
        AppState.setCurrentProfile(context(), profile.get());
        return profile.get();
    }

    /** Saves the profile on the service from this device, as the profile editor does. */
    protected static Ws_Profile saveProfile(Ws_Profile profile) {
        AtomicReference<Ws_Profile> saved = new AtomicReference<>();
        ProfileUtils.saveProfile(context(), profile, null, new ProfileUtils.SaveProfileCallback() {
            @Override
            public void onSuccess(Ws_Profile p, String message) {
                saved.set(p);
            }

            @Override
            public void onError(String message, Ws_Base.ErrorType errorType) {
                throw new AssertionError(message);
            }
        });
        // Same pattern as signIn: the wait ends only once onSuccess has stored the saved profile.
        waitUntil(() -> saved.get() != null);
        return saved.get();
    }

    /**
     * The bundle goes under "ARGS", the key the tests read back with getBundleExtra("ARGS"). A
     * null bundle starts the screen with no extras.
     */
    protected ProfileActivity start(Bundle args) {
        Intent intent = new Intent(context(), ProfileActivity.class);
        if (args != null) {
            intent.putExtra("ARGS", args);
        }
        return start(intent);
    }

    protected ProfileActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so its first page is
        // already added when this returns.
        activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        return activity;
    }

    /** Runs the main looper, with its clock, until the condition holds (network answers come in between). */
    protected static void settle(BooleanSupplier condition) {
        // Ten seconds of real time is the limit. Each round advances the looper clock by 100 ms
        // and sleeps 5 ms, so answers delivered from other threads can land between checks. A
        // condition that becomes true on the third round has moved the clock 300 ms, plus the 400
        // ms below.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // After the condition holds, another 400 ms of looper time runs the work it posted, such
        // as fragment transactions or short delays. The caller therefore sees the settled views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The newest visible page of that type on the screen (or inside one of its pages), or null. */
    protected <T extends Fragment> T page(Class<T> type) {
        return page(activity.getSupportFragmentManager(), type);
    }

    /**
     * Walks the fragments from newest to oldest. A visible match wins at once; otherwise the
     * search descends into that fragment's children before moving to older siblings. A visible
     * page nested in a newer fragment is therefore found before an older top-level one. Only added
     * fragments are descended into, because a fragment that is not attached throws when asked for
     * its child manager.
     */
    private static <T extends Fragment> T page(FragmentManager manager, Class<T> type) {
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? page(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Waits for the page and answers its view. */
    protected View pageView(Class<? extends Fragment> type) {
        // Waits first, because requireView() on a null page or on a page without a view would
        // throw. The page is then looked up a second time.
        settle(() -> page(type) != null);
        return page(type).requireView();
    }

    protected static void type(View root, int id, String text) {
        View view = root.findViewById(id);
        // Some ids name a wrapper layout rather than the field itself, as with the phone-number
        // view. In that case the first child must be the EditText, or the cast fails.
        EditText editText = view instanceof EditText ? (EditText) view : (EditText) ((ViewGroup) view).getChildAt(0);
        editText.setText(text);
    }

    protected static void click(View root, int id) {
        // Fails on a hidden view instead of clicking something a user could not reach. The idle()
        // below then runs the work the click posted.
        assertTrue("not shown", root.findViewById(id).getVisibility() == View.VISIBLE);
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickDialog(int id) {
        // Clicks by id inside the window of the latest dialog, using the same visibility check as
        // for page views.
        click(dialog().getWindow().getDecorView(), id);
    }

    protected static void typeDialog(int id, String text) {
        type(dialog().getWindow().getDecorView(), id, text);
    }

    protected static String dialogText() {
        // Works only for dialogs whose layout contains message_dlg_text. For any other dialog,
        // findViewById returns null and the call throws.
        return ((TextView) dialog().findViewById(R.id.message_dlg_text)).getText().toString();
    }

    protected String title() {
        // Reads the activity's toolbar title, so start() must have run.
        return ((TextView) activity.findViewById(R.id.toolbar_title_tv)).getText().toString();
    }

    /** Types the code into the activation-code fields, as the user reads it from the text message. */
    protected static void enterCode(View codeView, String code) {
        // Places one character per EditText child, in layout order, and skips children of other
        // types. With four fields and "1234", digit steps 0→1, 1→2, 2→3, 3→4. A code shorter than
        // the field count makes substring throw; extra characters are ignored.
        ViewGroup fields = codeView.findViewById(R.id.first_activation_tv_wrapper);
        int digit = 0;
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof EditText) {
                // Each field is focused before it is filled, as a user moves from box to box.
                fields.getChildAt(i).requestFocus();
                ((EditText) fields.getChildAt(i)).setText(code.substring(digit, ++digit));
            }
        }
    }

    /** Fills the editor of a new profile. */
    protected static void fillNewProfile(View editor, String first, String last, String phone, String email, String password) {
        // Each call goes through type(), so ids that name a wrapper, such as the phone view, are
        // handled too.
        type(editor, R.id.profile_editor_first_name_et, first);
        type(editor, R.id.profile_editor_last_name_et, last);
        type(editor, R.id.profile_editor_phone_number_view, phone);
        type(editor, R.id.profile_editor_email_et, email);
        // The same password goes into both the password field and the confirmation field, so they
        // match.
        type(editor, R.id.profile_editor_password_et, password);
        type(editor, R.id.profile_editor_conf_password_et, password);
    }
}
