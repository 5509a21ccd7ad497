// Stand-in for Google Play services' Places API and Google's Places server, neither of which can
// be had here. It answers from a small list of real places: autocomplete matches the start of
// their names, getPlaceById gives their coordinates; a client that is not connected or an unknown
// id gets a failed status.
package com.google.android.gms.location.places

import android.text.style.CharacterStyle
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng

object Places {
    @JvmField val GEO_DATA_API = Any()
    @JvmField val GeoDataApi = GeoDataApi()
}

class GeoDataApi internal constructor() {

    private class Known(val id: String, val name: String, val country: String, val lat: Double, val lon: Double, val isCity: Boolean = true)

    private val known = listOf(
            Known("milan-it", "Milan", "Italy", 45.4642, 9.1900),
            Known("rome-it", "Rome", "Italy", 41.9028, 12.4964),
            Known("turin-it", "Turin", "Italy", 45.0703, 7.6869),
            Known("naples-it", "Naples", "Italy", 40.8518, 14.2681),
            Known("paris-fr", "Paris", "France", 48.8566, 2.3522),
            Known("london-gb", "London", "United Kingdom", 51.5072, -0.1276),
            Known("madrid-es", "Madrid", "Spain", 40.4168, -3.7038),
            Known("berlin-de", "Berlin", "Germany", 52.5200, 13.4050),
            Known("lombardy-it", "Lombardy", "Italy", 45.4791, 9.8452, isCity = false),
            Known("romania", "Romania", "Europe", 45.9432, 24.9668, isCity = false))

    /**
     * The real call queries Google's server and biases its results by bounds; this stub ignores
     * bounds and matches only the start of names in its fixed list.
     */
    fun getAutocompletePredictions(client: GoogleApiClient, query: String, bounds: Any?, filter: AutocompleteFilter?): PendingResult<AutocompletePredictionBuffer> =
            PendingResult {
                if (!client.isConnected) AutocompletePredictionBuffer(Status(false), emptyList())
                else AutocompletePredictionBuffer(Status(true), known
                        .filter { it.name.startsWith(query.trim(), ignoreCase = true) }
                        .filter { it.isCity || filter?.typeFilter != AutocompleteFilter.TYPE_FILTER_CITIES }
                        .map { AutocompletePrediction(it.id, it.name, it.country) })
            }

    fun getPlaceById(client: GoogleApiClient, placeId: String?): PendingResult<PlaceBuffer> =
            PendingResult {
                val place = known.firstOrNull { it.id == placeId }
                if (!client.isConnected || place == null) PlaceBuffer(Status(false), emptyList())
                else PlaceBuffer(Status(true), listOf(Place(LatLng(place.lat, place.lon))))
            }
}

class AutocompleteFilter private constructor(val typeFilter: Int) {

    class Builder {
        private var typeFilter = 0

        fun setTypeFilter(typeFilter: Int): Builder = apply { this.typeFilter = typeFilter }

        fun build() = AutocompleteFilter(typeFilter)
    }

    companion object {
        const val TYPE_FILTER_CITIES = 5
    }
}

class AutocompletePrediction(val placeId: String?, private val primaryText: String, private val secondaryText: String) {

    /**
     * The style argument is ignored here, whereas the real prediction applies it to the parts of
     * the text that match the query.
     */
    fun getFullText(style: CharacterStyle?): CharSequence = "$primaryText, $secondaryText"

    fun getPrimaryText(style: CharacterStyle?): CharSequence = primaryText

    fun getSecondaryText(style: CharacterStyle?): CharSequence = secondaryText
}

class AutocompletePredictionBuffer(override val status: Status, private val predictions: List<AutocompletePrediction>)
    : Result, Iterable<AutocompletePrediction> {

    val count: Int get() = predictions.size

    override fun iterator() = predictions.iterator()

    /**
     * Does nothing here, whereas the real buffer's release frees the data it holds.
     */
    fun release() {}
}

class PlaceBuffer(override val status: Status, private val places: List<Place>) : Result {

    operator fun get(index: Int): Place = places[index]

    fun release() {}
}

class Place(val latLng: LatLng)
