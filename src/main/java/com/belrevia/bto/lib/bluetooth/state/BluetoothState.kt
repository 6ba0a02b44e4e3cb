package com.belrevia.bto.lib.bluetooth.state

/**
 * Whether the Bluetooth adapter is on, and switching it. Listeners hear of each change.
 */
interface BluetoothState {

    fun isEnabled(): Boolean

    fun setEnabled(value: Boolean)

    fun addListener(listener: OnStateChangedListener)

    fun removeListener(listener: OnStateChangedListener)

    interface OnStateChangedListener {
        fun onStateChanged(isEnabled: Boolean)
    }
}
