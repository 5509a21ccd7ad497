// Stand-in for Google Play services' LatLng: a latitude and a longitude in degrees.
package com.google.android.gms.maps.model

class LatLng(val latitude: Double, val longitude: Double)
