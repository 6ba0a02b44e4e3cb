/*
 * Fades the bottom item of the device list: the bottom child's alpha follows posOffsetPercent, and
 * every other child stays opaque.
 */
package tech.raltatec.bto.garmin_companion.connectivity.view

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * ChildDecorateHelper 使用样例
 * 作为纵向演示的Demo中的方法，加透明度变化
 */
class VerticalSampleChildDecorateHelper : BtDevicesLayoutManager.ChildDecorateHelper {
    override fun decorateChild(
        child: View,
        posOffsetPercent: Float,
        layoutPercent: Float,
        isBottom: Boolean
    ) {
        // Item root views must be ConstraintLayout, or this cast throws ClassCastException.
        val content: ConstraintLayout = child as ConstraintLayout
        if (isBottom) {
            // For example, a posOffsetPercent of 0.4 gives an alpha of 0.4.
            content.alpha = posOffsetPercent
        } else {
            content.alpha = 1.0f
        }
    }
}
