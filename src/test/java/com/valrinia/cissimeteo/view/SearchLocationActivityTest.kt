/*
 * Exercises the city search screen against a fixed list of known places. Typing shows suggestions,
 * and picking one saves it and closes the screen; failures and missing connections show messages
 * instead. Suggestions come from the adapter's filter off the main thread, so each step that types
 * waits with idleUntil before reading rows.
 */
package com.valrinia.cissimeteo.view

import android.support.v7.widget.RecyclerView
import android.widget.EditText
import com.crashlytics.android.answers.Answers
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.onesignal.OneSignal
import com.valrinia.cissimeteo.*
import com.valrinia.cissimeteo.adapters.PlaceAutocompleteAdapter
import com.valrinia.cissimeteo.models.MyLocation
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchLocationActivityTest {

    @Before
    fun setUp() = resetStandIns()

    private fun start(): SearchLocationActivity = Robolectric.buildActivity(SearchLocationActivity::class.java).setup().get()

    private val SearchLocationActivity.list get() = findViewById<RecyclerView>(R.id.searchPlacesRecyclerView)

    private fun SearchLocationActivity.type(text: String) = findViewById<EditText>(R.id.searchEditTextView).setText(text)

    /** Types [text] and waits for the suggestions; gives the texts of each row. */
    private fun SearchLocationActivity.suggest(text: String): List<List<String>> {
        type(text)
        // Returns only once a row is laid out, so a query expected to give no rows would time out
        // here.
        idleUntil { list.childCount > 0 }
        return (0 until list.childCount).map { textsOf(list.getChildAt(it), R.id.cityTextView, R.id.countyTextView) }
    }

    private fun SearchLocationActivity.pickFirst() {
        list.getChildAt(0).findViewById<android.view.View>(R.id.predictedRow).performClick()
    }

    @Test
    fun signedInPickOfASuggestedCitySavesItWithAlertsAndTagsOnce() {
        FirebaseAuth.getInstance().currentUser = FirebaseUser("user-1", false)
        val activity = start()
        // Only Milan starts with Mil. Its coordinates 45.4642 and 9.1900 are saved rounded to
        // 45.46 and 9.19, and because the user is signed in, alerts are turned on.
        assertEquals(listOf(listOf("Milan", "Italy")), activity.suggest("Mil"))
        activity.pickFirst()
        assertTrue(activity.isFinishing)
        assertEquals(listOf(MyLocation("milan-it", 45.46f, 9.19f, "Milan", "Italy", 0, 0, false, "", null, null, true)), savedPlaces())
        assertEquals(mapOf("LN_45.46_9.19" to "0", "LR_45.46_9.19" to "0", "userId" to "user-1"), OneSignal.tags)
        assertEquals("Milan", Answers.getInstance().searchEvents.single().customAttributes["search"])

        // Tags are cleared so that the second pick, of a place already saved, can be seen to send
        // none. That pick also adds no duplicate place and logs no second search event.
        OneSignal.tags.clear()
        val again = start()
        again.suggest("Milan")
        again.pickFirst()
        assertTrue(again.isFinishing)
        assertEquals(1, savedPlaces().size)
        assertTrue(OneSignal.tags.isEmpty())
        assertEquals(1, Answers.getInstance().searchEvents.size)
    }

    @Test
    fun signedOutPickSavesThePlacePlainWithoutTags() {
        val activity = start()
        // Names are matched by their start without regard to case; -0.1276 rounds half-up, away
        // from zero, to -0.13.
        assertEquals(listOf(listOf("London", "United Kingdom")), activity.suggest("lon"))
        activity.pickFirst()
        assertEquals(listOf(MyLocation("london-gb", 51.51f, -0.13f, "London", "United Kingdom", 0, 0, false)), savedPlaces())
        assertTrue(OneSignal.tags.isEmpty())
    }

    @Test
    fun shortTextOfflineAndDisconnectedSendNoQuery() {
        val activity = start()
        // Romania also starts with Rom but is not a city, so its absence shows that the screen
        // asks for cities only.
        assertEquals("cities only", listOf(listOf("Rome", "Italy")), activity.suggest("Rom"))
        // With two letters the rows shown are cleared.
        activity.type("Ro")
        idleUntil { activity.list.childCount == 0 }

        activity.mGoogleApiClient.disconnect()
        activity.type("Rome")
        idleUntil { shows(activity.window.decorView, activity.getString(R.string.no_google_connection)) }

        // The client is still disconnected here, yet the offline message is the one expected.
        goOffline()
        activity.type("Mila")
        idleUntil { shows(activity.window.decorView, activity.getString(R.string.no_internet_connection)) }
        assertEquals(0, activity.list.childCount)
    }

    @Test
    fun failedLookupOrQueryIsReported() {
        val activity = start()
        activity.suggest("Par")
        // Disconnecting after the suggestions arrive makes the place lookup fail, so the screen
        // warns and stays open.
        activity.mGoogleApiClient.disconnect()
        activity.pickFirst()
        assertEquals(activity.getString(R.string.error_in_saving_place), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // A failed query removes the rows still shown, and a tap on one of them is ignored.
        val row = activity.list.getChildAt(0)
        // A query made while disconnected fails; row keeps a view that the list has already
        // dropped.
        activity.placeAutocompleteAdapter!!.filter.filter("Pari")
        idleUntil { activity.list.childCount == 0 }
        row.findViewById<android.view.View>(R.id.predictedRow).performClick()
        assertFalse(activity.isFinishing)

        // A connection that drops while the query runs.
        val dropping = object : GoogleApiClient() {
            var checks = 0
            // The first call answers true (checks is 0) and every later call false, so a check
            // made before the query passes and the query's own check fails.
            override fun isConnected() = checks++ == 0
        }
        val adapter = PlaceAutocompleteAdapter(activity, dropping, null)
        adapter.filter.filter("Par")
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.error_in_prediction) }
        assertEquals(0, adapter.itemCount)
    }
}
