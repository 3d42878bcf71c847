package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocationListener
 * (not served). error is 0 for a fix, non-zero otherwise.
 */
public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
