/*
 * Connection state: either connected to a given remote device or disconnected.
 */
package com.belrevia.bto.lib.bluetooth.model

sealed class ConnectionState {
    data class Connected(val remoteDevice: BluetoothDevice) : ConnectionState()

    object Disconnected : ConnectionState() {
        override fun toString(): String {
            return "Disconnected"
        }
    }
}
