package com.sellarel.jlimomapprototype.utils.anim.carmarker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sellarel.ws.obj.Ws_LatLng;
import com.sellarel.ws.obj.car.Ws_CarInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The car markers on a map, one per car id: each batch of cars moves the markers of the cars in it
 * along their ways (a new car gets a marker at the start of its way); a car missing from several
 * batches in a row has its marker faded out.
 */
public class CarMarkerManager {
    private final GoogleMap map;
    private final Map<String, AnimationItem> items = new LinkedHashMap<>();

    public CarMarkerManager(GoogleMap map) {
        this.map = map;
    }

    public void animateCars(List<Ws_CarInfo> cars) {
        Set<String> carIds = new HashSet<>();
        for (Ws_CarInfo car : cars) {
            if (car.getCarId() == null || car.getCoordList() == null || car.getCoordList().isEmpty()) {
                continue;
            }
            carIds.add(car.getCarId());
            AnimationItem item = items.get(car.getCarId());
            if (item == null) {
                Ws_LatLng start = car.getCoordList().get(0);
                item = new AnimationItem(map);
                item.setMarker(map.addMarker(new MarkerOptions().position(new LatLng(start.getLat(), start.getLon()))
                        .rotation((float) car.getBearing()).anchor(0.5f, 0.5f).flat(true).title(car.getCarId())));
                item.setAnimatorItemCallback(null);
                items.put(car.getCarId(), item);
            }
            item.updateAndAnimate(car, true);
        }
        for (Iterator<Map.Entry<String, AnimationItem>> it = items.entrySet().iterator(); it.hasNext(); ) {
            AnimationItem item = it.next().getValue();
            if (!carIds.contains(item.getCarInfo() == null ? null : item.getCarInfo().getCarId()) && item.isReadyToRemove()) {
                item.removeMarker();
                it.remove();
            }
        }
    }

    /**
     * Fades out every car marker.
     */
    public void removeAll() {
        for (AnimationItem item : items.values()) {
            item.removeMarker();
        }
        items.clear();
    }
}
