package com.sellarel.jlimomapprototype.activity.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.widget.TextView;

import com.sellarel.jlimomapprototype.AppTestSupport;
import com.sellarel.jlimomapprototype.JLimoMapPrototype;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.profile.v1.ProfileActivity;
import com.sellarel.jlimomapprototype.activity.reservation.ReservationActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest extends AppTestSupport {

    private LauncherActivity launch(boolean locationGranted) {
        Application app = (Application) context();
        if (locationGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            PermissionInfo location = new PermissionInfo();
            location.name = Manifest.permission.ACCESS_FINE_LOCATION;
            shadowOf(app.getPackageManager()).addPermissionInfo(location);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(intent);
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    private static String status(LauncherActivity activity) {
        return ((TextView) activity.findViewById(R.id.launcher_status)).getText().toString();
    }

    @Test
    public void launcherRunsItsTasksAndNamesTheMainScreen() {
        // The company requires a profile (seed): a signed-in customer goes on to the main screen.
        AppState.setCurrentProfile(context(), new Ws_Profile(101));
        LauncherActivity activity = launch(true);
        assertEquals(JLimoMapPrototype.class, activity.getApplication().getClass());
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ReservationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNotNull(DeviceUtils.getDeviceId(activity));
        DbProvider db = new DbProvider(activity);
        assertEquals(2, db.getLanguageList().size());
        assertEquals(3, db.getIcons().size());
    }

    @Test
    public void afterSignInOnTheProfileScreenTheMainScreenOpens() {
        LauncherActivity activity = launch(true);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent profile = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(profile, Activity.RESULT_OK, new Intent());
        assertEquals(ReservationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutLocationTheLauncherStops() {
        LauncherActivity activity = launch(false);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The app needs your location to find a car near you.", status(activity));
        assertEquals(null, DeviceUtils.getDeviceId(activity));
    }

    @Test
    public void launcherTellsWhenTheServerIsDown() {
        server.stop();
        server = null;
        LauncherActivity activity = launch(true);
        waitUntil(() -> status(activity).equals("Server unavailable. Please try again later"));
    }
}
