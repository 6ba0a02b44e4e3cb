/*
 * Immutable model of a Bluetooth device, compared by name, address and bond flag.
 */
package com.belrevia.bto.lib.bluetooth.model

data class BluetoothDevice(val name: String, val address: String, val isBonded: Boolean)
