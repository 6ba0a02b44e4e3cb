/*
 * Discovery contract: getPairedDevices answers at once, while a scan started by startDiscovery
 * reports through listeners, its status changes to the status listeners and each found device to
 * the device listeners.
 */
package com.belrevia.bto.lib.bluetooth.discovery

import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.BluetoothDiscoveryStatus

/**
 * Lists paired devices and scans for others. Scan progress and found devices go to the added
 * listeners.
 */
interface BluetoothDiscovery {

    fun getPairedDevices(): Set<BluetoothDevice>

    fun addOnDeviceDiscoveredListener(listener: OnDeviceDiscoveredListener)

    fun removeOnDeviceDiscoveredListener(listener: OnDeviceDiscoveredListener)

    fun addOnDiscoveryStatusChangedListener(listener: OnDiscoveryStatusChangedListener)

    fun removeOnDiscoveryStatusChangedListener(listener: OnDiscoveryStatusChangedListener)

    /**
     * Found devices and the scan's start and end come only through the listeners added with the
     * methods above.
     */
    fun startDiscovery()

    fun stopDiscovery()

    interface OnDiscoveryStatusChangedListener {
        fun onDiscoveryStatusChanged(bluetoothDiscoveryStatus: BluetoothDiscoveryStatus)
    }

    interface OnDeviceDiscoveredListener {
        fun onDeviceDiscovered(bluetoothDevice: BluetoothDevice)
    }
}
