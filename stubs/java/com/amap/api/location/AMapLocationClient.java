/*
 * Stand-in for AMap's location SDK (it needs AMap's servers, a key and a device). Each
 * startLocation() hands on to Android: the newest last known fix of the GPS and network providers
 * from LocationManager, and its city and address from Geocoder, delivered once on the main thread.
 * No fix gives a non-zero error code. onDestroy() drops the listener, so a fix still on its way is
 * not delivered.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context mContext;
    private final Geocoder mGeocoder;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
        mGeocoder = new Geocoder(mContext, Locale.getDefault());
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /**
     * Lets the page's own geolocation run in the WebView.
     */
    public void startAssistantLocation(WebView webView) {
        webView.getSettings().setGeolocationEnabled(true);
    }

    public void startLocation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation location = locate();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onLocationChanged(location);
                        }
                    }
                });
            }
        }).start();
    }

    public void onDestroy() {
        mListener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for this provider, or no such provider
            }
        }
        if (best == null) {
            return new AMapLocation(new Location(""), AMapLocation.ERROR_CODE_FAILURE_LOCATION, "", "");
        }
        String city = "";
        String address = "";
        if (mOption.needAddress) {
            try {
                List<Address> addresses = mGeocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address found = addresses.get(0);
                    city = found.getLocality() == null ? "" : found.getLocality();
                    address = found.getAddressLine(0) == null ? "" : found.getAddressLine(0);
                }
            } catch (Exception e) {
                // the fix stays good without an address
            }
        }
        return new AMapLocation(best, 0, city, address);
    }
}
