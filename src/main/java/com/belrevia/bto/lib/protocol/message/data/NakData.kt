package com.belrevia.bto.lib.protocol.message.data

/**
 * Rejects the message with id [msgId]; [errCode] tells why.
 */
class NakData(var msgId: Int = 0) : MessageData() {
    var errCode: Int = 0
}
