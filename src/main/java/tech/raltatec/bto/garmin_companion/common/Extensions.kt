/*
 * Extension helpers for activities, views, dialogs and progress bars. Permission helpers check
 * fine location access and read permission request results. View helpers switch visibility or
 * animate alpha over defaultFadeDuration. showPopup builds a dialog with one dismissing button and
 * recolors that button after showing it. Dimension and color helpers resolve values through
 * resources.
 */
package tech.raltatec.bto.garmin_companion.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.github.ybq.android.spinkit.style.DoubleBounce

import tech.raltatec.bto.garmin_companion.R

fun Activity.hasLocationPermission() = ContextCompat.checkSelfPermission(
    this,
    Manifest.permission.ACCESS_FINE_LOCATION
) == PackageManager.PERMISSION_GRANTED

/**
 * Only the first result is checked; an empty array, as when a request is interrupted, counts as
 * denied.
 */
fun IntArray.permissionGranted() = isNotEmpty() && this[0] == PackageManager.PERMISSION_GRANTED

fun showPopup(context: Context, title: String, message: String, positiveButtonText: String) {
    val alertDialog = AlertDialog.Builder(context).create()
    alertDialog.apply {
        setTitle(title)
        setMessage(message)
        setButton(
            AlertDialog.BUTTON_POSITIVE,
            positiveButtonText
        ) { dialog, _ -> dialog.dismiss() }
        // show() must come before the recoloring below, because the dialog's buttons are only
        // created when it is shown.
        show()
    }.setButtonTextColor(ContextCompat.getColor(context, R.color.default_text_color))
}

fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * Alpha is reset to 0 first, so the fade always starts from transparent; visibility is left
 * unchanged.
 */
fun View.fadeIn(duration: Long = defaultFadeDuration) {
    this.alpha = 0f
    ViewCompat
        .animate(this)
        .alpha(1f)
        .setDuration(duration)
        .start()
}

fun View.fadeOut(duration: Long = defaultFadeDuration) {
    this.alpha = 1f
    ViewCompat
        .animate(this)
        .alpha(0f)
        .setDuration(duration)
        .start()
}

fun View.gone() {
    this.visibility = View.GONE
}

/**
 * Scales by the system display density and truncates, e.g. 10 at density 2.75 gives 27.5, returned
 * as 27.
 */
val Int.toPX: Int get() {
    val scale: Float = Resources.getSystem().displayMetrics.density
    return (this * scale).toInt()
}

fun TextView.setTextColorResource(
    @ColorRes textColorRes: Int
) {
    this.setTextColor(ContextCompat.getColor(this.context, textColorRes))
}

fun ProgressBar.setupLoadingAnimation() {
    val doubleBounce = DoubleBounce()
    doubleBounce.color = ContextCompat.getColor(this.context, R.color.blue)
    this.indeterminateDrawable = doubleBounce
}

fun AlertDialog.setButtonTextColor(@ColorInt color: Int) {
    getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color)
}
