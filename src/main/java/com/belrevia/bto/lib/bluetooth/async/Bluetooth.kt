package com.belrevia.bto.lib.bluetooth.async

import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.protocol.message.BluetoothMessage

/**
 * Asynchronous transport: calls return at once, and connection states, received messages and
 * errors arrive later through the Listener given to connect or listen.
 */
interface Bluetooth {

    val connectionState: ConnectionState

    /**
     * Connects to the device with this address as a client.
     */
    fun connect(address: String, listener: Listener)

    /**
     * Waits for the remote device to connect to this one.
     */
    fun listen(listener: Listener)

    fun disconnect()

    fun sendBluetoothMessage(message: BluetoothMessage)

    interface Listener {
        fun onBluetoothMessageReceived(message: BluetoothMessage)

        /**
         * deviceAddress is null when no device is known, for example when listening fails.
         */
        fun onConnectionError(deviceAddress: String?, description: String)

        fun onConnectionStateChanged(newState: ConnectionState)
    }
}
