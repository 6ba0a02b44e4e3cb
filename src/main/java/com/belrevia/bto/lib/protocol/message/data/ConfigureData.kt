package com.belrevia.bto.lib.protocol.message.data

/**
 * Chooses the sensors of interest, each named after a Sensor constant.
 */
class ConfigureData(var sois: List<SensorOfInterest> = emptyList()) : MessageData() {

    class SensorOfInterest(var name: String = "")
}
