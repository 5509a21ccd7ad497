package com.valrinia.cissimeteo.models

import java.io.Serializable

/**
 * A saved place. It is stored as JSON in the preferences and handed between screens as an
 * Intent extra.
 */
data class MyLocation(val placeId: String?, val lat: Float, val lon: Float, val city: String, val country: String,
                      val number1: Int, val number2: Int, val flag: Boolean, val text: String = "",
                      val extra1: String? = null, val extra2: String? = null, var weatherMan: Boolean = false) : Serializable
