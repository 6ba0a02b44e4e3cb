package com.belrevia.bto.lib.protocol.message.data

/**
 * Sensor readings, each named after a Sensor constant. The reading of a sensor is found through
 * the [SensorReading] getter named after that sensor.
 */
class SensorData(var sensors: List<SensorValue> = emptyList()) : MessageData() {

    class SensorValue(var name: String = "", var reading: SensorReading = SensorReading())
}
