/*
 * Start and end of a scan, as passed to discovery status listeners.
 */
package com.belrevia.bto.lib.bluetooth.model

enum class BluetoothDiscoveryStatus {
    DISCOVERY_STARTED,
    DISCOVERY_FINISHED
}
