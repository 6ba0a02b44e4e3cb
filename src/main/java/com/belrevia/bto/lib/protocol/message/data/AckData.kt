package com.belrevia.bto.lib.protocol.message.data

/**
 * Acknowledges the message with id [msgId].
 */
class AckData(var msgId: Int = 0) : MessageData()
