package com.valrinia.cissimeteo.view

import android.content.SharedPreferences
import android.support.v7.app.AppCompatActivity

import com.valrinia.archeidoutils.PreferenceHelper
import com.google.gson.Gson

/**
 * Base of the app's screens: the default preferences and a Gson to read and write them.
 */
open class GeneralActivity : AppCompatActivity() {

    val prefs: SharedPreferences by lazy { PreferenceHelper.defaultPrefs(this) }

    val gson = Gson()
}
