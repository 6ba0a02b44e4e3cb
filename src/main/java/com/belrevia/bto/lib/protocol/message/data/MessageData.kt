package com.belrevia.bto.lib.protocol.message.data

import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * Base of every message body. The JSON part of a message is made from the subclass's properties;
 * [payload] travels beside it as the message's binary payload, so it is kept out of the JSON:
 * Jackson ignores it both ways and Gson skips the transient field.
 */
abstract class MessageData {

    @get:JsonIgnore
    @set:JsonIgnore
    @Transient
    var payload: ByteArray = byteArrayOf()
}
