/*
 * A settings row view with an icon, a title and a switch, which passes the switch's checked state
 * to a Boolean callback and greys itself out when further selections are disallowed, unless it is
 * already checked.
 */
package tech.raltatec.bto.garmin_companion.watch_config.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import tech.raltatec.bto.garmin_companion.R
import tech.raltatec.bto.garmin_companion.common.disabledAlpha
import tech.raltatec.bto.garmin_companion.common.enabledAlpha

class SwitchableSettingsItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Inflate layout
        inflate(context, R.layout.switchable_settings_item, this)
    }

    /**
     * These lookups run after the init block has inflated the layout, so they must stay below it
     * or the views will not be found yet.
     */
    var icon: AppCompatImageView = findViewById(R.id.icon)
    var title: AppCompatTextView = findViewById(R.id.title)
    private val settingsSwitch: SwitchCompat = findViewById(R.id.settings_switch)

    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        // Replaces any earlier listener, and also fires when setSwitchEnabled changes the checked
        // state in code.
        settingsSwitch.setOnCheckedChangeListener { _, isChecked ->
            listener(isChecked)
        }
    }

    private fun isChecked(): Boolean {
        return settingsSwitch.isChecked
    }

    fun setSwitchEnabled(enabled: Boolean) {
        // Despite the name, this sets the checked state, not whether the switch is enabled.
        settingsSwitch.isChecked = enabled
    }

    // Greys out and disables the item when selection is not allowed and it is not already checked
    fun handleSelectionAllowance(selectionIsAllowed: Boolean) {
        // A checked item stays enabled even when selection is disallowed, so it can still be
        // unchecked.
        if (selectionIsAllowed || isChecked()) {
            alpha = enabledAlpha
            isEnabled = true
        } else {
            alpha = disabledAlpha
            isEnabled = false
        }
    }

    override fun setEnabled(enabled: Boolean) {
        // FrameLayout does not pass the enabled state on to its children, so the switch is set
        // too.
        super.setEnabled(enabled)
        settingsSwitch.isEnabled = enabled
    }
}
