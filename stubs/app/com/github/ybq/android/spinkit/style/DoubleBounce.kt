// Stand-in for SpinKit's DoubleBounce (com.github.ybq.android:spinkit), which no registry here
// serves: a loading drawable of two circles in its color, one centred on the other, whose radii
// pulse out of phase while it runs.
package com.github.ybq.android.spinkit.style

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min

class DoubleBounce : Drawable(), Animatable {

    companion object {
        /** One grow and shrink of a circle, in milliseconds. */
        private const val PERIOD_MS = 2000L
    }

    /** The colour both circles are drawn in. */
    var color: Int = 0xFFFFFFFF.toInt()
        set(value) {
            field = value
            invalidateSelf()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var drawAlpha = 255
    private var running = false
    private var startTime = 0L

    override fun draw(canvas: Canvas) {
        val elapsed = if (running) SystemClock.uptimeMillis() - startTime else 0L
        val phase = (elapsed % PERIOD_MS).toFloat() / PERIOD_MS
        val maxRadius = min(bounds.width(), bounds.height()) / 2f
        paint.color = color
        paint.alpha = paint.alpha * drawAlpha / 255
        // The second circle is half a period behind the first, so one grows while the other shrinks.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), maxRadius * scale(phase), paint)
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), maxRadius * scale(phase + 0.5f), paint)
        if (running) {
            invalidateSelf()
        }
    }

    /** 0 at the start of a period, 1 halfway, 0 again at its end. */
    private fun scale(phase: Float): Float = ((1 - cos(2 * PI * phase)) / 2).toFloat()

    override fun setAlpha(alpha: Int) {
        drawAlpha = alpha
        invalidateSelf()
    }

    override fun getAlpha(): Int = drawAlpha

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun start() {
        if (!running) {
            running = true
            startTime = SystemClock.uptimeMillis()
            invalidateSelf()
        }
    }

    override fun stop() {
        running = false
        invalidateSelf()
    }

    override fun isRunning(): Boolean = running
}
