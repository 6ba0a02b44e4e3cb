/*
 * Wraps one connected RFCOMM socket and exchanges BluetoothMessage values over its streams. The
 * data streams are created once at construction and reused for every send and receive. Both
 * directions check the socket's connected flag first and throw BluetoothConnectionStateException
 * when it is false. Connection state is derived from the socket on each read, so closing the
 * socket turns it to Disconnected.
 */
package com.belrevia.bto.lib.bluetooth.classic

import android.bluetooth.BluetoothSocket
import android.system.ErrnoException

import com.belrevia.bto.lib.bluetooth.exceptions.BluetoothConnectionStateException
import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.bluetooth.model.toBluetoothDevice
import com.belrevia.bto.lib.protocol.extensions.readMessage
import com.belrevia.bto.lib.protocol.extensions.writeMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

import timber.log.Timber

internal class BluetoothConnection @Throws(IOException::class) constructor(private val bluetoothSocket: BluetoothSocket) {

    private val dataOutputStream: DataOutputStream = DataOutputStream(bluetoothSocket.outputStream)
    private val dataInputStream: DataInputStream = DataInputStream(bluetoothSocket.inputStream)

    /**
     * Captured once at construction, so it still names the peer after the socket closes.
     */
    val remoteDevice: BluetoothDevice = bluetoothSocket.remoteDevice.toBluetoothDevice()

    val isConnected get() = bluetoothSocket.isConnected

    val connectionState
        get() = if (isConnected) {
            ConnectionState.Connected(remoteDevice)
        } else {
            ConnectionState.Disconnected
        }

    @Throws(IOException::class, IllegalStateException::class, ErrnoException::class, BluetoothConnectionStateException::class)
    fun sendMessage(message: BluetoothMessage) {
        Timber.d("Sending Bluetooth message... (id: ${message.messageId})")
        if (bluetoothSocket.isConnected) {
            dataOutputStream.writeMessage(message)
            // Pushes any buffered bytes to the socket before the method returns.
            dataOutputStream.flush()
            Timber.d("Bluetooth message sent: $message")
        } else {
            throw BluetoothConnectionStateException("Bluetooth socket is not connected.")
        }
    }

    @Throws(OutOfMemoryError::class, IOException::class)
    fun receiveMessage(): BluetoothMessage {
        Timber.d("Receiving Bluetooth message...")
        if (bluetoothSocket.isConnected) {
            // Blocks until readMessage returns a whole message or the stream throws.
            return dataInputStream.readMessage().also { Timber.d("Bluetooth message received: $it") }
        } else {
            throw BluetoothConnectionStateException("Bluetooth socket is not connected.")
        }
    }

    fun close() {
        Timber.d("Close Bluetooth connection")
        // After this isConnected is false, so connectionState reports Disconnected and later sends
        // throw the not-connected exception.
        bluetoothSocket.close()
    }
}
