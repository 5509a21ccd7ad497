/*
 * Gives the app's default SharedPreferences and stores one string there; apply() writes to disk in
 * the background, and a null value removes the key.
 */
package com.valrinia.archeidoutils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PreferenceHelper {

    fun defaultPrefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun set(prefs: SharedPreferences, key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }
}
