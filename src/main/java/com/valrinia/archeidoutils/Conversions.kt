package com.valrinia.archeidoutils

import java.math.BigDecimal
import java.math.RoundingMode

object Conversions {

    /** Rounds half-up to the given decimals, from the value as it prints: 45.46789 gives 45.47. */
    fun round(value: Float, decimals: Int): Float =
            BigDecimal(value.toString()).setScale(decimals, RoundingMode.HALF_UP).toFloat()
}
