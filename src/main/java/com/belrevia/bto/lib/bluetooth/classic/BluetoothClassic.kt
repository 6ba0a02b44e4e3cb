/*
 * Manages one classic Bluetooth serial connection on background threads and reports events to one
 * listener. connect and listen each start a thread that closes any current link, gets a new
 * BluetoothConnection from BluetoothConnector, then starts a second thread that loops on blocking
 * reads and passes each message to the listener. connectionState is recomputed from the current
 * connection on every read, and the setter tells the listener only when the value actually
 * changes. The listener passed to the latest connect or listen call replaces any earlier one, and
 * these threads share both connection and listener.
 */
package com.belrevia.bto.lib.bluetooth.classic

import android.bluetooth.BluetoothAdapter
import android.system.ErrnoException

import com.belrevia.bto.lib.bluetooth.async.Bluetooth
import com.belrevia.bto.lib.bluetooth.exceptions.BluetoothConnectionStateException
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.protocol.message.BluetoothMessage

import java.io.IOException

import kotlin.concurrent.thread

import timber.log.Timber

class BluetoothClassic(bluetoothAdapter: BluetoothAdapter) : Bluetooth {

    /**
     * Does the socket-level connect, accept and stop-listening work; this class only tracks the
     * connection that results.
     */
    private val connector = BluetoothConnector(bluetoothAdapter)
    /**
     * Null until the first successful connect or listen; after disconnect it still holds the
     * closed connection, whose own state then reads as Disconnected.
     */
    private var connection: BluetoothConnection? = null
    private var listener: Bluetooth.Listener? = null

    /**
     * Reading this property calls updateConnectionState, which assigns through the setter, so a
     * plain read can fire onConnectionStateChanged if the socket has changed underneath. The
     * setter writes field directly, so the getter and setter do not recurse into each other.
     */
    override var connectionState: ConnectionState = ConnectionState.Disconnected
        get() {
            updateConnectionState()
            return field
        }
        set(value) {
            if (field != value) {
                Timber.d("Connection state change, old state: $field, new state: $value")
                field = value
                listener?.onConnectionStateChanged(value)
            }
        }

    override fun connect(address: String, listener: Bluetooth.Listener) {
        this.listener = listener
        connect(address)
    }

    private fun connect(address: String) {
        Timber.d("Connect requested, address: $address, current connection state: $connectionState")
        // Runs on a new thread because connector.connect blocks for up to its connect timeout; any
        // failure reaches the listener as onConnectionError with the address.
        thread {
            // A repeated request for the address already connected does nothing, so no second read
            // loop is started for that link.
            if (!isConnectedToAddress(address)) {
                try {
                    disconnect()
                    connection = connector.connect(address)
                    updateConnectionState()
                    startReceivingBluetoothMessages()
                } catch (e: Exception) {
                    Timber.e("Connect failed with error: ${e.localizedMessage}")
                    listener?.onConnectionError(address, "Connect failure, message: ${e.message}")
                }
            }
        }
    }

    /**
     * Example: with state Connected to address A, a request for A returns true; a request for B,
     * or any Disconnected state, returns false and leads to a reconnect.
     */
    private fun isConnectedToAddress(address: String): Boolean {
        return connectionState.let { connectionState ->
            connectionState is ConnectionState.Connected && connectionState.remoteDevice.address == address
        }
    }

    override fun listen(listener: Bluetooth.Listener) {
        this.listener = listener
        listen()
    }

    private fun listen() {
        Timber.d("Listen requested, current connection state: $connectionState")
        thread {
            try {
                disconnect()
                connection = connector.listen()
                updateConnectionState()
                startReceivingBluetoothMessages()
            } catch (e: IOException) {
                Timber.d("Bluetooth listen is aborted or timeout")
            } catch (e: Exception) {
                Timber.e("Listen failed with error: ${e.localizedMessage}")
                listener?.onConnectionError(null, "Listen failure, message: ${e.message}")
            }
        }
    }

    override fun disconnect() {
        connector.stopListening()
        connection?.close()
        updateConnectionState()
    }

    /**
     * With no connection this only refreshes the state. If the connection reports its socket as
     * not connected, the state is refreshed and onConnectionError is sent; other send failures are
     * only logged.
     */
    override fun sendBluetoothMessage(message: BluetoothMessage) {
        connection?.let {
            try {
                it.sendMessage(message)
            } catch (e: BluetoothConnectionStateException) {
                Timber.e(e)
                updateConnectionState()
                listener?.onConnectionError(it.remoteDevice.address, "Sending message failure, message: ${e.message}")
            } catch (e: IllegalStateException) {
                Timber.e("Error sending bluetooth message: ${e.message}")
            } catch (e: ErrnoException) {
                Timber.e("Error sending bluetooth message: ${e.message}")
            } catch (e: IOException) {
                Timber.e("Error sending bluetooth message: ${e.message}")
            }
        } ?: run {
            updateConnectionState()
        }
    }

    /**
     * Reads until the socket reports disconnected. A read failure while the socket is still marked
     * connected closes it and reports the drop, and then the loop ends. OutOfMemoryError is logged
     * and the loop keeps reading.
     */
    private fun startReceivingBluetoothMessages() {
        thread {
            connection?.let {
                while (it.isConnected) {
                    try {
                        // wait for bluetooth message with blocking read (can throw IOException if remote dropped)
                        val message = it.receiveMessage()

                        // callback
                        listener?.onBluetoothMessageReceived(message)
                    } catch (e: IOException) {
                        Timber.e("Receive Bluetooth message failed with error: ${e.localizedMessage}")

                        if (it.isConnected) {
                            disconnect()
                            listener?.onConnectionError(
                                it.remoteDevice.address,
                                "Bluetooth connection dropped by remote device: ${it.remoteDevice}, cause: ${e.message}"
                            )
                        }
                        updateConnectionState()

                        break
                    } catch (e: OutOfMemoryError) {
                        Timber.e("Receive Bluetooth message failed with error: ${e.localizedMessage}")
                    }
                }
            }
        }
    }

    /**
     * Disconnected whenever there is no connection object; otherwise the state the connection
     * derives from its socket.
     */
    private fun updateConnectionState() {
        connectionState = connection?.connectionState ?: ConnectionState.Disconnected
    }
}
