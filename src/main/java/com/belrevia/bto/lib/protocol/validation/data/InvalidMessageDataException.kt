package com.belrevia.bto.lib.protocol.validation.data

import com.belrevia.bto.lib.protocol.ProtocolException

/**
 * CODE 3 marks a well-formed message whose data fails validation.
 */
class InvalidMessageDataException(message: String) : ProtocolException(CODE, message) {
    companion object {
        const val CODE = 3
    }
}
