/*
 * Checks decoded message data according to its runtime type. Configure data must name only entries
 * of the Sensor enum, and sensor data must carry a non-null reading for each sensor it lists.
 * Other MessageData types are accepted without checks.
 */
package com.belrevia.bto.lib.protocol.validation.data

import com.belrevia.bto.lib.protocol.message.data.ConfigureData
import com.belrevia.bto.lib.protocol.message.data.MessageData
import com.belrevia.bto.lib.protocol.message.data.SensorData
import com.belrevia.bto.lib.protocol.sensors.Sensor

object MessageDataValidatorImpl : MessageDataValidator {

    @Throws(InvalidMessageDataException::class)
    override fun validate(messageData: MessageData) {
        when (messageData) {
            is ConfigureData -> validateConfigureData(messageData)
            is SensorData -> validateSensorData(messageData)
        }
    }

    @Throws(InvalidMessageDataException::class)
    private fun validateConfigureData(configureData: ConfigureData) {
        configureData.sois.forEach { sensorOfInterest ->
            if (sensorOfInterest.name !in Sensor.values().map { it.name }) {
                throw InvalidMessageDataException("Invalid sensor name: ${sensorOfInterest.name}")
            }
        }
    }

    // Looks up the reading's getter for the sensor by name via reflection
    @Throws(InvalidMessageDataException::class)
    private fun validateSensorData(sensorData: SensorData) {
        sensorData.sensors.forEach { sensor ->
            if (sensor.reading::class.members
                .firstOrNull { it.name.contains("get${sensor.name}", true) }
                ?.call(sensor.reading) == null) {
                throw InvalidMessageDataException("Invalid sensor data: " +
                    "missing ${sensor.name} sensor reading")
            }
        }
    }
}
