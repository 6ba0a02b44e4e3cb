package com.belrevia.bto.lib.protocol.message.data

/**
 * Sent to open the session: the client's [version] and its current [time].
 */
class ConnectData(var version: String = "", var time: String = "") : MessageData()
