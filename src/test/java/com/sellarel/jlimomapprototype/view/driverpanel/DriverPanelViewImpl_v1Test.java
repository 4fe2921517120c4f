/*
 * Builds the first version of the driver panel in a plain Robolectric activity. It uses company
 * settings that show the plate and hide the driver picture and rating, then gives the panel one
 * reservation parsed from JSON. The test checks each text row, the ETA label, the hidden picture
 * container and the panel's measured height.
 */
package com.sellarel.jlimomapprototype.view.driverpanel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.job.Ws_JobObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriverPanelViewImpl_v1Test {

    // an affiliate's car, the plate shown, the picture hidden (three rows of 30 dp)
    @Test
    public void panelShowsTheRideDriverAndCarInTheRowsTheCompanyShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The settings are stored in AppState before the panel is built, and the test expects the
        // panel's rows to follow them.
        AppState.setInitParameters(activity, GsonUtils.fromJson("{\"mobileShowCarPlate\":true,\"hideDriverPictureFromDriverPanel\":true,"
                + "\"hideRatingViewFromDriverPanel\":true}", Ws_InitParam.class));
        DriverPanelViewImpl_v1 panel = new DriverPanelViewImpl_v1(activity);
        FrameLayout parent = new FrameLayout(activity);
        // Adding the panel to a parent gives it layout params, whose height the last assertion
        // reads.
        parent.addView(panel);
        activity.setContentView(parent);
        panel.setData(new Reservation(GsonUtils.fromJson("{\"jobInfo\":{\"carInfo\":{\"carId\":\"A31\",\"driverName\":\"Lee Fox\","
                + "\"compName\":\"Metro Cars\",\"affBlngId\":7,\"make\":\"Ford\",\"model\":\"Fusion\",\"plate\":\"MC-3031\"}}}", Ws_JobObj.class)));
        // An ETA of 0 still shows in the label as "ETA: 1 min".
        panel.setETAToShow(0);
        assertEquals("Lee Fox", text(panel, R.id.dpl_driver_name_tv));
        // The company name and the car id are joined with " - ".
        assertEquals("Metro Cars - A31", text(panel, R.id.dpl_driver_car_id_comp_name_tv));
        assertEquals("Ford Fusion", text(panel, R.id.dpl_driver_car_info_tv));
        assertEquals("MC-3031", text(panel, R.id.regular_collapsed_driver_panel_car_info_car_plate));
        assertEquals("ETA: 1 min", text(panel, R.id.driver_panel_eta_label));
        assertEquals(View.GONE, panel.findViewById(R.id.dpl_driver_image_container).getVisibility());
        // Passing 0 for both specs measures with no size limit. The expected height is three 30 dp
        // rows, or 90 dp times the screen density, within one pixel.
        panel.measure(0, 0);
        assertEquals(90 * activity.getResources().getDisplayMetrics().density, panel.getLayoutParams().height, 1);
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }
}
