/*
 * Stand-in for AMap's location SDK (it needs AMap's servers, a key and a device): the options that
 * the app sets.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean needAddress = true;

    public enum AMapLocationMode {
        /** GPS and network providers. */
        Hight_Accuracy
    }

    /** The stand-in always asks both providers. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /** The stand-in always gives one fix for each startLocation. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }
}
