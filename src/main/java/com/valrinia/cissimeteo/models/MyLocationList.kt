package com.valrinia.cissimeteo.models

/**
 * The saved places, stored as JSON under the "places" preference.
 */
class MyLocationList(val locationList: ArrayList<MyLocation> = ArrayList())
