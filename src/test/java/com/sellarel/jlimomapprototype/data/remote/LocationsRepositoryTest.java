/*
 * Checks that the repository's ETA matrix, asked for one pickup point and two cars parsed from
 * JSON, gives each car's driving time in whole minutes, with C1 listed first. The result is
 * delivered through a subscription into an atomic reference, which the test waits on before
 * reading.
 */
package com.sellarel.jlimomapprototype.data.remote;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.sellarel.jlimomapprototype.AppTestSupport;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.ws.obj.Ws_ETAMatrixResult;
import com.sellarel.ws.obj.car.Ws_CarInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LocationsRepositoryTest extends AppTestSupport {

    // two cars 1 km and 5 km north of the place
    @Test
    public void etaMatrixGivesEachCarsDrivingMinutes() {
        Location place = new Location("test");
        place.setLatitude(40.0);
        place.setLongitude(-74.0);
        List<Ws_CarInfo> cars = new ArrayList<>();
        // 0.0089 degrees of latitude at about 111 km per degree is roughly 1 km, and 0.0449 is
        // roughly 5 km, with longitude unchanged.
        cars.add(GsonUtils.fromJson("{\"carId\":\"C1\",\"lat\":40.0089,\"lon\":-74.0}", Ws_CarInfo.class));
        cars.add(GsonUtils.fromJson("{\"carId\":\"C2\",\"lat\":40.0449,\"lon\":-74.0}", Ws_CarInfo.class));
        // The atomic reference lets whichever thread delivers the result hand it to the test
        // thread.
        AtomicReference<Ws_ETAMatrixResult> result = new AtomicReference<>();
        new LocationsRepository(context()).getEtaMatrix(place, cars, true).subscribe(result::set);
        // The answer is not assumed to arrive synchronously, so the test reads nothing until the
        // reference is filled.
        waitUntil(() -> result.get() != null);
        assertEquals("C1", result.get().getCarETAList().get(0).getCarId());
        // About 1 km gives 2 minutes and about 5 km gives 10, so the expected times are not simply
        // proportional to distance.
        assertEquals(2, result.get().getCarETAList().get(0).getTimeMin());
        assertEquals(10, result.get().getCarETAList().get(1).getTimeMin());
    }
}
