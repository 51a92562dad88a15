/*
 * Stand-in for the Google map that Google Play services put in a MapView (not Google's code), as
 * Robolectric shadows that PlayServicesDevice puts on the device. A MapView draws a plain placeholder
 * (one solid colour, no streets) and hands getMapAsync's callback its map, on the main looper. The
 * map keeps what the app gives it: map type, UI settings, markers, polylines (with their z-index),
 * the camera (the target and zoom of newLatLngZoom; the centre of newLatLngBounds), the my-location
 * layer switch and the marker click listener. The camera and icon factories make the updates and
 * bitmap icons the map takes.
 */
package playservices;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;

public final class PlayServicesMaps {
    private PlayServicesMaps() {}

    /** The placeholder's colour: a blank map's light grey. */
    static final int PLACEHOLDER = 0xFFE5E3DF;

    /** MapView: draws the placeholder and gives its one map to each getMapAsync callback. */
    @Implements(value = MapView.class, isInAndroidSdk = false)
    public static class View extends ShadowViewGroup {
        @RealObject MapView view;
        private GoogleMap map;

        @Implementation
        protected void onCreate(Bundle state) {
            view.setBackgroundColor(PLACEHOLDER);
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (map == null) {
                // The map's delegate refuses every call. So any GoogleMap method without an
                // @Implementation below throws UnsupportedOperationException, unlike the real map.
                map = wrapper(GoogleMap.class, unsupported());
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    /** GoogleMap: keeps what the app gives it. */
    @Implements(value = GoogleMap.class, isInAndroidSdk = false)
    public static class Map {
        public final List<Marker> markers = new ArrayList<>();
        public final List<Polyline> polylines = new ArrayList<>();
        public final java.util.Map<String, Object> uiSettings = new HashMap<>();
        public int mapType = GoogleMap.MAP_TYPE_NORMAL;
        public CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
        public boolean myLocationEnabled;
        public GoogleMap.OnMarkerClickListener markerClickListener;
        private UiSettings settings;
        private int nextId;

        @Implementation
        protected void setMapType(int type) {
            mapType = type;
        }

        /** Each setting the app sets is kept under its name (setZoomControlsEnabled: "ZoomControlsEnabled"). */
        @Implementation
        protected UiSettings getUiSettings() {
            if (settings == null) {
                settings = wrapper(UiSettings.class, (proxy, method, args) -> {
                    // Getters such as isZoomControlsEnabled throw here rather than reading back
                    // the kept value, unlike the real UiSettings.
                    if (!method.getName().startsWith("set") || args == null || args.length != 1) {
                        return unsupported().invoke(proxy, method, args);
                    }
                    uiSettings.put(method.getName().substring(3), args[0]);
                    return null;
                });
            }
            return settings;
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = wrapper(Marker.class, unsupported());
            MapMarker shadow = Shadow.extract(marker);
            shadow.map = this;
            shadow.id = "m" + nextId++;
            shadow.options = options;
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected Polyline addPolyline(PolylineOptions options) {
            Polyline polyline = wrapper(Polyline.class, unsupported());
            MapPolyline shadow = Shadow.extract(polyline);
            shadow.options = options;
            // Polyline has no shadowed remove, setPoints or other setter besides setZIndex. Those
            // calls throw, and a polyline stays in polylines, unlike on the real map.
            shadow.zIndex = options.getZIndex();
            polylines.add(polyline);
            return polyline;
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            // The update's move, as the camera factory below wrapped it (the library's accessor).
            Object move = ObjectWrapper.unwrap(update.zza());
            // Bounds only move the centre and keep the current zoom, and the padding is ignored,
            // unlike the real map, which zooms to fit the bounds. For example, at zoom 12, bounds
            // around a city leave the zoom at 12.
            camera = move instanceof LatLngBounds
                    ? CameraPosition.fromLatLngZoom(((LatLngBounds) move).getCenter(), camera.zoom)
                    : (CameraPosition) move;
        }

        @Implementation
        protected void animateCamera(CameraUpdate update) {
            // The camera jumps at once, with no animation, unlike the real map.
            moveCamera(update);
        }

        @Implementation
        protected void setMyLocationEnabled(boolean enabled) {
            myLocationEnabled = enabled;
        }

        @Implementation
        protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
            markerClickListener = listener;
        }
    }

    /** Marker: its options, on its map until removed. */
    @Implements(value = Marker.class, isInAndroidSdk = false)
    public static class MapMarker {
        @RealObject Marker marker;
        public MarkerOptions options;
        Map map;
        String id;

        @Implementation
        protected String getId() {
            return id;
        }

        @Implementation
        protected LatLng getPosition() {
            // The position is always the one in the options, since setPosition and other Marker
            // setters throw here, unlike a real marker, which can be moved.
            return options.getPosition();
        }

        @Implementation
        protected void remove() {
            map.markers.removeIf(m -> m == marker);
        }
    }

    /** Polyline: its options and z-index. */
    @Implements(value = Polyline.class, isInAndroidSdk = false)
    public static class MapPolyline {
        public PolylineOptions options;
        public float zIndex;

        @Implementation
        protected void setZIndex(float z) {
            zIndex = z;
        }
    }

    /** CameraUpdateFactory: updates that wrap their move (a camera position, or bounds to centre on). */
    @Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
    public static class Camera {
        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
            return update(CameraPosition.fromLatLngZoom(target, zoom));
        }

        @Implementation
        protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
            return update(bounds);
        }

        private static CameraUpdate update(Object move) {
            try {
                return (CameraUpdate) constructor(CameraUpdate.class).newInstance(ObjectWrapper.wrap(move));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** BitmapDescriptorFactory: an icon made from the bitmap. */
    @Implements(value = BitmapDescriptorFactory.class, isInAndroidSdk = false)
    public static class Icons {
        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap bitmap) {
            return new BitmapDescriptor(ObjectWrapper.wrap(bitmap));
        }
    }

    /** The constructor of a maps class that takes its one delegate (an interface). */
    static Constructor<?> constructor(Class<?> type) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInterface()) {
                constructor.setAccessible(true);
                return constructor;
            }
        }
        throw new IllegalStateException("no delegate constructor in " + type);
    }

    /** An instance of a maps class over a delegate that answers by answers (the shadows above answer what the app calls). */
    static <T> T wrapper(Class<T> type, InvocationHandler answers) {
        Constructor<?> constructor = constructor(type);
        Class<?> delegate = constructor.getParameterTypes()[0];
        try {
            return type.cast(constructor.newInstance(Proxy.newProxyInstance(delegate.getClassLoader(), new Class<?>[] {delegate}, answers)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers identity for Object's methods and refuses the rest. */
    static InvocationHandler unsupported() {
        return (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals": return args != null && args.length == 1 && proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "stand-in " + method.getDeclaringClass().getName();
                default: throw new UnsupportedOperationException(method + " is not in the Play services stand-in");
            }
        };
    }
}
