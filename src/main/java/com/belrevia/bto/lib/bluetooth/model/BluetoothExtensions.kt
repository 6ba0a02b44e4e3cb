package com.belrevia.bto.lib.bluetooth.model

/**
 * A null name or address becomes "Unknown", so unnamed devices share that name.
 */
internal fun android.bluetooth.BluetoothDevice.toBluetoothDevice(): com.belrevia.bto.lib.bluetooth.model.BluetoothDevice {
    return com.belrevia.bto.lib.bluetooth.model.BluetoothDevice(
        name = this.name ?: "Unknown",
        address = this.address ?: "Unknown",
        isBonded = this.bondState == android.bluetooth.BluetoothDevice.BOND_BONDED
    )
}
