package com.valrinia.cissimeteo

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.crashlytics.android.answers.Answers
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.onesignal.OneSignal
import com.valrinia.archeidoutils.PreferenceHelper
import com.valrinia.cissimeteo.models.MyLocation
import com.valrinia.cissimeteo.models.MyLocationList
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

val app: Context get() = RuntimeEnvironment.getApplication()
private val prefs get() = PreferenceHelper.defaultPrefs(app)

/** Clears what the stand-ins keep between tests of one sandbox. */
fun resetStandIns() {
    FirebaseAuth.getInstance().currentUser = null
    OneSignal.tags.clear()
    Answers.getInstance().searchEvents.clear()
}

fun savePlaces(vararg places: MyLocation) =
        PreferenceHelper.set(prefs, "places", Gson().toJson(MyLocationList(arrayListOf(*places))))

fun savedPlaces(): List<MyLocation> = Gson().fromJson(prefs.getString("places", null), MyLocationList::class.java).locationList

fun currentPlace(): MyLocation? = Gson().fromJson(prefs.getString("current_place", null), MyLocation::class.java)

/** Starts the app as the launcher does: the activity that answers its launch intent. */
fun launchApp(): Activity {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}

fun goOffline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

/** Runs the main looper until [done], giving background work (the autocomplete filter) time. */
fun idleUntil(done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not reached")
}

fun textsOf(row: View, vararg ids: Int) = ids.map { row.findViewById<TextView>(it).text.toString() }

/** Whether a view with this text is shown anywhere under [root]. */
fun shows(root: View, text: CharSequence): Boolean = when (root) {
    is TextView -> root.isShown && root.text.toString() == text.toString()
    is ViewGroup -> (0 until root.childCount).any { shows(root.getChildAt(it), text) }
    else -> false
}

/** Drags row [index] of [list] leftwards across most of its width, as a finger would. */
fun swipeLeft(list: ViewGroup, index: Int) {
    val row = list.getChildAt(index)
    val y = row.top + row.height / 2f
    val start = SystemClock.uptimeMillis()
    val xs = listOf(list.width - 10f, list.width - 40f, list.width / 2f, 10f)
    xs.forEachIndexed { i, x ->
        val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 16L, action, x, y, 0))
    }
    list.dispatchTouchEvent(MotionEvent.obtain(start, start + 80L, MotionEvent.ACTION_UP, 10f, y, 0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
}
