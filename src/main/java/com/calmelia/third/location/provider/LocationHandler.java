/*
 * Wraps the platform LocationManager in a singleton. init stores the application context and
 * options, and startLocation picks a provider and requests fixes. Each fix becomes a
 * LocationResultModel on a background thread and is posted as a sticky event. The last known fix
 * is published at once, and repeated updates follow when a scan interval is set; a single update
 * is requested only when there is neither an interval nor a last fix. A missing provider or a
 * rejected request posts a failure event instead, and stopLocation removes the shared listener.
 */
package com.calmelia.third.location.provider;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.calmelia.third.location.common.api.ILocationApi;
import com.calmelia.third.location.common.event.LocationResultEvent;
import com.calmelia.third.location.common.model.LocationOptionModel;
import com.calmelia.third.location.common.model.LocationResultModel;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 定位：用系统的LocationManager取得位置，Geocoder转成地址，以粘性LocationResultEvent发布。
 * scanInterval为0时只定位一次。
 */
public class LocationHandler implements ILocationApi {

    /**
     * Created eagerly, and the constructor is private, so all callers share this one instance.
     */
    private static LocationHandler mInstance = new LocationHandler();

    /**
     * The defaults apply until init supplies options.
     */
    private LocationOptionModel mOptions = new LocationOptionModel();
    private Context mAppContext;

    /**
     * One listener serves both repeated and single updates, so stopLocation can cancel either.
     */
    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            publish(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static LocationHandler getInstance() {
        return mInstance;
    }

    private LocationHandler() {
    }

    @Override
    public void init(Context context, LocationOptionModel options) {
        // init must run before startLocation or stopLocation, because both read the context stored
        // here.
        mAppContext = context.getApplicationContext();
        mOptions = options != null ? options : new LocationOptionModel();
    }

    @Override
    public void startLocation(Context context) {
        LocationManager lm = getLocationManager();
        String provider = null;
        // GPS is used only when the options allow it and it is enabled; otherwise the network
        // provider is used if it is enabled.
        if (mOptions.isOpenGps() && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        try {
            if (provider == null) {
                // A missing provider is thrown as a SecurityException so that it lands in the same
                // failure branch as a missing permission.
                throw new SecurityException("no location provider enabled");
            }
            Location last = lm.getLastKnownLocation(provider);
            if (mOptions.getScanInterval() > 0) {
                // Updates arrive every scanInterval ms with no minimum distance, delivered on the
                // main looper.
                lm.requestLocationUpdates(provider, mOptions.getScanInterval(), 0, mListener, Looper.getMainLooper());
            } else if (last == null) {
                // With interval 0, a single update is requested only when there is no last fix;
                // when a last fix exists, it is the only result.
                lm.requestSingleUpdate(provider, mListener, Looper.getMainLooper());
            }
            if (last != null) {
                // The cached fix is published after the request, so the caller gets a result at
                // once, before any new fix arrives.
                publish(last);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // Any failure posts a sticky event with success false and no result.
            EventBus.getDefault().postSticky(new LocationResultEvent(false, null));
        }
    }

    @Override
    public void stopLocation(Context context) {
        // Publish threads that have already started still post their results.
        getLocationManager().removeUpdates(mListener);
    }

    private LocationManager getLocationManager() {
        return (LocationManager) mAppContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The address lookup may wait on the network, so it runs off the main thread.
     */
    private void publish(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                // The lookup is skipped when addresses are not wanted or no geocoder backend
                // exists, and at most one match is asked for.
                if (mOptions.isNeedAddress() && Geocoder.isPresent()) {
                    try {
                        List<Address> list = new Geocoder(mAppContext, Locale.CHINA)
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        address = list != null && !list.isEmpty() ? list.get(0) : null;
                    } catch (IOException e) {
                        // A failed lookup still publishes the coordinates, with the address parts
                        // left null.
                        e.printStackTrace();
                    }
                }
                LocationResultModel result = new LocationResultModel(location.getLatitude(), location.getLongitude(),
                        location.getAccuracy(),
                        address != null ? address.getAdminArea() : null,
                        address != null ? (address.getLocality() != null ? address.getLocality() : address.getSubAdminArea()) : null,
                        address != null ? address.getSubLocality() : null,
                        address != null ? address.getThoroughfare() : null,
                        address != null ? address.getAddressLine(0) : null);
                // The event is sticky, so a subscriber that registers later still receives the
                // latest result.
                EventBus.getDefault().postSticky(new LocationResultEvent(true, result));
            }
        }, "location").start();
    }
}
