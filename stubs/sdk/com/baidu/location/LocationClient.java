/* Stand-in for Baidu's location SDK (not served by any registry): passes on Android's own GPS/network fixes,
 * on the main thread, while started; nothing when there is no fix. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started || manager == null)
            return;
        started = true;
        List<String> available = manager.getAllProviders();
        Location last = null;
        try {
            for (String p : PROVIDERS) {
                if (!available.contains(p))
                    continue;
                if (last == null)
                    last = manager.getLastKnownLocation(p);
                // Updates come every second, and coordinates stay as Android gives them, without
                // Baidu's conversion to its own coordinate system.
                manager.requestLocationUpdates(p, 1000, 0, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // no location permission: no fix
        }
        final Location fix = last;
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(fix);
            }
        });
    }

    public void stop() {
        if (!started)
            return;
        started = false;
        handler.removeCallbacksAndMessages(null);
        manager.removeUpdates(updates);
    }

    private void deliver(Location location) {
        // No fix means no callback here, whereas Baidu's client still calls back, with a failure
        // location type.
        if (location == null || !started)
            return;
        BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
            l.onReceiveLocation(fix);
    }
}
