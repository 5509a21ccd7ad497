/*
 * Shows the saved locations as list rows with city and country, opens a report screen from each
 * row and toggles per-location weatherman alerts. The adapter hands its own locationList to every
 * ViewHolder, so dialog toggles and removeAt change the same list that getItemCount reads. After
 * each change the whole list is wrapped in MyLocationList, turned into JSON with Gson and stored
 * under the "places" preference key. Turning alerts on or off needs network and a confirmed
 * warning dialog, then sends or deletes OneSignal tags built from the location's coordinates.
 */
package com.valrinia.cissimeteo.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.valrinia.archeidoutils.NetworkUtils
import com.valrinia.archeidoutils.PreferenceHelper
import com.valrinia.archeidoutils.ui.UIUtils
import com.valrinia.cissimeteo.R
import com.valrinia.cissimeteo.models.MyLocation
import com.valrinia.cissimeteo.models.MyLocationList
import com.valrinia.cissimeteo.view.ReportActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.onesignal.OneSignal

import java.util.ArrayList

import org.jetbrains.anko.startActivity

/**
 * itemClick receives the tapped row's MyLocation. locationList is changed in place by removeAt and
 * by the weatherman dialogs, not copied.
 */
class LocationListAdapter(val locationList: ArrayList<MyLocation>, val itemClick: (MyLocation) -> Unit)
    : RecyclerView.Adapter<LocationListAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return locationList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_location, parent, false)
        // The parent's context is passed in so the holder can start ReportActivity, show dialogs
        // and read preferences.
        return ViewHolder(view, locationList, itemClick, parent.context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindLocation(position)

    /**
     * Holds the same list reference as the adapter, so lookups by index always read the current
     * contents.
     */
    class ViewHolder(view: View, val locationList: ArrayList<MyLocation>, val itemClick: (MyLocation) -> Unit, context: Context) : RecyclerView.ViewHolder(view) {
        private val cityTextView = view.findViewById<TextView>(R.id.cityTextView)
        private val countryTextView = view.findViewById<TextView>(R.id.countryTextView)
        private val reportIcon = view.findViewById<ImageView>(R.id.reportImageView)
        private val weatherManIcon = view.findViewById<ImageView>(R.id.weathermanImageView)

        private val mContext: Context = context

        // Every listener is replaced on each bind and looks up locationList[position] when
        // clicked. The notifyDataSetChanged in removeAt rebinds all rows, so after a removal the
        // listeners use the shifted positions.
        fun bindLocation(position: Int) {
            with(locationList[position]){
                cityTextView.text = locationList[position].city
                countryTextView.text = locationList[position].country
                itemView.setOnClickListener { itemClick(locationList[position]) }
                // The row's location is passed to ReportActivity as an extra under the key
                // "location".
                reportIcon.setOnClickListener { mContext.startActivity<ReportActivity>("location" to locationList[position]) }

                // Weatherman alerts are only available to signed-in, non-anonymous users
                if ((FirebaseAuth.getInstance().currentUser != null) && (FirebaseAuth.getInstance().currentUser?.isAnonymous!!.not())){
                    // There are three icon states: accent means alerts are on, grey means off but
                    // can be toggled, and light grey with the view disabled means a signed-out or
                    // anonymous user, whose clicks are not delivered.
                    if(locationList[position].weatherMan){
                        weatherManIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
                        weatherManIcon.isEnabled = true
                    }else{
                        weatherManIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.cissi_grey), PorterDuff.Mode.SRC_IN)
                        weatherManIcon.isEnabled = true
                    }
                }else{
                    weatherManIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.cissi_grey_light), PorterDuff.Mode.SRC_IN)
                    weatherManIcon.isEnabled = false
                }

                // The network check comes first, so when offline no tag is sent and no preference
                // is written.
                weatherManIcon.setOnClickListener {
                    if(!NetworkUtils.isNetworkAvailable(mContext)){
                        Toast.makeText(mContext,R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // The current flag decides which dialog is shown. The flag itself only flips
                    // when the user confirms.
                    if(!locationList[position].weatherMan){
                        enableWeatherMan(position)
                    }else{
                        disableWeatherMan(position)
                    }
                }
            }
        }

        // Cancelling leaves everything unchanged. Confirming flips weatherMan from false to true
        // and sends two coordinate tags with value "0". For example, if lat and lon print as 45.1
        // and 9.2, the tags are "LN_45.1_9.2" and "LR_45.1_9.2". It also sends a "userId" tag
        // holding the Firebase uid.
        private fun enableWeatherMan(position: Int) {
            UIUtils.showWarningDialog(mContext, R.layout.alert_dialog, R.id.titleTextView, R.id.messageTextView, R.id.cancelButton, R.id.confirmButton,
                    mContext.resources.getString(R.string.weatherman_warning_title_1), mContext.resources.getString(R.string.weatherman_warning_message_1),
                    mContext.resources.getString(R.string.confirm), mContext.resources.getString(R.string.cancel),
                    object : UIUtils.OnClickDialogHandler {
                        override fun onConfirmClick(view: View) {
                            locationList[position].weatherMan = !locationList[position].weatherMan
                            val gson = Gson()
                            val preferences = PreferenceHelper.defaultPrefs(mContext)
                            val lnTag = "LN_"+locationList[position].lat + "_" + locationList[position].lon
                            val lrTag = "LR_"+locationList[position].lat + "_" + locationList[position].lon
                            OneSignal.sendTag(lnTag, "0")
                            OneSignal.sendTag(lrTag, "0")
                            OneSignal.sendTag("userId", FirebaseAuth.getInstance().currentUser?.uid)
                            // The icon is recoloured directly instead of rebinding the row.
                            weatherManIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_IN)

                            // The full list is saved, not just the changed entry, which overwrites
                            // the earlier "places" value.
                            val myList = MyLocationList(locationList)
                            val jsonString = gson.toJson(myList)
                            PreferenceHelper.set(preferences,  "places", jsonString)
                        }

                        override fun onCancelClick(view: View) {}

                    }, false)
        }

        // This is the reverse of enableWeatherMan. Confirming flips the flag back to false and
        // deletes both coordinate tags and the "userId" tag.
        private fun disableWeatherMan(position: Int) {
            UIUtils.showWarningDialog(mContext, R.layout.alert_dialog, R.id.titleTextView, R.id.messageTextView, R.id.cancelButton, R.id.confirmButton,
                    mContext.resources.getString(R.string.weatherman_warning_title_2), mContext.resources.getString(R.string.weatherman_warning_message_2),
                    mContext.resources.getString(R.string.confirm), mContext.resources.getString(R.string.cancel),
                    object : UIUtils.OnClickDialogHandler {
                        override fun onConfirmClick(view: View) {
                            locationList[position].weatherMan = !locationList[position].weatherMan

                            val gson = Gson()
                            val preferences = PreferenceHelper.defaultPrefs(mContext)
                            val lnTag = "LN_"+locationList[position].lat + "_" + locationList[position].lon
                            val lrTag = "LR_"+locationList[position].lat + "_" + locationList[position].lon
                            OneSignal.deleteTag(lnTag)
                            OneSignal.deleteTag(lrTag)
                            OneSignal.deleteTag("userId")
                            weatherManIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.cissi_grey), PorterDuff.Mode.SRC_IN)

                            val myList = MyLocationList(locationList)
                            val jsonString = gson.toJson(myList)
                            PreferenceHelper.set(preferences,  "places", jsonString)
                        }

                        override fun onCancelClick(view: View) {}

                    }, false)
        }

    }

    /**
     * The item is removed from the list before the adapter is notified, so getItemCount already
     * matches the new size. The shortened list is then saved under "places". notifyDataSetChanged
     * follows notifyItemRemoved so that the rows after the removed one rebind with their new
     * positions.
     */
    fun removeAt(position: Int, ctx: Context) {
        val gson = Gson()
        val preferences = PreferenceHelper.defaultPrefs(ctx)

        locationList.removeAt(position)

        val myList = MyLocationList(locationList)
        val jsonString = gson.toJson(myList)
        PreferenceHelper.set(preferences, "places", jsonString)

        notifyItemRemoved(position)
        notifyDataSetChanged()
    }

}
