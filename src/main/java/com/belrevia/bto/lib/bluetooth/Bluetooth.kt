/*
 * Defines a synchronous Bluetooth link contract. connect and listen return the connected device
 * directly, receiveMessage returns the next incoming message, and connect, listen and
 * receiveMessage declare IOException for failures.
 */
package com.belrevia.bto.lib.bluetooth

import com.belrevia.bto.lib.bluetooth.exceptions.BluetoothConnectException
import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import java.io.IOException

interface Bluetooth {

    val state: ConnectionState

    @Throws(BluetoothConnectException::class, IOException::class)
    fun connect(address: String): BluetoothDevice

    @Throws(IOException::class)
    fun listen(): BluetoothDevice

    @Throws(IOException::class)
    fun receiveMessage(): BluetoothMessage
    fun sendMessage(message: BluetoothMessage)

    fun disconnect()
}
