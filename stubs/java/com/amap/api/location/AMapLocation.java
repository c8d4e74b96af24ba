/*
 * Stand-in for AMap's location SDK (it needs AMap's servers, a key and a device): a fix with its
 * city and address; a non-zero error code means there was no fix.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** No last known position from any provider. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;
    private final int mErrorCode;
    private final String mCity;
    private final String mAddress;

    AMapLocation(Location location, int errorCode, String city, String address) {
        super(location);
        mErrorCode = errorCode;
        mCity = city;
        mAddress = address;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getCity() {
        return mCity;
    }

    public String getAddress() {
        return mAddress;
    }
}
