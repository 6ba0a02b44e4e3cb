package com.belrevia.bto.lib.protocol.message.data

/**
 * The watch values the glasses show, as (characteristic, value) pairs.
 */
class WatchConfigData(var values: List<Value>? = null) : MessageData() {

    data class Value(var characteristic: Int = 0, var value: Int = 0)
}
