// Stand-in for the Baidu location SDK's LocationClient: each start() posts one fix to the main
// looper for every registered listener. The fix comes from the system properties carspaces.lat,
// carspaces.lng and carspaces.addr (defaults: a point in central Chengdu).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    static final double DEFAULT_LAT = 30.6600;
    static final double DEFAULT_LNG = 104.0640;
    static final String DEFAULT_ADDR = "四川省成都市青羊区人民南路一段";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /** The context is not needed: the fix comes from system properties. */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Posts one fix per start whatever the scan span; the Baidu client repeats fixes at scanSpan
     * intervals when the span is set to 1000 ms or more.
     */
    public void start() {
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                BDLocation location = currentLocation();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation currentLocation() {
        double lat = readDouble("carspaces.lat", DEFAULT_LAT);
        double lng = readDouble("carspaces.lng", DEFAULT_LNG);
        String addr = option.isNeedAddress() ? System.getProperty("carspaces.addr", DEFAULT_ADDR) : null;
        // The radius is fixed by the GPS flag, whereas the Baidu client reports the accuracy it
        // measured.
        return new BDLocation(lat, lng, option.isOpenGps() ? 10f : 40f, addr);
    }

    private static double readDouble(String key, double def) {
        String value = System.getProperty(key);
        if (value == null || value.trim().isEmpty()) return def;
        return Double.parseDouble(value.trim());
    }
}
