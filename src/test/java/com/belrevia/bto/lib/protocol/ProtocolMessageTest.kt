/*
 * Exercises the protocol layer end to end. wire() writes a BluetoothMessage with writeMessage and
 * parses it back with readMessage, and MessageDataConverter (imported as C) turns frames into
 * typed data and data back into JSON. The tests compare header fields, JSON and payload after the
 * round trip and check that each listed type converts both ways. They also check that malformed
 * input surfaces as InvalidMessageFormatException, how ACK and NAK are built, and the enum lookups
 * and byte helpers.
 */
package com.belrevia.bto.lib.protocol

import com.belrevia.bto.lib.protocol.extensions.readMessage
import com.belrevia.bto.lib.protocol.extensions.toHexString
import com.belrevia.bto.lib.protocol.extensions.toPositiveInt
import com.belrevia.bto.lib.protocol.extensions.writeMessage
import com.belrevia.bto.lib.protocol.frame.FrameFormat
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType
import com.belrevia.bto.lib.protocol.message.MessageDataConverter as C
import com.belrevia.bto.lib.protocol.message.data.*
import com.belrevia.bto.lib.protocol.validation.InvalidMessageFormatException
import com.belrevia.bto.lib.protocol.validation.ValidationResult
import org.junit.Assert.*
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

/** Writes the message to bytes and reads it back, as the transports do. */
fun BluetoothMessage.wire(): BluetoothMessage {
    val out = ByteArrayOutputStream()
    DataOutputStream(out).writeMessage(this)
    // The reader gets exactly the bytes the writer produced. Any difference in field order or
    // width between the two shows up below as mismatched headers or bodies.
    return DataInputStream(ByteArrayInputStream(out.toByteArray())).readMessage()
}

class ProtocolMessageTest {

    @Test fun `a message reads back from the wire and converts back to its data`() {
        val data = ConnectData("1.0", "12:00").apply { payload = byteArrayOf(1, 2, 3) }
        val sent = BluetoothMessage.createConnectMessage(data)
        val read = sent.wire()
        // The header values are compared as one list. jsonData and payloadData are arrays, so they
        // are checked separately by content.
        fun BluetoothMessage.head() =
            listOf(startFlag, messageId, messageType, timestamp, jsonSize, payloadSize, endFlag)
        assertEquals(sent.head(), read.head())
        // The JSON section holds only version and time; the payload travels in its own section.
        assertEquals("""{"version":"1.0","time":"12:00"}""", String(read.jsonData))
        assertArrayEquals(byteArrayOf(1, 2, 3), read.payloadData)
        val back = C.fromBluetoothMessage(read) as ConnectData
        assertEquals("1.0" to "12:00", back.version to back.time)
        // Each create call assigns a fresh messageId, even for identical data.
        assertNotEquals(sent.messageId, BluetoothMessage.createConnectMessage(data).messageId)
    }

    @Test fun `data with members converts both ways, every listed type reads, unknown fields are skipped`() {
        val values = listOf(WatchConfigData.Value(1, 2), WatchConfigData.Value(2, 0))
        val reading = SensorReading().apply { acceleration = doubleArrayOf(1.0, 2.0, 3.0) }
        // For each message, the JSON written at creation must equal the JSON produced again from
        // the data parsed off the wire. The converter's field order and formatting must therefore
        // match what the create methods write.
        listOf(
            BluetoothMessage.createWatchConfigMessage(WatchConfigData(values)),
            BluetoothMessage.createConfigureMessage(ConfigureData(listOf(ConfigureData.SensorOfInterest("LIGHT")))),
            BluetoothMessage.createSensorMessage(SensorData(listOf(SensorData.SensorValue("ACCELERATION", reading)))),
            BluetoothMessage.createIsWatchConnectedMessage(IsWatchConnectedData(true))
        ).forEach { assertEquals(String(it.jsonData), C.toJsonString(C.fromBluetoothMessage(it.wire()))) }
        assertEquals(values, C.fromJson(C.toJsonString(WatchConfigData(values)), WatchConfigData::class.java).values)
        assertEquals("""{"isConnected":true}""", C.toJsonString(IsWatchConnectedData(true)))
        // Every valid type except TEST_RESULTS must accept an empty JSON object without throwing.
        BluetoothMessageType.values().filter { it != BluetoothMessageType.TEST_RESULTS && it.isValid }.forEach {
            C.fromBluetoothMessage(BluetoothMessage.createGenericMessage(it.code, "{}".toByteArray(), byteArrayOf()))
        }
        // The unknown key "extra" is ignored. The JSON "payload" key is expected not to fill the
        // payload, which stays empty.
        val ack = C.fromJson("""{"msgId":3,"extra":1,"payload":"AQ=="}""", AckData::class.java)
        assertEquals(3 to 0, ack.msgId to ack.payload.size)
    }

    @Test fun `bad json, wrong shape and unknown type are format errors`() {
        // There are three faults: truncated JSON, msgId given as a string, and a type code that
        // fromCode maps to UNKNOWN. Each must raise InvalidMessageFormatException rather than a
        // parser's own exception.
        listOf(BluetoothMessageType.ACK.code to "{", BluetoothMessageType.ACK.code to """{"msgId":"x"}""",
            0x7E.toByte() to "{}").forEach { (type, json) ->
            val m = BluetoothMessage.createGenericMessage(type, json.toByteArray(), byteArrayOf())
            assertThrows(InvalidMessageFormatException::class.java) { C.fromBluetoothMessage(m) }
        }
    }

    @Test fun `ack for a valid result, nak carrying the code for an invalid one`() {
        val ack = BluetoothMessage.createAckNakMessage(5, ValidationResult.Valid)
        assertEquals(BluetoothMessageType.ACK.code, ack.messageType)
        assertEquals(5, (C.fromBluetoothMessage(ack) as AckData).msgId)
        // Invalid(3, "bad") yields a NAK whose msgId is the answered id 6 and whose errCode is the
        // 3 carried by the result.
        val nak = BluetoothMessage.createAckNakMessage(6, ValidationResult.Invalid(3, "bad"))
        assertEquals(BluetoothMessageType.NAK.code, nak.messageType)
        val nakData = C.fromBluetoothMessage(nak) as NakData
        assertEquals(6 to 3, nakData.msgId to nakData.errCode)
    }

    @Test fun `type codes and frame formats look up, unlisted values do not`() {
        BluetoothMessageType.values().forEach { assertSame(it, BluetoothMessageType.fromCode(it.code)) }
        // Unlisted type codes fall back to UNKNOWN. FrameFormat.fromValue, by contrast, throws
        // IllegalArgumentException for an unlisted value such as "png".
        assertSame(BluetoothMessageType.UNKNOWN, BluetoothMessageType.fromCode(0x7E))
        assertSame(FrameFormat.JPEG, FrameFormat.fromValue("jpeg"))
        assertThrows(IllegalArgumentException::class.java) { FrameFormat.fromValue("png") }
    }

    @Test fun `hex extensions`() {
        // Each byte prints as 0x plus two upper-case hex digits, space-separated inside brackets,
        // so byte -1 prints as FF.
        assertEquals("[0x01 0x13 0xFF]", byteArrayOf(1, 0x13, -1).toHexString())
        // toPositiveInt reads the bits as unsigned: byte -1 gives 255 and short -1 gives 65535.
        assertEquals(255, (-1).toByte().toPositiveInt())
        assertEquals(65535, (-1).toShort().toPositiveInt())
    }
}
