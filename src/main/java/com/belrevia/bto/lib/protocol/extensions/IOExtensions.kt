/*
 * Reads and writes BluetoothMessage frames over data streams, with the fields in one fixed
 * big-endian order: start flag, id, type, timestamp, JSON length, payload length, JSON bytes,
 * payload bytes, end flag. readMessage and toByteArray must keep exactly this order, because the
 * stream holds no field tags and the length fields decide how many bytes follow. Start and end
 * flags are read as they come and passed into the message unchanged.
 */
package com.belrevia.bto.lib.protocol.extensions

import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.nio.ByteBuffer

fun DataInputStream.readMessage(): BluetoothMessage {
    val startFlag = readByte()
    val messageId = readInt()
    val messageType = readByte()
    val timestamp = readLong()
    val jsonSize = readShort()
    val payloadSize = readInt()
    // jsonSize is read as an unsigned short, so a stored 0xFFFF means 65535 bytes rather than -1.
    // payloadSize is signed, and a negative value makes readByteArray throw IOException.
    val jsonData = readByteArray(jsonSize.toPositiveInt())
    val payloadData = readByteArray(payloadSize)
    val endFlag = readByte()
    return BluetoothMessage(
        startFlag = startFlag,
        messageId = messageId,
        messageType = messageType,
        timestamp = timestamp,
        jsonSize = jsonSize,
        jsonData = jsonData,
        payloadSize = payloadSize,
        payloadData = payloadData,
        endFlag = endFlag
    )
}

/**
 * Collects exactly size bytes in chunks of at most DEFAULT_BUFFER_SIZE, looping because read may
 * return fewer bytes than asked for. A stream that ends before size is reached throws
 * EOFException, and size 0 returns an empty array without reading.
 */
private fun DataInputStream.readByteArray(size: Int): ByteArray {
    if (size < 0) throw IOException("Invalid data size: $size")
    // Capping the starting capacity means a large declared size does not allocate that much memory
    // before any data has arrived.
    val output = ByteArrayOutputStream(minOf(size, DEFAULT_BUFFER_SIZE))
    val buffer = ByteArray(minOf(size, DEFAULT_BUFFER_SIZE))
    var bytesRead = 0
    while (bytesRead < size) {
        when (val read = read(
            buffer,
            0,
            minOf(buffer.size, size - bytesRead)
        )) {
            -1 -> throw EOFException("This input stream has reached the end.")
            else -> {
                output.write(buffer, 0, read)
                bytesRead += read
            }
        }
    }
    return output.toByteArray()
}

fun DataOutputStream.writeMessage(message: BluetoothMessage) {
    write(message.toByteArray())
}

/**
 * Allocates exactly size bytes, so jsonSize and payloadSize must match the array lengths. If they
 * are smaller, put throws BufferOverflowException; if larger, the frame ends in trailing zero
 * bytes.
 */
fun BluetoothMessage.toByteArray(): ByteArray =
    ByteBuffer
        .allocate(size)
        .put(startFlag)
        .putInt(messageId)
        .put(messageType)
        .putLong(timestamp)
        .putShort(jsonSize)
        .putInt(payloadSize)
        .put(jsonData)
        .put(payloadData)
        .put(endFlag)
        .array()
