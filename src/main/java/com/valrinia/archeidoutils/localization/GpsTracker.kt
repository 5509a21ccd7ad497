/*
 * Reads the newest last known fix from the GPS and network providers, and asks for the fine
 * location permission first when it is missing. getLocation registers this object for updates on
 * each enabled provider, so a caller must later call stopUsingGPS to remove those registrations.
 */
package com.valrinia.archeidoutils.localization

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Takes a fix from the enabled location providers. Without the location permission it asks for
 * it and gives no fix.
 */
class GpsTracker(private val activity: Activity) : LocationListener {

    private val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Returns null when the permission is missing or when no enabled provider has a last known
     * fix. The permission answer arrives later, so the caller has to call again.
     */
    fun getLocation(): Location? {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
            return null
        }
        var best: Location? = null
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (!locationManager.isProviderEnabled(provider)) continue
            locationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_METERS, this)
            val last = locationManager.getLastKnownLocation(provider)
            // Keeps the most recent fix: a GPS fix at time 1000 and a network fix at 2000 give the
            // network one. On equal times the GPS fix, checked first, stays.
            if (last != null && (best == null || last.time > best.time)) best = last
        }
        return best
    }

    fun stopUsingGPS() {
        locationManager.removeUpdates(this)
    }

    /**
     * Fixes delivered here are not stored, so getLocation's answer comes only from
     * getLastKnownLocation.
     */
    override fun onLocationChanged(location: Location) {}

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    companion object {
        private const val MIN_TIME_MILLIS = 60_000L
        private const val MIN_DISTANCE_METERS = 10f
    }
}
