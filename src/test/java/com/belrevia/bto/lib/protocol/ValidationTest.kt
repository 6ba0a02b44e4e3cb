/*
 * Tests the two validation steps. BluetoothMessageFormatValidator.validate checks a frame's flags,
 * type code and declared sizes and throws InvalidMessageFormatException. MessageDataValidatorImpl
 * checks parsed data and throws InvalidMessageDataException. frame() builds a frame that passes,
 * so each case changes a single field from it.
 */
package com.belrevia.bto.lib.protocol

import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType
import com.belrevia.bto.lib.protocol.message.MessageDataConverter
import com.belrevia.bto.lib.protocol.message.data.ConfigureData
import com.belrevia.bto.lib.protocol.message.data.SensorData
import com.belrevia.bto.lib.protocol.message.data.SensorData.SensorValue
import com.belrevia.bto.lib.protocol.message.data.SensorReading
import com.belrevia.bto.lib.protocol.validation.BluetoothMessageFormatValidator.validate
import com.belrevia.bto.lib.protocol.validation.InvalidMessageFormatException
import com.belrevia.bto.lib.protocol.validation.data.InvalidMessageDataException
import com.belrevia.bto.lib.protocol.validation.data.MessageDataValidatorImpl
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidationTest {

    /** A good ACK frame with `{}` as JSON, but for the field given. */
    private fun frame(start: Byte = 0x12, type: Byte = BluetoothMessageType.ACK.code, jsonSize: Short = 2,
                      payloadSize: Int = 0, end: Byte = 0x13) = BluetoothMessage(
        startFlag = start, messageType = type, jsonSize = jsonSize, jsonData = "{}".toByteArray(),
        payloadSize = payloadSize, endFlag = end)

    /**
     * Passes only if the data validator rejects the data.
     */
    private fun dataFails(data: com.belrevia.bto.lib.protocol.message.data.MessageData) =
        assertThrows(InvalidMessageDataException::class.java) { MessageDataValidatorImpl.validate(data) }

    @Test fun `good input passes both validators, bad input throws`() {
        val reading = SensorReading().apply { light = 3.0 }
        val m = BluetoothMessage.createSensorMessage(SensorData(listOf(SensorValue("LIGHT", reading)))).wire()
        validate(m)
        // The format check runs first, then the data parsed from the same frame is checked.
        MessageDataValidatorImpl.validate(MessageDataConverter.fromBluetoothMessage(m))
        assertThrows(InvalidMessageFormatException::class.java) { validate(frame(start = 0x11)) }
        // The reading names LIGHT but has no light value, so the data check must fail.
        dataFails(SensorData(listOf(SensorValue("LIGHT", SensorReading()))))
    }

    @Test fun `each format check fails on its own fault`() {
        // Each entry has one fault: end flag 0x14, type 0x7E, jsonSize 3 for the two bytes of
        // "{}", or payloadSize 1 with no payload.
        mapOf("end flag" to frame(end = 0x14), "message type" to frame(type = 0x7E),
            "json size" to frame(jsonSize = 3), "payload size" to frame(payloadSize = 1)
        ).forEach { (fault, m) ->
            val e = assertThrows(InvalidMessageFormatException::class.java) { validate(m) }
            // The message must begin "Invalid <fault>", which ties each frame to the check meant
            // to catch it. The message also serves as the failure text.
            assertTrue(e.message, e.message!!.startsWith("Invalid $fault"))
        }
    }

    @Test fun `configure names must match a sensor exactly, a sensor reading needs its sensor's getter`() {
        MessageDataValidatorImpl.validate(ConfigureData(listOf(ConfigureData.SensorOfInterest("TEMPERATURE"))))
        // Sensor names are matched case-sensitively, so lower-case "temperature" fails.
        dataFails(ConfigureData(listOf(ConfigureData.SensorOfInterest("temperature"))))
        // "FOO" names no sensor, so it fails even though the reading holds a light value.
        dataFails(SensorData(listOf(SensorValue("FOO", SensorReading().apply { light = 3.0 }))))
    }
}
