/*
 * Backs a real GoogleMap with java.lang.reflect.Proxy delegates so map code runs in unit tests
 * without the Maps service. The class initializer probes which delegate methods Marker.remove,
 * setRotation and getRotation reach, and makes CameraUpdateFactory wrap its first argument. The
 * constructor's map then turns addMarker into a FakeMarker record plus a proxy that writes moves,
 * turns and removal back into that record, and turns moveCamera into cameraTarget. Tests read
 * markers, shown() and cameraTarget after the code under test has drawn.
 */
package com.sellarel.jlimomapprototype.fragment.reservation;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The map the Maps service hands to onMapReady, drawing nothing: it keeps the markers (added,
 * moved, turned, removed) and where the camera was moved to. Marker calls are told apart by
 * calling a marker's own methods once.
 */
public final class FakeMap {
    public static final class FakeMarker {
        public LatLng position;
        public float rotation;
        boolean removed;
        MarkerOptions options;
    }

    /**
     * The delegate interface a Marker wraps, read from the first public constructor Marker
     * reports; every marker proxy below implements it.
     */
    private static final Class<?> MARKER_DELEGATE = Marker.class.getConstructors()[0].getParameterTypes()[0];
    private static final String REMOVE;
    private static final String ROTATE;
    private static final String GET_ROTATION;
    public final List<FakeMarker> markers = new ArrayList<>();
    LatLng cameraTarget;
    public final GoogleMap map;

    static {
        // A single slot that the probe proxy overwrites with each call's method name. It is read
        // straight after each probe call below.
        String[] last = new String[1];
        try {
            Marker probe = (Marker) Marker.class.getConstructors()[0].newInstance(Proxy.newProxyInstance(FakeMap.class.getClassLoader(),
                    new Class<?>[]{MARKER_DELEGATE}, (p, m, a) -> {
                        last[0] = m.getName();
                        // getRotation returns a primitive float, and a proxy that returns null for
                        // it would throw NullPointerException, so float methods answer 0f.
                        return m.getReturnType() == float.class ? 0f : null;
                    }));
            probe.remove();
            REMOVE = last[0];
            probe.setRotation(1);
            ROTATE = last[0];
            probe.getRotation();
            GET_ROTATION = last[0];
            // With this delegate, newLatLng(target) yields a CameraUpdate whose wrapper holds
            // target itself, which moveCamera in the constructor unwraps into cameraTarget.
            for (Field field : CameraUpdateFactory.class.getDeclaredFields()) {
                if (field.getType() == ICameraUpdateFactoryDelegate.class) {
                    field.setAccessible(true);
                    field.set(null, Proxy.newProxyInstance(FakeMap.class.getClassLoader(), new Class<?>[]{ICameraUpdateFactoryDelegate.class},
                            (p, m, a) -> ObjectWrapper.wrap(a[0])));
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure stops class initialization, so a test using the fake fails at
            // once rather than with a half-wired map.
            throw new AssertionError(e);
        }
    }

    public FakeMap() {
        map = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IGoogleMapDelegate.class},
                (p, m, a) -> {
                    if (m.getName().equals("addMarker")) {
                        return addMarker((MarkerOptions) a[0]);
                    } else if (m.getName().equals("moveCamera")) {
                        cameraTarget = (LatLng) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    }
                    return defaultValue(m);
                }));
    }

    private Object addMarker(MarkerOptions options) {
        FakeMarker marker = new FakeMarker();
        marker.options = options;
        marker.position = options.getPosition();
        marker.rotation = options.getRotation();
        markers.add(marker);
        // Checks run in order. The three probed names come first. Then any one-argument call with
        // a LatLng counts as a move and any LatLng-returning call as a position read. equals and
        // hashCode go by proxy identity, so Markers stay comparable.
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{MARKER_DELEGATE}, (p, m, a) -> {
            if (m.getName().equals(REMOVE)) {
                marker.removed = true;
            } else if (m.getName().equals(ROTATE)) {
                marker.rotation = (Float) a[0];
            } else if (m.getName().equals(GET_ROTATION)) {
                return marker.rotation;
            } else if (a != null && a.length == 1 && a[0] instanceof LatLng) {
                marker.position = (LatLng) a[0];
            } else if (m.getReturnType() == LatLng.class) {
                return marker.position;
            } else if (m.getName().equals("equals")) {
                return p == a[0];
            } else if (m.getName().equals("hashCode")) {
                return System.identityHashCode(p);
            }
            return defaultValue(m);
        });
    }

    /** The markers on the map now. */
    public List<FakeMarker> shown() {
        // Keeps addition order. Removal only sets a flag, so removed markers stay in markers and
        // are left out here.
        List<FakeMarker> shown = new ArrayList<>();
        for (FakeMarker marker : markers) {
            if (!marker.removed) {
                shown.add(marker);
            }
        }
        return shown;
    }

    /**
     * Answers calls the fakes don't handle: false for boolean, 0f for float, 0 for int, null for
     * anything else.
     */
    private static Object defaultValue(Method m) {
        Class<?> type = m.getReturnType();
        if (type == boolean.class) {
            return false;
        }
        // The (Object) casts keep each branch its own boxed type. Without them the conditional
        // would promote to float, turning int 0 into 0f and unboxing null into a
        // NullPointerException.
        return type == float.class ? (Object) 0f : type == int.class ? (Object) 0 : null;
    }
}
