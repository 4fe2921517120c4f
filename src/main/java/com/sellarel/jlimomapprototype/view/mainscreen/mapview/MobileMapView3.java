/*
 * Hosts a MapView that fills the frame and passes the host's lifecycle calls on to it. onCreate
 * also starts the asynchronous map load. Until onMapReady delivers the GoogleMap, requests are
 * stored rather than drawn: the camera target, the car list and a deferred marker call. onMapReady
 * replays them in that order, and afterwards the same methods act on the map at once. Cars go to a
 * CarMarkerManager built with the map, while the ride marker is a single Marker replaced on each
 * draw.
 */
package com.sellarel.jlimomapprototype.view.mainscreen.mapview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sellarel.jlimomapprototype.utils.anim.carmarker.CarMarkerManager;
import com.sellarel.ws.obj.car.Ws_CarInfo;

import java.util.List;

/**
 * The main screen's Google map: the camera, the cars on it and the ride's marker (pick-up or drop-off,
 * with the ETA in minutes). The last camera place, cars and marker asked for before the map is ready
 * wait for it.
 */
public class MobileMapView3 extends FrameLayout implements OnMapReadyCallback {
    /**
     * Zoom level used for every camera move here.
     */
    private static final float ZOOM = 15;

    public enum MapMarkerType {
        PICK_UP_MARKER, DROP_OF_MARKER
    }

    private final MapView mapView;
    private GoogleMap map;
    private CarMarkerManager carMarkerManager;
    private Marker rideMarker;
    /**
     * Kept even after the map is ready, and only the latest target is replayed.
     */
    private LatLng cameraTarget;
    /**
     * Non-null only while the car manager does not exist yet, and holds the last list asked for.
     */
    private List<Ws_CarInfo> pendingCars;
    /**
     * Only the last drawMarker call made before the map is ready is kept, and removeMarker
     * discards it.
     */
    private Runnable pendingMarker;

    public MobileMapView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The host must call these methods from its own lifecycle, onCreate first, since MapView needs
     * them to create and show the map.
     */
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Created here, so car calls made before this point are parked in pendingCars.
        carMarkerManager = new CarMarkerManager(googleMap);
        if (cameraTarget != null) {
            moveCamera(cameraTarget);
        }
        if (pendingCars != null) {
            // Now that the manager exists, this call also clears pendingCars.
            animateCars(pendingCars);
        }
        if (pendingMarker != null) {
            // Reruns drawMarker with the stored arguments. The map is now set, so the call draws
            // instead of parking again.
            pendingMarker.run();
        }
    }

    public void moveCamera(LatLng target) {
        cameraTarget = target;
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, ZOOM));
        }
    }

    public void animateCars(List<Ws_CarInfo> cars) {
        // The list is parked only while there is no manager, and a later call replaces an earlier
        // parked list.
        pendingCars = carMarkerManager == null ? cars : null;
        if (carMarkerManager != null) {
            carMarkerManager.animateCars(cars);
        }
    }

    public void removeCars() {
        // Parked cars are dropped too, so a map that loads later won't show cars removed before it
        // loaded.
        pendingCars = null;
        if (carMarkerManager != null) {
            carMarkerManager.removeAll();
        }
    }

    /**
     * Puts the ride's marker at the place, in place of the one shown before.
     */
    public void drawMarker(LatLng latLng, MapMarkerType type, int eta) {
        if (map == null) {
            // Stored as a call, so the latest arguments replay once the map is ready.
            pendingMarker = () -> drawMarker(latLng, type, eta);
            return;
        }
        // Removes the previous marker and clears pendingMarker with it.
        removeMarker();
        // A negative ETA gives no snippet, so only the title shows; for example, an ETA of 5 gives
        // "5 min".
        rideMarker = map.addMarker(new MarkerOptions().position(latLng)
                .title(type == MapMarkerType.PICK_UP_MARKER ? "Pick-up" : "Drop-off")
                .snippet(eta < 0 ? null : eta + " min"));
    }

    public void removeMarker() {
        // A marker call still waiting for the map is dropped, so the map won't draw it when it
        // becomes ready.
        pendingMarker = null;
        if (rideMarker != null) {
            rideMarker.remove();
            rideMarker = null;
        }
    }
}
