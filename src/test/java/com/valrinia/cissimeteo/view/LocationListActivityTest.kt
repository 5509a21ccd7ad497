/*
 * Drives the place list screen, which the app opens on launch, through Robolectric. It covers
 * listing and swiping away saved places, choosing a place or the device position as current place,
 * opening the search and report screens, and switching weather alerts. Places are seeded and read
 * back through the "places" preference. The sign-in, push tag and analytics singletons keep state
 * across tests, so they are cleared before each one, and the geocoder is replaced so that every
 * point resolves to Milan, Italy.
 */
package com.valrinia.cissimeteo.view

import android.Manifest
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.onesignal.OneSignal
import com.valrinia.cissimeteo.*
import com.valrinia.cissimeteo.models.MyLocation
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocationListActivityTest.MilanGeocoder::class])
class LocationListActivityTest {

    /** A geocoder that names every point Milan, Italy. */
    @Implements(Geocoder::class)
    class MilanGeocoder {
        /**
         * Replaces Geocoder.getFromLocation for every test in this class; its arguments are
         * ignored, so any fix is named Milan, Italy.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
                listOf(Address(Locale.ITALY).apply { locality = "Milan"; countryName = "Italy" })
    }

    private val milan = MyLocation("milan-it", 45.46f, 9.19f, "Milan", "Italy", 0, 0, false)
    private val rome = MyLocation("rome-it", 41.9f, 12.5f, "Rome", "Italy", 0, 0, false)

    @Before
    fun setUp() = resetStandIns()

    /**
     * The cast fails if the activity answering the launch intent is not LocationListActivity.
     */
    private fun start(): LocationListActivity = launchApp() as LocationListActivity

    private fun LocationListActivity.row(index: Int): View = locationsRecyclerView.getChildAt(index)

    @Test
    fun listsSavedPlacesAndShowsEmptyTextOnceTheLastIsSwipedAway() {
        savePlaces(milan, rome)
        val activity = start()
        val list = activity.locationsRecyclerView
        val emptyText = activity.findViewById<TextView>(R.id.locationEmptyListTextView)
        assertEquals(listOf("Milan", "Italy"), textsOf(activity.row(0), R.id.cityTextView, R.id.countryTextView))
        assertEquals(listOf("Rome", "Italy"), textsOf(activity.row(1), R.id.cityTextView, R.id.countryTextView))
        assertEquals(View.GONE, emptyText.visibility)

        // Each swipe removes the place both from the list and from the saved preference; after the
        // second swipe the list is hidden and the empty text is shown.
        swipeLeft(list, 0)
        assertEquals(listOf(rome), savedPlaces())
        assertEquals(1, list.childCount)
        swipeLeft(list, 0)
        assertEquals(emptyList<MyLocation>(), savedPlaces())
        assertEquals(View.VISIBLE, emptyText.visibility)
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun tappingARowStoresItAsCurrentPlaceAndCloses() {
        savePlaces(milan, rome)
        val activity = start()
        // Row 1 is Rome; the tap saves it as JSON under current_place and finishes the screen.
        activity.row(1).performClick()
        assertEquals(rome, currentPlace())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun currentLocationRowStoresTheRoundedNamedFixOrWarnsWithoutOne() {
        val activity = start()
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val userLocationRow = activity.findViewById<View>(R.id.userLocationRow)

        // No location has been simulated yet, so there is no last known fix. The screen warns,
        // saves nothing, stays open and leaves no update listener registered.
        userLocationRow.performClick()
        assertEquals(activity.getString(R.string.no_gps_found), ShadowToast.getTextOfLatestToast())
        assertNull(currentPlace())
        assertFalse(activity.isFinishing)
        assertTrue(shadowOf(locationManager).locationUpdateListeners.isEmpty())

        // Gives the GPS provider a last known fix. Half-up rounding to two decimals turns 45.46789
        // into 45.47 and 9.18512 into 9.19. The name comes from MilanGeocoder, the place id is
        // empty and the flag is true.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 45.46789; longitude = 9.18512; time = System.currentTimeMillis()
        })
        userLocationRow.performClick()
        assertEquals(MyLocation("", 45.47f, 9.19f, "Milan", "Italy", 0, 0, true), currentPlace())
        assertTrue(activity.isFinishing)
        assertTrue(shadowOf(locationManager).locationUpdateListeners.isEmpty())
    }

    @Test
    fun addPlaceItemOpensTheCitySearch() {
        val activity = start()
        assertTrue(shadowOf(activity).clickMenuItem(R.id.addPlaceMenuItem))
        assertEquals(SearchLocationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun reportIconOpensTheReportOfItsPlace() {
        savePlaces(milan, rome)
        val activity = start()
        activity.row(1).findViewById<View>(R.id.reportImageView).performClick()
        // The started Intent is replayed into ReportActivity, so Rome on screen proves that the
        // row's place travelled as the location extra.
        val report = Robolectric.buildActivity(ReportActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(listOf("Rome", "Italy"), textsOf(report.window.decorView, R.id.cityTextView, R.id.countryTextView))
    }

    /**
     * Clicks a button of the latest dialog; the weatherman icon opens one before changing
     * anything.
     */
    private fun answerDialog(buttonId: Int) =
            ShadowDialog.getLatestDialog().findViewById<View>(buttonId).performClick()

    private fun filterOf(context: Context, colorId: Int) =
            PorterDuffColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN)

    @Test
    fun weathermanIconTurnsAlertsOnAndOffAfterConfirming() {
        // A signed-in, non-anonymous user is what enables the icon, and the user's uid is sent as
        // the userId tag.
        FirebaseAuth.getInstance().currentUser = FirebaseUser("user-1", false)
        savePlaces(milan)
        val activity = start()
        val icon = activity.row(0).findViewById<ImageView>(R.id.weathermanImageView)
        assertTrue(icon.isEnabled)

        icon.performClick()
        // Confirming turns alerts on. The place is saved with weatherMan true, tags built from
        // 45.46 and 9.19 are sent with userId, and the icon takes the accent tint.
        answerDialog(R.id.confirmButton)
        assertTrue(savedPlaces()[0].weatherMan)
        assertEquals(mapOf("LN_45.46_9.19" to "0", "LR_45.46_9.19" to "0", "userId" to "user-1"), OneSignal.tags)
        assertEquals(filterOf(activity, R.color.colorAccent), icon.colorFilter)

        icon.performClick()
        // Cancelling leaves the place and all three tags unchanged.
        answerDialog(R.id.cancelButton)
        assertTrue(savedPlaces()[0].weatherMan)
        assertEquals(3, OneSignal.tags.size)

        icon.performClick()
        // Confirming again turns alerts off, deletes every tag including userId, and greys the
        // icon.
        answerDialog(R.id.confirmButton)
        assertFalse(savedPlaces()[0].weatherMan)
        assertEquals(emptyMap<String, String>(), OneSignal.tags)
        assertEquals(filterOf(activity, R.color.cissi_grey), icon.colorFilter)
    }

    @Test
    fun weathermanIconIsDisabledWhenSignedOutOrAnonymousAndWarnsOffline() {
        savePlaces(milan)
        // When the user is signed out, and then when signed in anonymously, the icon of a saved
        // place is disabled.
        assertFalse(start().row(0).findViewById<View>(R.id.weathermanImageView).isEnabled)
        FirebaseAuth.getInstance().currentUser = FirebaseUser("guest", true)
        assertFalse(start().row(0).findViewById<View>(R.id.weathermanImageView).isEnabled)

        FirebaseAuth.getInstance().currentUser = FirebaseUser("user-1", false)
        val activity = start()
        // Offline, a tap only shows a toast. No dialog opens, so getLatestDialog stays null, and
        // neither the place nor the tags change.
        goOffline()
        activity.row(0).findViewById<View>(R.id.weathermanImageView).performClick()
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(savedPlaces()[0].weatherMan)
        assertTrue(OneSignal.tags.isEmpty())
    }
}
