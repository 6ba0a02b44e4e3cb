/*
 * Creates classic Bluetooth connections on the Serial Port Profile service UUID, either by dialing
 * a remote address or by accepting one incoming client. Outgoing connects run a watchdog thread
 * that closes the socket after a timeout that depends on bonding, which turns a hanging connect
 * into an IOException. The server socket from listen is kept in a volatile field so that
 * stopListening, called from another thread, can close it and end a blocked accept.
 */
package com.belrevia.bto.lib.bluetooth.classic

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket

import com.belrevia.bto.lib.bluetooth.exceptions.BluetoothConnectException

import java.io.IOException
import java.util.UUID

import timber.log.Timber

internal class BluetoothConnector(private val bluetoothAdapter: BluetoothAdapter) {

    private val serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB") // Serial Port Profile UUID
    @Volatile
    private var serverSocket: BluetoothServerSocket? = null

    @Throws(BluetoothConnectException::class, IOException::class)
    fun connect(address: String): BluetoothConnection {
        Timber.d("Connect to remote device, address: $address")

        // getRemoteDevice throws IllegalArgumentException for a malformed address, and that
        // exception is not wrapped here.
        val remoteDevice = bluetoothAdapter.getRemoteDevice(address)
        val bluetoothSocket = remoteDevice.createRfcommSocketToServiceRecord(serviceUuid)

        // Bonded devices get 6 000 ms before the watchdog closes the socket; devices that are not
        // bonded get 20 000 ms.
        val connectTimeoutThread = if (remoteDevice.isBonded()) {
            ConnectTimeoutThread(bluetoothSocket, CONNECT_TIMEOUT_BONDED)
        } else {
            ConnectTimeoutThread(bluetoothSocket, CONNECT_TIMEOUT_NOT_BONDED)
        }

        // Discovery is cancelled first because an active scan slows down connection setup.
        bluetoothAdapter.cancelDiscovery()
        try {
            connectTimeoutThread.start()
            Timber.d("Calling Bluetooth socket connect")
            bluetoothSocket.connect()
            // Interrupting wakes the watchdog from its sleep, and its InterruptedException handler
            // returns without closing the socket.
            connectTimeoutThread.interrupt()
            Timber.d("Connected to remote device, address: ${bluetoothSocket.remoteDevice.address}, is connected: ${bluetoothSocket.isConnected}")
        } catch (e: IOException) {
            connectTimeoutThread.interrupt()
            Timber.d("Unable to connect to remote device, address: $address, message: ${e.message}")
            // A timeout also ends up here: the watchdog's close makes connect throw IOException,
            // which is reported as BluetoothConnectException.
            throw BluetoothConnectException(address, e)
        }

        return BluetoothConnection(bluetoothSocket)
    }

    @Throws(IOException::class)
    fun listen(): BluetoothConnection {
        Timber.d("Start listening for incoming Bluetooth connection")

        // listen use blocking accept call
        val serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("Tooz Bluetooth Service", serviceUuid)
        this.serverSocket = serverSocket
        Timber.d("Calling Bluetooth server socket accept")
        // Blocks until one client connects, or throws IOException when stopListening() closes the
        // server socket. If stopListening() runs first, the closed local copy throws here too.
        val bluetoothSocket = serverSocket.accept()
        // Closing the server socket right after the first accept means each listen call takes only
        // one client.
        stopListening()
        Timber.d("Connected to remote device, address: ${bluetoothSocket.remoteDevice.address}, is connected: ${bluetoothSocket.isConnected}")

        return BluetoothConnection(bluetoothSocket)
    }

    @Synchronized
    fun stopListening() {
        serverSocket?.close()
        serverSocket = null
    }

    private fun BluetoothDevice.isBonded() = bondState == BluetoothDevice.BOND_BONDED

    companion object {
        private const val CONNECT_TIMEOUT_BONDED: Long = 6_000
        private const val CONNECT_TIMEOUT_NOT_BONDED: Long = 20_000
    }

    private class ConnectTimeoutThread(private val bluetoothSocket: BluetoothSocket, private val timeout: Long) : Thread() {
        override fun run() {
            try {
                // If it is not interrupted within the timeout, closing the socket aborts the
                // blocked connect on the caller's thread.
                sleep(timeout)
                Timber.d("Connect timeout, closing the Bluetooth socket")
                bluetoothSocket.close()
            } catch (e: InterruptedException) {
            }
        }
    }
}
