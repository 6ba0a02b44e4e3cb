/*
 * Offers a blocking form of the same connection handling, driven by the caller: each method runs
 * on the caller's thread and returns or throws instead of calling a listener. It keeps at most one
 * BluetoothConnection from the connector. That connection is reused when connect targets the
 * device already connected, and is otherwise closed before a new one is opened. State is computed
 * from the connection on each read. Sending and receiving turn the connection's not-connected
 * exception into IllegalStateException.
 */
package com.belrevia.bto.lib.bluetooth.classic

import android.bluetooth.BluetoothAdapter
import android.system.ErrnoException

import com.belrevia.bto.lib.bluetooth.Bluetooth
import com.belrevia.bto.lib.bluetooth.exceptions.BluetoothConnectException
import com.belrevia.bto.lib.bluetooth.exceptions.BluetoothConnectionStateException
import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.protocol.message.BluetoothMessage

import java.io.IOException

import timber.log.Timber

internal class BluetoothImpl : Bluetooth {

    private val connector: BluetoothConnector
    private var connection: BluetoothConnection? = null

    constructor(bluetoothAdapter: BluetoothAdapter) {
        this.connector = BluetoothConnector(bluetoothAdapter)
    }

    /**
     * Lets a caller supply a BluetoothConnector instead of building one from an adapter.
     */
    constructor(bluetoothConnector: BluetoothConnector) {
        this.connector = bluetoothConnector
    }

    /**
     * Disconnected both when no connection was ever made and when the stored connection's socket
     * is no longer connected, because disconnect closes the connection but keeps the object.
     */
    override val state: ConnectionState
        get() = connection?.let { if (it.isConnected) ConnectionState.Connected(it.remoteDevice) else ConnectionState.Disconnected }
            ?: ConnectionState.Disconnected

    @Throws(BluetoothConnectException::class, IOException::class)
    override fun connect(address: String): BluetoothDevice {
        // Example: when connected to address A, connect(A) returns the same device without
        // touching the socket. connect(B), or a closed link to A, closes the current link and
        // dials again, and a failed dial leaves the old, closed connection stored.
        return connection?.let {
            if (it.remoteDevice.address == address && it.isConnected) {
                it.remoteDevice
            } else {
                disconnect()
                connector.connect(address).also { this.connection = it }.remoteDevice
            }
        } ?: run {
            disconnect()
            connector.connect(address).also { this.connection = it }.remoteDevice
        }
    }

    @Throws(IOException::class)
    override fun listen(): BluetoothDevice {
        // Any current connection or pending accept is closed first; the call then blocks until one
        // client connects.
        disconnect()
        return connector.listen().also { this.connection = it }.remoteDevice
    }

    override fun disconnect() {
        Timber.d("About to disconnect. (connected: ${connection?.isConnected}, address: ${connection?.remoteDevice?.address})")
        connector.stopListening()
        connection?.close()
        Timber.d("Disconnected.")
    }

    @Throws(IOException::class, IllegalStateException::class, ErrnoException::class)
    override fun sendMessage(message: BluetoothMessage) {
        if (connection != null) {
            try {
                connection?.sendMessage(message)
            } catch (e: BluetoothConnectionStateException) {
                throw IllegalStateException("Bluetooth message cannot be sent.", e)
            }
        } else {
            throw IllegalStateException("Bluetooth connection is not established.")
        }
    }

    @Throws(IOException::class)
    override fun receiveMessage(): BluetoothMessage {
        // Reads the field once into a local, so the null check and the call use the same
        // connection even if connect or listen replaces it in the meantime.
        val connection = this.connection
        if (connection != null) {
            try {
                return connection.receiveMessage()
            } catch (e: BluetoothConnectionStateException) {
                throw IllegalStateException("Bluetooth message cannot be received.", e)
            } catch (e: OutOfMemoryError) {
                throw IllegalStateException("Bluetooth message cannot be received.", e)
            }
        } else {
            throw IllegalStateException("Bluetooth connection is not established.")
        }
    }
}
