package com.belrevia.bto.lib.protocol.validation.data

import com.belrevia.bto.lib.protocol.message.data.MessageData

/**
 * Failure is signalled only by throwing. A normal return means the data passed.
 */
interface MessageDataValidator {

    /**
     * Validates data included in message. Throws [InvalidMessageDataException] if validation failed.
     */
    @Throws(InvalidMessageDataException::class)
    fun validate(messageData: MessageData)
}
