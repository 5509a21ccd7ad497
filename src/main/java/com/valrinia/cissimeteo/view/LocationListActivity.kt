/*
 * Shows the saved places in a list and lets the user pick one, swipe one away, use the current GPS
 * position, or open the search screen to add a place. onCreate wires the views and listeners once.
 * onStart reloads the "places" JSON every time the screen becomes visible, so places added on the
 * search screen appear on return, and it attaches a fresh adapter. A row tap and the
 * current-location button end the same way: the chosen MyLocation is serialized with gson, passed
 * to PreferenceHelper under "current_place", and the activity finishes.
 */
package com.valrinia.cissimeteo.view

import android.content.Context
import android.location.Geocoder
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.valrinia.archeidoutils.Conversions
import com.valrinia.archeidoutils.PreferenceHelper
import com.valrinia.archeidoutils.localization.GpsTracker
import com.valrinia.archeidoutils.ui.RecyclerViewEmptySupport
import com.valrinia.archeidoutils.ui.SwipeToDeleteCallback
import com.valrinia.cissimeteo.R
import com.valrinia.cissimeteo.adapters.LocationListAdapter
import com.valrinia.cissimeteo.models.MyLocation
import com.valrinia.cissimeteo.models.MyLocationList

import java.io.IOException
import java.util.Locale

import org.jetbrains.anko.startActivity

class LocationListActivity : GeneralActivity() {

    lateinit var context: Context

    lateinit var locationListAdapter: LocationListAdapter
    /**
     * Replaced in every onStart from the "places" preference, or with an empty MyLocationList when
     * nothing is stored.
     */
    lateinit var myLocationList: MyLocationList

    /**
     * Gets an empty-state text view in onCreate, so an empty list still shows something.
     */
    lateinit var locationsRecyclerView: RecyclerViewEmptySupport

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_location_list)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        context = this

        locationsRecyclerView = findViewById(R.id.locationsRecyclerView)
        locationsRecyclerView.layoutManager = LinearLayoutManager(context)
        locationsRecyclerView.setEmptyView(findViewById(R.id.locationEmptyListTextView))

        // Swipe to delete
        val swipeHandler = object : SwipeToDeleteCallback(context) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Reads the adapter currently attached, which onStart replaces each time the
                // screen starts, rather than relying on an earlier instance.
                val adapter = locationsRecyclerView.adapter as LocationListAdapter
                // adapterPosition is the row's position at the moment of the swipe, and removeAt
                // does the actual removal using the context.
                adapter.removeAt(viewHolder.adapterPosition, context)
            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(locationsRecyclerView)

        // Add current location button
        findViewById<ConstraintLayout>(R.id.userLocationRow).setOnClickListener {
            val gpsTracker = GpsTracker(this@LocationListActivity)
            // getLocation may return null, and then only a toast is shown and nothing is saved.
            val currentLocation = gpsTracker.getLocation()

            // Both names start empty, so a geocoder error or an empty result still saves a
            // location, just without names.
            var countryName: String = ""
            var localityName: String = ""
            if (currentLocation != null) {
                val geocoder = Geocoder(this@LocationListActivity.applicationContext, Locale.getDefault())
                try {
                    // Asks for at most one address. An IOException is printed and leaves both
                    // names empty.
                    val addresses = geocoder.getFromLocation(currentLocation.latitude, currentLocation.longitude, 1)
                    if (addresses != null && addresses.size > 0) {
                        // A null country name becomes an empty string.
                        countryName = addresses[0].countryName ?: ""
                        try {
                            localityName = addresses[0].locality ?: ""
                            Log.d("TEST", countryName + " " + localityName)
                        } catch (w: IOException) {
                            w.printStackTrace()
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                // Coordinates are narrowed to Float before Conversions.round(…, 2), and the result
                // is turned back to Float because MyLocation takes Float coordinates here.
                val roundedLat = Conversions.round(currentLocation.latitude.toFloat(), 2).toFloat()
                val roundedLon = Conversions.round(currentLocation.longitude.toFloat(), 2).toFloat()

                // The empty first string, the two zeros and true are fixed for every GPS-derived
                // place.
                val myLocation = MyLocation("", roundedLat, roundedLon, localityName, countryName, 0, 0, true)
                PreferenceHelper.set(this.prefs, "current_place", this.gson.toJson(myLocation))
                // Finishing right after saving returns to the previous screen.
                this.finish()

            } else {
                Toast.makeText(this@LocationListActivity, R.string.no_gps_found, Toast.LENGTH_SHORT).show()
            }

            // Runs on both branches, so GPS use stops whether or not a position was found.
            gpsTracker.stopUsingGPS()

        }

    }

    override fun onStart() {
        super.onStart()

        // Gson returns null for a null string, so a missing "places" key falls through to an empty
        // list.
        myLocationList = gson.fromJson(prefs.getString("places", null), MyLocationList::class.java)
                ?: MyLocationList()

        // The callback gets the tapped location and saves it the same way as the GPS path.
        locationListAdapter = LocationListAdapter(myLocationList.locationList, {
            PreferenceHelper.set(this.prefs, "current_place", this.gson.toJson(it))
            finish()
        })

        locationsRecyclerView.adapter = locationListAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.location_list_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.addPlaceMenuItem -> {
                // No result is awaited, because onStart reloads the list when this screen comes
                // back.
                startActivity<SearchLocationActivity>()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
