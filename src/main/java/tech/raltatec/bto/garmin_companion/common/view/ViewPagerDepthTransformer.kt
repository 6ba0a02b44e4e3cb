/*
 * Makes a ViewPager2 show a depth effect: the page going out to the left stays unchanged, and the
 * page coming in from the right is held in place while it fades and shrinks. Pages beyond one page
 * away are hidden.
 */
package tech.raltatec.bto.garmin_companion.common.view

import android.view.View

import androidx.viewpager2.widget.ViewPager2

import kotlin.math.abs

class ViewPagerDepthTransformer: ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        when {
            position < -1f ->
                page.alpha = 0f
            position <= 0f -> {
                page.alpha = 1f
                page.translationX = 0f
                page.scaleX = 1f
                page.scaleY = 1f
            }
            position <= 1f -> {
                // For example, at position 0.25 the translation is -0.25 × width, which cancels
                // the slide, and alpha and scale are both 0.75.
                page.translationX = -position * page.width
                page.alpha = 1 - abs(position)
                page.scaleX = 1 - abs(position)
                page.scaleY = 1 - abs(position)
            }
            else -> page.alpha = 0f
        }
    }
}
