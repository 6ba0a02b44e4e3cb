/*
 * Maps platform Bluetooth devices onto the library's own device model.
 */
package com.belrevia.bto.lib.bluetooth.model

import android.bluetooth.BluetoothDevice as AndroidBluetoothDevice

/**
 * A null name or address becomes "Unknown". isBonded is true only for BOND_BONDED, so a device
 * that is still bonding maps to false.
 */
internal fun AndroidBluetoothDevice.toBluetoothDevice(): BluetoothDevice {
    return BluetoothDevice(
        name = name ?: "Unknown",
        address = address ?: "Unknown",
        isBonded = bondState == AndroidBluetoothDevice.BOND_BONDED
    )
}
