package com.sellarel.jlimomapprototype;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.ProfileUtils;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The README's start command: runs the app from its launcher under Robolectric, against the server
 * replacement, and prints each screen it reaches with its visible texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        run();
    }

    /** The same start with a seed customer (Ann, 101) signed in on the device: it reaches the main screen. */
    @Test
    public void startSignedIn() throws Exception {
        AtomicReference<Ws_Profile> ann = new AtomicReference<>();
        ProfileUtils.getProfileInfo(context(), 101, new ProfileUtils.CheckProfileInfoCallback() {
            @Override
            public void onSuccess(Ws_Profile profile) {
                ann.set(profile);
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        waitUntil(() -> ann.get() != null);
        AppState.setCurrentProfile(context(), ann.get());
        run();
    }

    private void run() throws Exception {
        Application app = (Application) context();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric installs no content providers: Facebook's, declared in the manifest, starts its SDK.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.sellarel.jlimomapprototype.FacebookInitProvider");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 0; screen < 5 && intent != null; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            String before = "";
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                String now = texts(activity.getWindow().getDecorView());
                if (!now.equals(before)) {
                    System.out.println("[" + type.getSimpleName() + "] " + now);
                    before = now;
                }
                if (shadowOf(activity).peekNextStartedActivity() != null) {
                    break;
                }
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('"').append(((TextView) view).getText()).append("\" ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
