// Stand-in for the BLE library com.welie.blessed, written from BluetoothBle's calls.
package com.welie.blessed

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler

/**
 * Scans for and connects to BLE peripherals through Android's BLE API. Everything it and its
 * peripherals report to [callback] and to the peripheral callbacks is posted on [handler].
 */
class BluetoothCentralManager(
    private val context: Context,
    private val callback: BluetoothCentralManagerCallback,
    private val handler: Handler,
) {

    /**
     * One peripheral object per address, so repeated scan results hand out the same object.
     */
    private val peripherals = hashMapOf<String, BluetoothPeripheral>()

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val peripheral = getPeripheral(result.device)
            handler.post { callback.onDiscoveredPeripheral(peripheral, result) }
        }

        override fun onScanFailed(errorCode: Int) {
            handler.post { callback.onScanFailed(ScanFailure.fromValue(errorCode)) }
        }
    }

    /**
     * Null while Bluetooth is off, and then scanning does nothing.
     */
    private val scanner: BluetoothLeScanner?
        get() = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner

    /**
     * Scans without filters until stopScan; every result is reported.
     */
    fun scanForPeripherals() {
        scanner?.startScan(scanCallback)
    }

    fun stopScan() {
        scanner?.stopScan(scanCallback)
    }

    fun connectPeripheral(
        peripheral: BluetoothPeripheral,
        peripheralCallback: BluetoothPeripheralCallback,
    ) {
        peripheral.connect(context, peripheralCallback)
    }

    fun cancelConnection(peripheral: BluetoothPeripheral) {
        peripheral.cancelConnection()
    }

    @Synchronized
    private fun getPeripheral(device: BluetoothDevice): BluetoothPeripheral =
        peripherals.getOrPut(device.address) { BluetoothPeripheral(device, callback, handler) }
}
