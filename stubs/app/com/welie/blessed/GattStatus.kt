// Stand-in for the BLE library com.welie.blessed, written from BluetoothBle's calls.
package com.welie.blessed

import android.bluetooth.BluetoothGatt

/**
 * Status of a GATT operation, from the int status of BluetoothGattCallback.
 */
enum class GattStatus(val value: Int) {
    SUCCESS(BluetoothGatt.GATT_SUCCESS),
    READ_NOT_PERMITTED(BluetoothGatt.GATT_READ_NOT_PERMITTED),
    WRITE_NOT_PERMITTED(BluetoothGatt.GATT_WRITE_NOT_PERMITTED),
    REQUEST_NOT_SUPPORTED(BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED),
    FAILURE(BluetoothGatt.GATT_FAILURE),
    UNKNOWN(-1);

    companion object {
        /**
         * A status without its own constant becomes UNKNOWN.
         */
        fun fromValue(value: Int): GattStatus = values().find { it.value == value } ?: UNKNOWN
    }
}
