/*
 * Wraps Bluetooth device discovery on top of the platform adapter and turns its system broadcasts
 * into callbacks for registered listeners. startDiscovery asks the adapter to scan and, only if
 * that succeeds, registers this object as a receiver for the started, finished and device-found
 * broadcasts. onReceive sends each broadcast to a handler that notifies the matching listener set.
 * The finished broadcast removes the registration again, so the receiver is live only from a
 * successful start until the scan ends.
 */
package com.belrevia.bto.lib.bluetooth.discovery

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.BluetoothDiscoveryStatus
import com.belrevia.bto.lib.bluetooth.model.toBluetoothDevice
import timber.log.Timber
import android.bluetooth.BluetoothDevice as AndroidBluetoothDevice

internal class BluetoothDiscoveryReceiver(
    private val appContext: Context,
    private val bluetoothAdapter: BluetoothAdapter
) : BroadcastReceiver(), BluetoothDiscovery {

    /**
     * Sets keep each listener once; adding the same listener twice still yields a single callback
     * per event.
     */
    private val onDiscoveryStatusChangedListeners = mutableSetOf<BluetoothDiscovery.OnDiscoveryStatusChangedListener>()
    private val onDeviceDiscoveredListeners = mutableSetOf<BluetoothDiscovery.OnDeviceDiscoveredListener>()

    /**
     * Converts each bonded platform device to the model type; equal model values (same name,
     * address and bond flag) collapse into one entry.
     */
    override fun getPairedDevices(): Set<BluetoothDevice> {
        return bluetoothAdapter.bondedDevices
            .map { it.toBluetoothDevice() }
            .toSet()
    }

    override fun addOnDeviceDiscoveredListener(listener: BluetoothDiscovery.OnDeviceDiscoveredListener) {
        onDeviceDiscoveredListeners.add(listener)
    }

    override fun removeOnDeviceDiscoveredListener(listener: BluetoothDiscovery.OnDeviceDiscoveredListener) {
        onDeviceDiscoveredListeners.remove(listener)
    }

    override fun addOnDiscoveryStatusChangedListener(listener: BluetoothDiscovery.OnDiscoveryStatusChangedListener) {
        onDiscoveryStatusChangedListeners.add(listener)
    }

    override fun removeOnDiscoveryStatusChangedListener(listener: BluetoothDiscovery.OnDiscoveryStatusChangedListener) {
        onDiscoveryStatusChangedListeners.remove(listener)
    }

    override fun startDiscovery() {
        Timber.d("Start Bluetooth discovery.")

        // A scan that cannot start sends no finished broadcast, so nothing is registered for it.
        if (bluetoothAdapter.startDiscovery()) {
            registerBroadcastReceiver()
        }
    }

    private fun registerBroadcastReceiver() {
        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED).apply {
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            addAction(AndroidBluetoothDevice.ACTION_FOUND)
        }

        // Registered after the scan is requested. A registration left by an earlier call is removed
        // first, so each event arrives once.
        unregisterBroadcastReceiver()
        appContext.registerReceiver(this, intentFilter)
    }

    /**
     * The registration stays until the finished broadcast arrives and runs
     * onBluetoothDiscoveryFinished.
     */
    override fun stopDiscovery() {
        Timber.d("Stop Bluetooth discovery.")

        bluetoothAdapter.cancelDiscovery()
    }

    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        when (intent?.action) {
            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> onBluetoothDiscoveryStarted()
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> onBluetoothDiscoveryFinished()
            AndroidBluetoothDevice.ACTION_FOUND -> {
                (intent.getParcelableExtra<Parcelable>(AndroidBluetoothDevice.EXTRA_DEVICE) as? AndroidBluetoothDevice)?.let {
                    onBluetoothDeviceDiscovered(it)
                }
            }
        }
    }

    private fun onBluetoothDiscoveryStarted() {
        Timber.d("Bluetooth discovery started.")

        onDiscoveryStatusChangedListeners.forEach {
            it.onDiscoveryStatusChanged(BluetoothDiscoveryStatus.DISCOVERY_STARTED)
        }
    }

    private fun onBluetoothDiscoveryFinished() {
        Timber.d("Bluetooth discovery finished.")

        // Listeners hear about the finish before the registration is removed.
        onDiscoveryStatusChangedListeners.forEach {
            it.onDiscoveryStatusChanged(BluetoothDiscoveryStatus.DISCOVERY_FINISHED)
        }

        unregisterBroadcastReceiver()
    }

    /**
     * The platform throws IllegalArgumentException when this receiver is not registered, for
     * example on the first scan. It is caught and logged, so unregistering can be called at any
     * time.
     */
    private fun unregisterBroadcastReceiver() {
        try {
            appContext.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            Timber.w(e.localizedMessage)
        }
    }

    private fun onBluetoothDeviceDiscovered(device: AndroidBluetoothDevice) {
        Timber.d("Bluetooth device discovered, name: ${device.name}, address: ${device.address}")

        onDeviceDiscoveredListeners.forEach {
            // The device is converted again for each listener, so each one gets its own model
            // instance.
            it.onDeviceDiscovered(device.toBluetoothDevice())
        }
    }
}
