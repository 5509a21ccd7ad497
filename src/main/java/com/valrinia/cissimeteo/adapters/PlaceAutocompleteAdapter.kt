package com.valrinia.cissimeteo.adapters

import android.app.Activity
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import android.widget.Toast

import com.valrinia.archeidoutils.Conversions
import com.valrinia.archeidoutils.PreferenceHelper
import com.valrinia.cissimeteo.R
import com.valrinia.cissimeteo.models.MyLocation
import com.valrinia.cissimeteo.models.MyLocationList
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.SearchEvent
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.AutocompletePrediction
import com.google.android.gms.location.places.PlaceBuffer
import com.google.android.gms.location.places.Places
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.onesignal.OneSignal

import java.util.concurrent.TimeUnit

/**
 * RecyclerView results adapter backed by Google Places Geo Data API
 */
class PlaceAutocompleteAdapter internal constructor(private var activity: Activity, private val mGoogleApiClient: GoogleApiClient, private val mPlaceFilter: AutocompleteFilter?) : RecyclerView.Adapter<PlaceAutocompleteAdapter.PlaceViewHolder>(), Filterable {

    /**
     * Current results returned by the autocomplete API.
     */
    internal var mResultList: ArrayList<PlaceAutocomplete>? = ArrayList()

    override fun getItemCount(): Int {
        // The list becomes null after a failed query or when the client is disconnected.
        return if (mResultList != null) {
            mResultList!!.size
        } else {
            0
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                // Without a constraint, the empty results give a count of 0.
                val results = FilterResults()
                // Skip the autocomplete query if no constraints are given.
                if (constraint != null) {
                    // Query the autocomplete API for the (constraint) search string.
                    val resultList = getAutocomplete(constraint)
                    if (resultList != null) {
                        // The API successfully returned results.
                        results.values = resultList
                        results.count = resultList.size
                    }
                }
                return results
            }


            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The list is replaced here, on the UI thread, and refreshed even when it is empty
                // or null after a failed query.
                if (constraint != null) {
                    @Suppress("UNCHECKED_CAST")
                    mResultList = results?.values as ArrayList<PlaceAutocomplete>?
                    notifyDataSetChanged()
                }
            }
        }
    }

    private fun getAutocomplete(constraint: CharSequence): ArrayList<PlaceAutocomplete>? {
        if (mGoogleApiClient.isConnected) {
            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            val results = Places.GeoDataApi
                    .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), null, mPlaceFilter)

            // This method should have been called off the main UI thread. Block and wait for at
            // most 60s for a result from the API.
            val autocompletePredictions = results.await(60, TimeUnit.SECONDS)

            // Confirm that the query completed successfully, otherwise return null
            val status = autocompletePredictions.status
            // On failure the buffer is still released before returning null, and the caller then
            // reports no results.
            if (!status.isSuccess) {
                // Toasts must be shown from the UI thread.
                activity.runOnUiThread {
                    Toast.makeText(activity, R.string.error_in_prediction,
                            Toast.LENGTH_SHORT).show()
                }
                autocompletePredictions.release()
                return null
            }

            // Copy the results into our own data structure, because we can't hold onto the buffer.
            // AutocompletePrediction objects encapsulate the API response (place ID and description).

            val iterator = autocompletePredictions.iterator()
            // The buffer count is used as the initial capacity, so the list does not grow while
            // copying.
            val resultList = ArrayList<PlaceAutocomplete>(autocompletePredictions.count)
            var prediction: AutocompletePrediction

            while (iterator.hasNext()) {
                prediction = iterator.next()

                val placeId = prediction.placeId
                // Passing null applies no style span, so plain text is copied.
                val fullDescription = prediction.getFullText(null)
                // The primary text is the city and the secondary text the country.
                val cityName = prediction.getPrimaryText(null)
                val countryName = prediction.getSecondaryText(null)
                resultList.add(PlaceAutocomplete(placeId, fullDescription, cityName, countryName))
            }

            // Release the buffer now that all data has been copied.
            autocompletePredictions.release()

            return resultList
        }
        // A disconnected client is reported to the user and logged, and it yields null like a
        // failed query.
        activity.runOnUiThread {
            Toast.makeText(activity, R.string.google_api_not_conntected, Toast.LENGTH_SHORT).show()
        }
        Log.e(TAG, "Google API client is not connected for autocomplete query.")
        return null
    }

    /**
     * Holder for Places autocomplete data.
     */
    inner class PlaceAutocomplete(var placeId: String?, var fullDescription: CharSequence, var cityName: CharSequence, var countryName: CharSequence) {

        override fun toString(): String {
            return fullDescription.toString()
        }
    }

    fun clear() {
        // The size is read before clearing because the removal notice needs the number of rows
        // removed.
        val removedCount = mResultList?.size
        mResultList?.clear()
        // A null list means there is nothing to remove and nothing is notified.
        if (removedCount != null) {
            notifyItemRangeRemoved(0, removedCount)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_autocomplete_place, parent, false)
        return PlaceViewHolder(view)
    }

    /**
     * Binds a prediction to its row; tapping the row saves the place and closes the activity.
     */
    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {

        // The bound prediction is what a tap looks up and saves, even if the list changes later.
        val prediction = mResultList!![position]
        holder.city.text = prediction.cityName
        holder.country.text = prediction.countryName

        // Holders are reused, so the listener is replaced on every bind to point at the current
        // position.
        holder.mParentLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Callback method to get the Place object and save it.
                val placeResult = object : ResultCallback<PlaceBuffer> {
                    override fun onResult(places: PlaceBuffer) {
                        if (!places.status.isSuccess) {
                            Toast.makeText(activity, R.string.error_in_saving_place,
                                    Toast.LENGTH_SHORT).show()
                        } else {
                            // The lookup is by a single place ID, so only the first entry is read.
                            val place = places.get(0)

                            val latlng = place.latLng
                            val mPrefs = PreferenceHelper.defaultPrefs(activity)
                            val gson = Gson()
                            // With no saved JSON, Gson returns null for null input, so the next
                            // lines start a fresh list.
                            val json = mPrefs.getString("places", null)
                            var savedPositions: MyLocationList? = gson.fromJson(json, MyLocationList::class.java)
                            if(savedPositions == null){
                                savedPositions = MyLocationList()
                            }

                            // A place whose ID is already saved is not stored, tagged or logged
                            // again, but the activity still closes below.
                            val savedPos = savedPositions.locationList.firstOrNull { prediction.placeId == it.placeId }
                            val newLocation: MyLocation
                            if(savedPos == null){
                                // The tag keys below are built only from the rounded coordinates,
                                // so places whose rounded values match share the same tag keys.
                                val latitude = Conversions.round(latlng.latitude.toFloat(), 2)
                                val longitude = Conversions.round(latlng.longitude.toFloat(), 2)
                                val lnTag = "LN_" + latitude + "_" + longitude
                                val lrTag = "LR_" + latitude + "_" + longitude
                                val firebaseAuth = FirebaseAuth.getInstance()
                                // Only signed-in users get the extended location record and the
                                // push tags. Signed-out users get the place stored locally only.
                                if(firebaseAuth.currentUser != null){
                                    newLocation = MyLocation(prediction.placeId, latitude.toFloat(), longitude.toFloat(), prediction.cityName.toString(), prediction.countryName.toString(), 0, 0, false, "", null, null, true)
                                    OneSignal.sendTag(lnTag, "0")
                                    OneSignal.sendTag(lrTag, "0")
                                    OneSignal.sendTag("userId", FirebaseAuth.getInstance().currentUser?.uid)

                                }else{
                                    newLocation = MyLocation(prediction.placeId, latitude.toFloat(), longitude.toFloat(), prediction.cityName.toString(), prediction.countryName.toString(), 0, 0, false)
                                }
                                // The whole list is rewritten under "places" on every new save.
                                savedPositions.locationList.add(newLocation)
                                val placeJson = gson.toJson(savedPositions)
                                PreferenceHelper.set(mPrefs, "places", placeJson)

                                // Analytics are sent only when a new place was added.
                                Answers.getInstance().logSearch(SearchEvent()
                                        .putQuery("mobile analytics")
                                        .putCustomAttribute("search", newLocation.city)
                                        .putCustomAttribute("placeSecondaryText", newLocation.country))

                            }

                            // Reached only after a successful lookup, whether or not the place was
                            // new.
                            activity.finish()
                        }
                        // Release the PlaceBuffer to prevent a memory leak
                        places.release()
                    }
                }
                // The position was captured at bind time, and the list may have been cleared,
                // replaced or nulled by a failed query before the tap, so an index past the end is
                // ignored.
                if ((mResultList?.size ?: 0) <= position){
                    return
                }
                // Retrieve the Place ID of the selected item from the Adapter.
                // Retrieve the Place object from the Places API.
                Places.GeoDataApi
                        .getPlaceById(mGoogleApiClient, prediction.placeId)
                        .setResultCallback(placeResult)
            }
        })
    }

    class PlaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mParentLayout: ConstraintLayout = itemView.findViewById(R.id.predictedRow)
        var city: TextView = itemView.findViewById(R.id.cityTextView)
        var country: TextView = itemView.findViewById(R.id.countyTextView)
    }

    companion object {

        private var TAG = "PlaceAdapter"
    }
}
