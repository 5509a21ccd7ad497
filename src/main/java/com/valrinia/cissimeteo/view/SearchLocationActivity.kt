/*
 * Lets the user type a place name and shows Google Places autocomplete suggestions, limited to
 * cities, in a list. onCreate builds a GoogleApiClient with the Places geo-data API and hands it,
 * with the city filter, to PlaceAutocompleteAdapter. A TextWatcher then drives the adapter's
 * filter on each edit. The client is connected in onStart and disconnected in onStop, so queries
 * only run while the screen is started and the client reports connected. The connection callbacks
 * are empty, so the state is checked with isConnected on each keystroke instead.
 */
package com.valrinia.cissimeteo.view

import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.valrinia.archeidoutils.NetworkUtils
import com.valrinia.cissimeteo.R
import com.valrinia.cissimeteo.adapters.PlaceAutocompleteAdapter
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.Places

class SearchLocationActivity : GeneralActivity(), GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    lateinit var context: Context

    lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * Nullable, but it is set in onCreate before the text watcher is attached, and the later !!
     * uses depend on that order.
     */
    var placeAutocompleteAdapter: PlaceAutocompleteAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_location)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        context = this

        // Built here but not connected until onStart.
        mGoogleApiClient = GoogleApiClient.Builder(context).addApi(Places.GEO_DATA_API).build()

        val recyclerView = findViewById<RecyclerView>(R.id.searchPlacesRecyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        // TYPE_FILTER_CITIES restricts predictions to cities.
        val autocompleteFilter = AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build()
        placeAutocompleteAdapter = PlaceAutocompleteAdapter(this, mGoogleApiClient, autocompleteFilter)
        recyclerView.setAdapter(placeAutocompleteAdapter)

        findViewById<EditText>(R.id.searchEditTextView).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The network is checked first. Without it, an indefinite snackbar appears and the
                // text is not queried.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    val snackbar = Snackbar
                            .make(findViewById<LinearLayout>(R.id.searchCoordinatorLayout), com.valrinia.cissimeteo.R.string.no_internet_connection, Snackbar.LENGTH_INDEFINITE)
                            .setAction(resources.getString(R.string.retry), object : View.OnClickListener {
                                override fun onClick(view: View) {
                                }
                            })
                    snackbar.show()
                    return
                }

                if (mGoogleApiClient.isConnected()) {
                    // Old suggestions are cleared on every edit, even when the new text is too
                    // short to query.
                    placeAutocompleteAdapter!!.clear()
                    // Only text longer than two characters is queried, so "Ro" just clears the
                    // list while "Rom" starts filtering.
                    if (s.toString().length > 2) {
                        placeAutocompleteAdapter!!.filter.filter(s.toString())
                    }
                } else if (!mGoogleApiClient.isConnected()) {
                    // Reached while the client is not connected, for example while the
                    // asynchronous connect from onStart is still in progress.
                    val snackbar = Snackbar
                            .make(findViewById<LinearLayout>(R.id.searchCoordinatorLayout), com.valrinia.cissimeteo.R.string.no_google_connection, Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }

            // Only onTextChanged does any work, so the other two watcher methods stay empty.
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    override fun onStart() {
        // Opened on each start and paired with the disconnect in onStop, so the client is released
        // while the screen is not visible.
        mGoogleApiClient.connect()
        super.onStart()
    }

    override fun onStop() {
        mGoogleApiClient.disconnect()
        super.onStop()
    }

    /**
     * Left empty because the watcher checks the connection state directly instead of tracking it
     * through these callbacks.
     */
    override fun onConnected(connectionHint: Bundle?) {
    }

    override fun onConnectionFailed(result: ConnectionResult) {
    }

    override fun onConnectionSuspended(cause: Int) {
    }
}
