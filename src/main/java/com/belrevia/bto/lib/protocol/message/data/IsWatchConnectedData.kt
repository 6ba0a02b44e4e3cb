package com.belrevia.bto.lib.protocol.message.data

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Reply to IS_WATCH_CONNECTED_REQ. Named "isConnected" in the JSON; without the annotations
 * Jackson would name it "connected" after the getter isConnected().
 */
class IsWatchConnectedData(
    @get:JsonProperty("isConnected")
    @set:JsonProperty("isConnected")
    var isConnected: Boolean = false
) : MessageData()
