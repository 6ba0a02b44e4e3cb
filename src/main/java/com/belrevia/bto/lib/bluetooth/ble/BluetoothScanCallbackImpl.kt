/*
 * Passes the device of each non-null scan result to onDeviceFound. Scan failures are only logged,
 * so the caller is never told that scanning stopped.
 */
package com.belrevia.bto.lib.bluetooth.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult

import timber.log.Timber

internal class BluetoothScanCallbackImpl(
    private val onDeviceFound: (device: BluetoothDevice) -> Unit
) : ScanCallback() {

    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        Timber.d("Scan result, callbackType: $callbackType, result: $result")
        result?.let { onDeviceFound.invoke(it.device) }
    }

    override fun onScanFailed(errorCode: Int) {
        Timber.e("Scan failed, errorCode: $errorCode")
    }
}
