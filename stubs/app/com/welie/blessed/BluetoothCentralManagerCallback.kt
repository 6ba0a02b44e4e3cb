// Stand-in for the BLE library com.welie.blessed, written from BluetoothBle's calls.
package com.welie.blessed

import android.bluetooth.le.ScanResult

/**
 * What BluetoothCentralManager reports, always on the handler it was given. Every method does
 * nothing unless overridden.
 */
abstract class BluetoothCentralManagerCallback {

    open fun onConnectedPeripheral(peripheral: BluetoothPeripheral) {}

    /**
     * The connection ended before it was ever established.
     */
    open fun onConnectionFailed(peripheral: BluetoothPeripheral, status: HciStatus) {}

    open fun onDisconnectedPeripheral(peripheral: BluetoothPeripheral, status: HciStatus) {}

    /**
     * Called for every scan result, so the same peripheral can be reported more than once.
     */
    open fun onDiscoveredPeripheral(peripheral: BluetoothPeripheral, scanResult: ScanResult) {}

    open fun onScanFailed(scanFailure: ScanFailure) {}
}
