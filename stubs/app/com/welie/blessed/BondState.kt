// Stand-in for the BLE library com.welie.blessed, written from BluetoothBle's calls.
package com.welie.blessed

import android.bluetooth.BluetoothDevice

/**
 * Bond state of a peripheral, from BluetoothDevice's BOND_* values.
 */
enum class BondState(val value: Int) {
    NONE(BluetoothDevice.BOND_NONE),
    BONDING(BluetoothDevice.BOND_BONDING),
    BONDED(BluetoothDevice.BOND_BONDED);

    companion object {
        /**
         * Any value other than bonding or bonded counts as NONE.
         */
        fun fromValue(value: Int): BondState = values().find { it.value == value } ?: NONE
    }
}
