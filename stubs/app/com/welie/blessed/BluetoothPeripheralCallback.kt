// Stand-in for the BLE library com.welie.blessed, written from BluetoothBle's calls.
package com.welie.blessed

import android.bluetooth.BluetoothGattCharacteristic

/**
 * What a connected BluetoothPeripheral reports, always on the central manager's handler. Every
 * method does nothing unless overridden.
 */
abstract class BluetoothPeripheralCallback {

    open fun onServicesDiscovered(peripheral: BluetoothPeripheral) {}

    /**
     * Result of setNotify, once the Client Characteristic Configuration descriptor is written.
     */
    open fun onNotificationStateUpdate(
        peripheral: BluetoothPeripheral,
        characteristic: BluetoothGattCharacteristic,
        status: GattStatus,
    ) {}

    /**
     * A notification: value is the characteristic's value as it was when it arrived.
     */
    open fun onCharacteristicUpdate(
        peripheral: BluetoothPeripheral,
        value: ByteArray,
        characteristic: BluetoothGattCharacteristic,
        status: GattStatus,
    ) {}

    /**
     * Not reported by this stand-in, which does not follow bonding.
     */
    open fun onBondingFailed(peripheral: BluetoothPeripheral) {}

    /**
     * Not reported by this stand-in, which does not follow bonding.
     */
    open fun onBondLost(peripheral: BluetoothPeripheral) {}

    open fun onMtuChanged(peripheral: BluetoothPeripheral, mtu: Int, status: GattStatus) {}
}
