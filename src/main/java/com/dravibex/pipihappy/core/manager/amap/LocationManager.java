/*
 * Finds the device's city once. It first takes any enabled provider's last known fix; otherwise it
 * asks the best enabled provider for one new fix. In both cases it turns the coordinates into a
 * locality through Geocoder. The city name handed to the listener is never null, with "" when no
 * provider or no city is found.
 */
package com.dravibex.pipihappy.core.manager.amap;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * 定位：取一次位置，再用Geocoder得到城市名
 */
public class LocationManager {

    /**
     * Created eagerly and holds no state, so every caller shares this one instance.
     */
    private static final LocationManager INSTANCE = new LocationManager();

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    /**
     * 开始定位，结果回调城市名，取不到时为""。需要已获得定位权限。
     */
    public void startLocation(Activity activity, final OnLocationResultListener listener) {
        // Only the application context is kept, including inside the listener below, so the
        // Activity itself is not held while waiting for a fix.
        final Context context = activity.getApplicationContext();
        android.location.LocationManager locationManager =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A last known fix from any enabled provider is enough.
        for (String provider : locationManager.getProviders(true)) {
            // Providers are tried in the order getProviders returns them, and the first non-null
            // fix wins; in that case the listener runs at once on the calling thread.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                listener.onLocationResult(getCityName(context, location));
                return;
            }
        }
        // An empty Criteria sets no requirements, and true limits the choice to enabled providers;
        // null means none is enabled, so "" is reported without waiting.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            listener.onLocationResult("");
            return;
        }
        // Asks for exactly one fix; with the main looper the callback, and so the listener, runs
        // on the main thread.
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationResult(getCityName(context, location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    /**
     * 位置转城市名（locality），失败时为""
     */
    private String getCityName(Context context, Location location) {
        try {
            // Only the first match is requested and used; e.g. a fix whose first address has no
            // locality yields "".
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            // A geocoder I/O failure is logged and falls through to the empty result, so the
            // exception never reaches callers.
            e.printStackTrace();
        }
        return "";
    }

    public interface OnLocationResultListener {
        void onLocationResult(String cityName);
    }
}
