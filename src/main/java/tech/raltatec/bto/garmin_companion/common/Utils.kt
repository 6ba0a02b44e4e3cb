/*
 * Converts dip to pixels using the given display metrics, keeping fractional pixels.
 */
package tech.raltatec.bto.garmin_companion.common

import android.util.DisplayMetrics
import android.util.TypedValue

fun dipToPx(dip: Float, displayMetrics: DisplayMetrics): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, displayMetrics)
}
