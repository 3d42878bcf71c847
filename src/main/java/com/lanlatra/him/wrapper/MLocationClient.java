/*
 * Wraps the Tencent location SDK for one-shot position fixes, and gives static helpers that
 * measure and format distances between points. The constructor builds a listener that passes the
 * first fix to the caller's OnLocationListener and then unregisters itself.
 * initTencentLocationManager must run before requestLocationOneTime, because the manager field
 * stays null until then. The distance helpers go through TencentLocationUtils, and formatDistance
 * turns metres into localized text.
 */
package com.lanlatra.him.wrapper;

import android.content.Context;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentLocationUtils;

import java.text.DecimalFormat;

public class MLocationClient {
    private TencentLocationManager tencentLocationManager;
    private Context mContext;

    public void initTencentLocationManager(){
        tencentLocationManager = TencentLocationManager.getInstance(mContext);
        tencentLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);// GCJ-02 国测局加密坐标
    }
    public MLocationClient(Context context){
        this.mContext = context;


        // The request set up below is periodic, so this listener removes itself after its first
        // callback. That way each request delivers one result.
        oneTimeLocationListener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                // The callback is read from the field when the fix arrives, not when the request
                // was made.
                if (onLocationListener!=null){
                    onLocationListener.onLocationComplete(tencentLocation, error, reason);
                }
                // Here `this` is the same object as oneTimeLocationListener, so this call cancels
                // the registration made in requestLocationOneTime.
                tencentLocationManager.removeUpdates(this);
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {

            }
        };
    }

    public void requestLocationOneTime(OnLocationListener onLocationListener){
        // Only one callback is kept. A second call before the first fix replaces it, and the
        // earlier caller then gets nothing.
        this.onLocationListener = onLocationListener;
        TencentLocationRequest tencentLocationRequest =TencentLocationRequest.create();
        tencentLocationRequest.setInterval(3600000L);//1小时
        // This throws if initTencentLocationManager has not run, since tencentLocationManager is
        // still null.
        tencentLocationManager.requestLocationUpdates(tencentLocationRequest,oneTimeLocationListener);
    }

    private OnLocationListener onLocationListener;
    private TencentLocationListener oneTimeLocationListener;

    public interface OnLocationListener {
        void onLocationComplete(TencentLocation tencentLocation, int error, String reason);
    }



    /**
     * Longitude comes before latitude in each pair. Passing them in (lat, lon) order swaps the
     * axes and gives a wrong distance.
     */
    public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        SimpleTencentLocation simpleTencentLocation1 = new SimpleTencentLocation(longitude1, latitude1);//使用TencentLocationUtils.
        SimpleTencentLocation simpleTencentLocation2 = new SimpleTencentLocation(longitude2, latitude2);
        return TencentLocationUtils.distanceBetween(simpleTencentLocation1, simpleTencentLocation2);
    }

    public static double getDistance(TencentLocation tencentLocation1, TencentLocation tencentLocation2) {
        return TencentLocationUtils.distanceBetween(tencentLocation1, tencentLocation2);
    }

    /**
     * Distances up to 1000 inclusive are shown as whole metres, so 850 becomes "850" in
     * distance_m. Distances up to 5000 are shown in kilometres with two decimals, so 2500 becomes
     * "2.50" in distance_km. Anything larger gets the fixed out_5km string.
     */
    public static String formatDistance(double distance) {
        DecimalFormat formatM = new DecimalFormat("0");
        DecimalFormat formatKm = new DecimalFormat("0.00");
        String distanceText = "";

        if (distance <= 1000) {
            distanceText = String.format(BaseApplication.AppContext.getString(R.string.distance_m), formatM.format(distance));
        } else if (distance <= 5000) {
            distanceText = String.format(BaseApplication.AppContext.getString(R.string.distance_km), formatKm.format(distance / 1000));
        } else {
            distanceText = BaseApplication.AppContext.getString(R.string.out_5km);
        }
        return distanceText;
    }

    /**
     * A bare point for TencentLocationUtils.distanceBetween; it has no place names.
     */
    public static class SimpleTencentLocation implements TencentLocation {
        /**
         * These values are stored exactly as given, with no range check.
         */
        private double longitude;
        private double latitude;

        public SimpleTencentLocation(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        /**
         * All three place-name getters return null, so code using these points must not rely on
         * place names.
         */
        @Override
        public String getProvince() {
            return null;
        }

        @Override
        public String getCity() {
            return null;
        }

        @Override
        public String getDistrict() {
            return null;
        }
    }
}
