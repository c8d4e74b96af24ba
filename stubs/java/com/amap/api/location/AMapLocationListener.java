/*
 * Stand-in for AMap's location SDK (it needs AMap's servers, a key and a device): the listener that
 * receives a fix.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
