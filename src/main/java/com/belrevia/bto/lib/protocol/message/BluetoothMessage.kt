/*
 * Models one framed protocol message and builds each message type the protocol sends. Typed
 * factories turn a MessageData into JSON bytes through MessageDataConverter, attach the data's
 * binary payload, and fill in the header. Types without data get empty JSON and an empty payload.
 * Unless readMessage or a caller passes them explicitly, a new message takes its id from
 * MessageIdGenerator and its timestamp from the system clock when it is built. createAckNakMessage
 * turns a ValidationResult into an ACK or NAK reply, and the stream extensions serialize the
 * result, relying on size matching the field layout.
 */
package com.belrevia.bto.lib.protocol.message

import com.belrevia.bto.lib.protocol.extensions.toHexString
import com.belrevia.bto.lib.protocol.extensions.toPositiveInt
import com.belrevia.bto.lib.protocol.message.data.AckData
import com.belrevia.bto.lib.protocol.message.data.AlertData
import com.belrevia.bto.lib.protocol.message.data.AudioData
import com.belrevia.bto.lib.protocol.message.data.AudioStartData
import com.belrevia.bto.lib.protocol.message.data.ButtonData
import com.belrevia.bto.lib.protocol.message.data.ConfigurationData
import com.belrevia.bto.lib.protocol.message.data.ConfigureData
import com.belrevia.bto.lib.protocol.message.data.ConnectData
import com.belrevia.bto.lib.protocol.message.data.ConnectedData
import com.belrevia.bto.lib.protocol.message.data.ErrorData
import com.belrevia.bto.lib.protocol.message.data.FrameData
import com.belrevia.bto.lib.protocol.message.data.FrameDrawnData
import com.belrevia.bto.lib.protocol.message.data.IsWatchConnectedData
import com.belrevia.bto.lib.protocol.message.data.MessageData
import com.belrevia.bto.lib.protocol.message.data.NakData
import com.belrevia.bto.lib.protocol.message.data.SensorData
import com.belrevia.bto.lib.protocol.message.data.StatusData
import com.belrevia.bto.lib.protocol.message.data.TestData
import com.belrevia.bto.lib.protocol.message.data.TestResultsData
import com.belrevia.bto.lib.protocol.message.data.WatchConfigData
import com.belrevia.bto.lib.protocol.validation.ValidationResult
import java.nio.charset.Charset

/**
 * The constructor is internal, so code outside the module builds messages only through the
 * companion factories. jsonSize and payloadSize are stored as given and not checked against the
 * arrays. For example, 10 JSON bytes and a 100-byte payload give size 21 + 10 + 100 = 131.
 */
class BluetoothMessage internal constructor(
    val startFlag: Byte = START_FLAG, // Byte
    val messageId: Int = MessageIdGenerator.messageId, // Integer
    val messageType: Byte, // Byte
    val timestamp: Long = System.currentTimeMillis(), // Long
    val jsonSize: Short = 0, // Short
    val jsonData: ByteArray = byteArrayOf(), // ByteArray. Variable length
    val payloadSize: Int = 0, // Integer
    val payloadData: ByteArray = byteArrayOf(), // ByteArray. Variable length
    val endFlag: Byte = END_FLAG // Byte
) {
    // Size of a Bluetooth message is start+end flag (2 bytes)
    // + size of int type (messageId and payloadSize, 4*2=8 bytes)
    // + size of long type (8 bytes) + size of short type (2 bytes)
    // + size of byte type (1 byte). jsonDataSize and payloadDataSize are variable
    val size: Int
        get() = 21 + jsonSize.toPositiveInt() + payloadSize

    override fun toString(): String {
        val typeName = BluetoothMessageType.fromCode(messageType).typeName
        // JSON is decoded for display only when jsonSize is positive, and payload bytes are never
        // printed, only their count. A JSON length of 32768 or more becomes a negative Short, so
        // that JSON is left out of the string as well.
        val jsonData = if (jsonSize > 0) String(jsonData, jsonDataCharset) else ""
        return "BluetoothMessage($typeName, id: $messageId, type: ${messageType.toHexString()}, " +
                "timestamp: $timestamp, jsonSize: $jsonSize, " +
                "payloadSize: $payloadSize, json: $jsonData)"
    }

    /** BluetoothMessage factory constants and helper methods **/
    companion object {
        /**
         * All BtoApi messages have the same basic structure
         * - - - - -
         * Start flag : 0x12
         * Message id : 4 bytes
         * Message type : byte
         * Timestamp: long : 8 bytes
         * JSON Data String length :2 bytes
         * Payload data size: 4 bytes
         * JSON Data String : UTF-8
         * Payload data: Bytes
         * End Flag : 0x13
         * - - - - -
         */
        const val START_FLAG: Byte = 0x12
        const val END_FLAG: Byte = 0x13
        const val JSON_DATA_ENCODING = "UTF-8"
        /**
         * Resolved once when the companion object initialises. toString uses it to decode
         * jsonData.
         */
        val jsonDataCharset: Charset = Charset.forName(JSON_DATA_ENCODING)

        /**
         * Shared path for every typed factory that carries data. Each of jsonSize and payloadSize
         * is taken from its own array, so the header matches the bytes for lengths up to 65535.
         */
        private fun createBluetoothMessage(
            messageType: Byte,
            data: MessageData
        ): BluetoothMessage {
            val jsonData = MessageDataConverter.toJsonByteArray(data)
            // jsonSize is the JSON length cut down to a Short. Lengths from 32768 to 65535 become
            // negative shorts but read back correctly as unsigned; a longer array wraps, so 70000
            // bytes gives jsonSize 4464.
            return BluetoothMessage(
                messageType = messageType,
                jsonSize = jsonData.size.toShort(),
                jsonData = jsonData,
                payloadSize = data.payload.size,
                payloadData = data.payload
            )
        }

        /**
         * Builds a message from JSON and payload bytes that are already encoded, with no converter
         * involved. It narrows jsonSize the same way, and two empty arrays give a 21-byte
         * header-only message.
         */
        fun createGenericMessage(
            messageType: Byte,
            jsonData: ByteArray,
            payloadData: ByteArray
        ): BluetoothMessage {
            return BluetoothMessage(
                messageType = messageType,
                jsonSize = jsonData.size.toShort(),
                jsonData = jsonData,
                payloadSize = payloadData.size,
                payloadData = payloadData
            )
        }

        /**
         * Each factory below fixes one type code. Those that take data go through
         * createBluetoothMessage. The rest build a header-only message with empty JSON and an
         * empty payload, so size is 21.
         */
        fun createAckMessage(data: AckData) =
            createBluetoothMessage(BluetoothMessageType.ACK.code, data)
        fun createNakMessage(data: NakData) =
            createBluetoothMessage(BluetoothMessageType.NAK.code, data)
        fun createConnectMessage(data: ConnectData) =
            createBluetoothMessage(BluetoothMessageType.CONNECT.code, data)
        fun createConnectedMessage(data: ConnectedData) =
            createBluetoothMessage(BluetoothMessageType.CONNECTED.code, data)
        /**
         * Messages without data still get a fresh id and timestamp from the constructor defaults.
         */
        fun createDisconnectMessage() =
            BluetoothMessage(messageType = BluetoothMessageType.DISCONNECT.code)
        fun createDisconnectedMessage() =
            BluetoothMessage(messageType = BluetoothMessageType.DISCONNECTED.code)
        fun createConfigReqMessage() =
            BluetoothMessage(messageType = BluetoothMessageType.CONFIG_REQ.code)
        fun createConfigurationMessage(data: ConfigurationData) =
            createBluetoothMessage(BluetoothMessageType.CONFIGURATION.code, data)
        fun createConfigureMessage(data: ConfigureData) =
            createBluetoothMessage(BluetoothMessageType.CONFIGURE.code, data)
        fun createFrameMessage(data: FrameData) =
            createBluetoothMessage(BluetoothMessageType.FRAME.code, data)
        fun createFrameDrawnMessage(data: FrameDrawnData) =
            createBluetoothMessage(BluetoothMessageType.FRAME_DRAWN.code, data)
        fun createButtonMessage(data: ButtonData) =
            createBluetoothMessage(BluetoothMessageType.BUTTON.code, data)
        fun createSensorMessage(data: SensorData) =
            createBluetoothMessage(BluetoothMessageType.SENSOR.code, data)
        fun createStatusReqMessage() =
            BluetoothMessage(messageType = BluetoothMessageType.STATUS_REQ.code)
        fun createStatusMessage(data: StatusData) =
            createBluetoothMessage(BluetoothMessageType.STATUS.code, data)
        fun createAlertMessage(data: AlertData) =
            createBluetoothMessage(BluetoothMessageType.ALERT.code, data)
        fun createAudioMessage(data: AudioData) =
            createBluetoothMessage(BluetoothMessageType.AUDIO.code, data)
        fun createAudioStartMessage(data: AudioStartData) =
            createBluetoothMessage(BluetoothMessageType.AUDIO_START.code, data)
        fun createAudioStopMessage() =
            BluetoothMessage(messageType = BluetoothMessageType.AUDIO_STOP.code)
        fun createHomeScreenMessage() =
            BluetoothMessage(messageType = BluetoothMessageType.HOME_SCREEN.code)
        fun createErrorMessage(data: ErrorData) =
            createBluetoothMessage(BluetoothMessageType.ERROR.code, data)
        fun createTestMessage(data: TestData) =
            createBluetoothMessage(BluetoothMessageType.TEST.code, data)
        fun createTestResultsMessage(data: TestResultsData) =
            createBluetoothMessage(BluetoothMessageType.TEST_RESULTS.code, data)
        fun createSearchWatchMessage() =
            BluetoothMessage(messageType = BluetoothMessageType.SEARCH_WATCH.code)
        fun createDisconnectFromWatchMessage() =
            BluetoothMessage(messageType = BluetoothMessageType.DISCONNECT_WATCH.code)
        fun createWatchConnectedMessage() =
            BluetoothMessage(messageType = BluetoothMessageType.WATCH_CONNECTED.code)
        fun createWatchDisconnectedMessage() =
            BluetoothMessage(messageType = BluetoothMessageType.WATCH_DISCONNECTED.code)
        fun createWatchConfigMessage(data: WatchConfigData) =
            createBluetoothMessage(BluetoothMessageType.WATCH_CONFIG.code, data)
        fun createIsWatchConnectedMessage(data: IsWatchConnectedData) =
            createBluetoothMessage(BluetoothMessageType.IS_WATCH_CONNECTED.code, data)
        fun createIsWatchConnectedReqMessage() =
            BluetoothMessage(messageType = BluetoothMessageType.IS_WATCH_CONNECTED_REQ.code)

        /**
         * Replies to a received message. The reply's data holds the id of the message being
         * answered, while the reply itself takes a new id from the constructor default, so the two
         * ids differ.
         */
        fun createAckNakMessage(
            messageId: Int,
            validationResult: ValidationResult
        ) = when (validationResult) {
            is ValidationResult.Valid ->
                createAckMessage(AckData(messageId))
            is ValidationResult.Invalid ->
                createNakMessage(NakData(messageId).apply {
                    // apply assigns the validation code before createNakMessage runs, so the error
                    // code is already set when NakData is converted to JSON. Setting it later
                    // would leave it out of the sent bytes.
                    errCode = validationResult.code
                })
        }
    }
}
