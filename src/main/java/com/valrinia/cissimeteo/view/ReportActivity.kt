/*
 * Opens a screen with a toolbar and an up button and shows the city and country of the MyLocation
 * passed in the Intent.
 */
package com.valrinia.cissimeteo.view

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView

import com.valrinia.cissimeteo.R
import com.valrinia.cissimeteo.models.MyLocation

/**
 * Shows the place, passed as extra "location", that a report is opened for.
 */
class ReportActivity : GeneralActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The cast throws when the extra is absent or of another type, so every caller must put a
        // MyLocation under "location".
        val location = intent.getSerializableExtra("location") as MyLocation
        findViewById<TextView>(R.id.cityTextView).text = location.city
        findViewById<TextView>(R.id.countryTextView).text = location.country
    }
}
