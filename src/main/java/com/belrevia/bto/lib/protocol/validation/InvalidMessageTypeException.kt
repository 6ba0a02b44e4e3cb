/*
 * Protocol error with code 2, raised when a message's type byte differs from the expected one;
 * getMessage formats both bytes as hex for the error text.
 */
package com.belrevia.bto.lib.protocol.validation

import com.belrevia.bto.lib.protocol.ProtocolException
import com.belrevia.bto.lib.protocol.extensions.toHexString

class InvalidMessageTypeException(expectedType: Byte, actualType: Byte) : ProtocolException(
    CODE,
    getMessage(expectedType, actualType)
) {
    companion object {
        const val CODE = 2
        fun getMessage(expectedType: Byte, actualType: Byte) = "Invalid message type, " +
            "expected: ${expectedType.toHexString()}, " +
            "actual: ${actualType.toHexString()}."
    }
}
