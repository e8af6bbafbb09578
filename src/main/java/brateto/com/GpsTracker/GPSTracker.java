package brateto.com.GpsTracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known fix (GPS first, then network). Latitude and longitude are 0 without a fix.
 */
public class GPSTracker {
    Context mContext;
    LocationManager locationManager;
    public Location location;
    public boolean isGPSEnabled = false;
    public boolean isNetworkEnabled = false;
    public boolean isPassitiveEnabled = false;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    public Location getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        isPassitiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        location = null;
        try {
            if (isGPSEnabled)
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null && isNetworkEnabled)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            // location permission not granted: no fix
        }
        return location;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    // Only last known fixes are read, so no updates are running to stop.
    public void stopUsingGPS() {
    }
}
