// Stand-in for the BLE library com.welie.blessed, written from BluetoothBle's calls.
package com.welie.blessed

/**
 * Status of a connection change, from the int status of onConnectionStateChange (HCI error
 * codes, and Android's generic 133).
 */
enum class HciStatus(val value: Int) {
    SUCCESS(0x00),
    CONNECTION_TIMEOUT(0x08),
    REMOTE_USER_TERMINATED_CONNECTION(0x13),
    CONNECTION_TERMINATED_BY_LOCAL_HOST(0x16),
    ERROR(133),
    UNKNOWN(-1);

    companion object {
        /**
         * A status without its own constant becomes UNKNOWN.
         */
        fun fromValue(value: Int): HciStatus = values().find { it.value == value } ?: UNKNOWN
    }
}
