package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocationRequest
 * (not served): how often TencentLocationManager repeats a fix.
 */
public class TencentLocationRequest {

    long interval = 10000L;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
