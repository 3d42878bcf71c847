package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocation (not
 * served): a location fix with the getters the app reads.
 */
public interface TencentLocation {

    double getLongitude();

    double getLatitude();

    String getProvince();

    String getCity();

    String getDistrict();
}
