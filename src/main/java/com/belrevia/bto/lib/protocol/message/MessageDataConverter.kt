/*
 * Converts between the JSON payloads of BluetoothMessage and typed MessageData objects.
 * fromBluetoothMessage turns the type byte into a BluetoothMessageType and picks the data class
 * registered for it. It then passes the JSON bytes to fromJson, which decodes them with
 * BluetoothMessage.jsonDataCharset and parses them with a lenient mapper. The write side
 * serialises MessageData with a separate default mapper and encodes it with the same charset, so
 * both directions use one text encoding.
 */
package com.belrevia.bto.lib.protocol.message

import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.belrevia.bto.lib.protocol.message.data.AckData
import com.belrevia.bto.lib.protocol.message.data.AlertData
import com.belrevia.bto.lib.protocol.message.data.AudioData
import com.belrevia.bto.lib.protocol.message.data.AudioStartData
import com.belrevia.bto.lib.protocol.message.data.AudioStopData
import com.belrevia.bto.lib.protocol.message.data.ButtonData
import com.belrevia.bto.lib.protocol.message.data.ConfigReqData
import com.belrevia.bto.lib.protocol.message.data.ConfigurationData
import com.belrevia.bto.lib.protocol.message.data.ConfigureData
import com.belrevia.bto.lib.protocol.message.data.ConnectData
import com.belrevia.bto.lib.protocol.message.data.ConnectedData
import com.belrevia.bto.lib.protocol.message.data.DisconnectData
import com.belrevia.bto.lib.protocol.message.data.DisconnectWatchData
import com.belrevia.bto.lib.protocol.message.data.DisconnectedData
import com.belrevia.bto.lib.protocol.message.data.ErrorData
import com.belrevia.bto.lib.protocol.message.data.FrameData
import com.belrevia.bto.lib.protocol.message.data.FrameDrawnData
import com.belrevia.bto.lib.protocol.message.data.HomeScreenData
import com.belrevia.bto.lib.protocol.message.data.IsWatchConnectedData
import com.belrevia.bto.lib.protocol.message.data.IsWatchConnectedReqData
import com.belrevia.bto.lib.protocol.message.data.MessageData
import com.belrevia.bto.lib.protocol.message.data.NakData
import com.belrevia.bto.lib.protocol.message.data.SearchWatchData
import com.belrevia.bto.lib.protocol.message.data.SensorData
import com.belrevia.bto.lib.protocol.message.data.StatusData
import com.belrevia.bto.lib.protocol.message.data.StatusReqData
import com.belrevia.bto.lib.protocol.message.data.TestData
import com.belrevia.bto.lib.protocol.message.data.WatchConfigData
import com.belrevia.bto.lib.protocol.message.data.WatchConnectedData
import com.belrevia.bto.lib.protocol.message.data.WatchDisconnectedData
import com.belrevia.bto.lib.protocol.validation.InvalidMessageFormatException

internal object MessageDataConverter {
    /**
     * Maps each type to its payload class. TEST_RESULTS and UNKNOWN have no entry, so
     * fromBluetoothMessage rejects a message of either type, or of any byte no type uses, instead
     * of parsing it.
     */
    private val map = hashMapOf<BluetoothMessageType, Class<out MessageData>>(
            BluetoothMessageType.ACK to AckData::class.java,
            BluetoothMessageType.NAK to NakData::class.java,
            BluetoothMessageType.CONNECT to ConnectData::class.java,
            BluetoothMessageType.CONNECTED to ConnectedData::class.java,
            BluetoothMessageType.DISCONNECT to DisconnectData::class.java,
            BluetoothMessageType.DISCONNECTED to DisconnectedData::class.java,
            BluetoothMessageType.CONFIG_REQ to ConfigReqData::class.java,
            BluetoothMessageType.CONFIGURATION to ConfigurationData::class.java,
            BluetoothMessageType.CONFIGURE to ConfigureData::class.java,
            BluetoothMessageType.FRAME to FrameData::class.java,
            BluetoothMessageType.FRAME_DRAWN to FrameDrawnData::class.java,
            BluetoothMessageType.BUTTON to ButtonData::class.java,
            BluetoothMessageType.SENSOR to SensorData::class.java,
            BluetoothMessageType.STATUS_REQ to StatusReqData::class.java,
            BluetoothMessageType.STATUS to StatusData::class.java,
            BluetoothMessageType.ALERT to AlertData::class.java,
            BluetoothMessageType.AUDIO to AudioData::class.java,
            BluetoothMessageType.AUDIO_START to AudioStartData::class.java,
            BluetoothMessageType.AUDIO_STOP to AudioStopData::class.java,
            BluetoothMessageType.HOME_SCREEN to HomeScreenData::class.java,
            BluetoothMessageType.ERROR to ErrorData::class.java,
            BluetoothMessageType.TEST to TestData::class.java,

            BluetoothMessageType.SEARCH_WATCH to SearchWatchData::class.java,
            BluetoothMessageType.DISCONNECT_WATCH to DisconnectWatchData::class.java,
            BluetoothMessageType.WATCH_CONNECTED to WatchConnectedData::class.java,
            BluetoothMessageType.WATCH_DISCONNECTED to WatchDisconnectedData::class.java,
            BluetoothMessageType.WATCH_CONFIG to WatchConfigData::class.java,
            BluetoothMessageType.IS_WATCH_CONNECTED_REQ to IsWatchConnectedReqData::class.java,
            BluetoothMessageType.IS_WATCH_CONNECTED to IsWatchConnectedData::class.java
                                                                                       )

    /**
     * Writing uses Jackson's default settings; the reading option below applies only to
     * readMapper.
     */
    private val writeMapper = ObjectMapper()

    /**
     * Ignores JSON fields that the target class lacks, so a payload with extra keys still parses.
     * With Jackson's default, an unknown field raises a JsonMappingException subtype, and fromJson
     * would reject the message.
     */
    private val readMapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)


    /**
     * Parses JSON into classOfT and turns Jackson's syntax and mapping failures into
     * InvalidMessageFormatException, keeping Jackson's detail text when there is one.
     */
    @Throws(InvalidMessageFormatException::class)
    fun <T> fromJson(json: String, classOfT: Class<T>): T {
        return try {
            readMapper.readValue(json, classOfT)
        } catch (ex: JsonParseException) {
            throw InvalidMessageFormatException(
                    if (ex.message != null)
                        "Invalid JSON string. The JSON data part of the message cannot be parsed. Details: ${ex.message}"
                    else
                        "Invalid JSON string. The JSON data part of the message cannot be parsed."
                                               )
        } catch (ex: JsonMappingException) {
            throw InvalidMessageFormatException(
                    if (ex.message != null)
                        "Invalid JSON data. The JSON data part of the message does not match the expected structure. Details: ${ex.message}"
                    else
                        "Invalid JSON data. The JSON data part of the message does not match the expected structure."
                                               )
        }
    }

    /**
     * Byte form of fromJson: it decodes with the protocol's JSON charset first, so callers pass
     * the raw payload bytes unchanged.
     */
    @Throws(InvalidMessageFormatException::class)
    fun <T> fromJson(json: ByteArray, classOfT: Class<T>): T {
        return fromJson(String(json, BluetoothMessage.jsonDataCharset), classOfT)
    }

    /**
     * Chooses the payload class from the type byte and parses jsonData into it. The caller must
     * cast the result to the concrete subclass.
     */
    @Throws(InvalidMessageFormatException::class)
    fun fromBluetoothMessage(message: BluetoothMessage): MessageData {
        // Bytes that match no type come back as UNKNOWN, which has no class in map, so they fall
        // to the else branch.
        val type = BluetoothMessageType.fromCode(message.messageType)
        if (map.containsKey(type) && map[type] != null) {
            return fromJson(message.jsonData, map[type]!!)
        } else {
            // toInt() sign-extends the byte, so an unregistered code such as 0x90 is reported as
            // -112.
            throw InvalidMessageFormatException("The type of the Bluetooth message is unknown to this client (type: ${message.messageType.toInt()}).")
        }
    }


    /**
     * Serialises the runtime class of messageData, because Jackson's writeValueAsString uses the
     * object's actual class.
     */
    fun toJsonString(messageData: MessageData): String {
        return writeMapper.writeValueAsString(messageData)
    }

    /**
     * Encodes with the same charset that fromJson(ByteArray) decodes with, so the bytes written
     * parse back to the same text.
     */
    fun toJsonByteArray(messageData: MessageData): ByteArray {
        return toJsonString(messageData).toByteArray(BluetoothMessage.jsonDataCharset)
    }

}
