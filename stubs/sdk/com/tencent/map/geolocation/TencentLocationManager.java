package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocationManager (not
 * served; a device service). The fix is read, at each update, from the Java system properties
 * location.longitude and location.latitude (decimal degrees, taken as given in the coordinate type
 * set) and location.province, location.city, location.district. Without both coordinates the
 * listener gets error 404 and no location. Updates are delivered on the main looper, the
 * first at once and then every request interval, until removeUpdates.
 */
public class TencentLocationManager {

    public static final int COORDINATE_TYPE_GCJ02 = 1;

    private static final int ERROR_NO_FIX = 404;

    private static TencentLocationManager instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> mUpdates = new HashMap<>();

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    /**
     * Ignored in this stub, so coordinates are passed on exactly as read, whereas the Tencent SDK
     * returns its fixes in the coordinate type set here.
     */
    public void setCoordinateType(int coordinateType) {
    }

    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        Runnable update = new Runnable() {
            @Override
            public void run() {
                // The next update is queued first, so a listener that calls removeUpdates stops it.
                mHandler.postDelayed(this, request.interval);
                String longitude = System.getProperty("location.longitude");
                String latitude = System.getProperty("location.latitude");
                if (longitude == null || latitude == null) {
                    listener.onLocationChanged(null, ERROR_NO_FIX, "no location fix set");
                } else {
                    listener.onLocationChanged(new Fix(Double.parseDouble(longitude), Double.parseDouble(latitude),
                            System.getProperty("location.province"), System.getProperty("location.city"),
                            System.getProperty("location.district")), 0, "OK");
                }
            }
        };
        mUpdates.put(listener, update);
        mHandler.post(update);
        // Always 0 in this stub, whereas the Tencent SDK returns a non-zero code when it cannot
        // register the request.
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable update = mUpdates.remove(listener);
        if (update != null) {
            mHandler.removeCallbacks(update);
        }
    }

    private static class Fix implements TencentLocation {
        private final double mLongitude;
        private final double mLatitude;
        private final String mProvince;
        private final String mCity;
        private final String mDistrict;

        Fix(double longitude, double latitude, String province, String city, String district) {
            mLongitude = longitude;
            mLatitude = latitude;
            mProvince = province;
            mCity = city;
            mDistrict = district;
        }

        @Override
        public double getLongitude() {
            return mLongitude;
        }

        @Override
        public double getLatitude() {
            return mLatitude;
        }

        @Override
        public String getProvince() {
            return mProvince;
        }

        @Override
        public String getCity() {
            return mCity;
        }

        @Override
        public String getDistrict() {
            return mDistrict;
        }
    }
}
