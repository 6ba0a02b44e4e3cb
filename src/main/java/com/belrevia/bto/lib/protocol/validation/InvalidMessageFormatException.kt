package com.belrevia.bto.lib.protocol.validation

import com.belrevia.bto.lib.protocol.ProtocolException

/**
 * CODE 1 marks a message whose frame or JSON is malformed, or whose type is unknown.
 */
class InvalidMessageFormatException(message: String) : ProtocolException(CODE, message) {
    companion object {
        const val CODE = 1
    }
}
