package com.belrevia.bto.lib.protocol.validation

import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType

/**
 * Performs validations required to validate constructed message
 */
object BluetoothMessageFormatValidator {

    /**
     * Perform message validation.
     *
     * @param message a message to be validated
     * @throws InvalidMessageFormatException will be throw in message has invalid structure
     */
    @Throws(InvalidMessageFormatException::class)
    fun validate(message: BluetoothMessage) {
        // Checks run in this order and stop at the first failure, so only one problem is reported
        // per call.
        validateStartFlag(message)
        validateEndFlag(message)
        validateMessageType(message)
        validateJsonSize(message)
        validatePayloadSize(message)
    }

    /**
     * Performs start flag validation
     * @throws InvalidMessageFormatException start flag is invalid
     */
    private fun validateStartFlag(message: BluetoothMessage) {
        if (message.startFlag != BluetoothMessage.START_FLAG) {
            throw InvalidMessageFormatException("Invalid start flag: ${message.startFlag}")
        }
    }

    /**
     * Performs end flag validation
     * @throws InvalidMessageFormatException end flag is invalid
     */
    private fun validateEndFlag(message: BluetoothMessage) {
        if (message.endFlag != BluetoothMessage.END_FLAG) {
            throw InvalidMessageFormatException("Invalid end flag: ${message.endFlag}")
        }
    }

    /**
     * Performs message type validation
     * @throws InvalidMessageFormatException message type is invalid
     */
    @Throws(InvalidMessageFormatException::class)
    private fun validateMessageType(message: BluetoothMessage) {
        // The code is rejected unless the looked-up type reports isValid.
        val messageType = BluetoothMessageType.fromCode(message.messageType)

        if (!messageType.isValid) {
            throw InvalidMessageFormatException("Invalid message type: ${message.messageType}")
        }
    }

    /**
     * Performs json size validation
     * @throws InvalidMessageFormatException json size is invalid
     */
    private fun validateJsonSize(message: BluetoothMessage) {
        // The declared size must equal the real array length. A jsonSize of 5 with a 4-byte array
        // fails.
        if (message.jsonSize.toInt() != message.jsonData.size) {
            throw InvalidMessageFormatException(
                "Invalid json size: " +
                "${message.jsonSize.toInt()}, " +
                "array size: ${message.jsonData.size}"
            )
        }
    }

    /**
     * Performs payload size validation
     * @throws InvalidMessageFormatException payload size is invalid
     */
    private fun validatePayloadSize(message: BluetoothMessage) {
        // Same rule for the payload. A payloadSize of 0 passes only with an empty array.
        if (message.payloadSize != message.payloadData.size) {
            throw InvalidMessageFormatException(
                "Invalid payload size: " +
                "${message.payloadSize}, " +
                "array size: ${message.payloadData.size}"
            )
        }
    }
}
