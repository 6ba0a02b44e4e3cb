package com.belrevia.bto.lib.protocol.sensors

/**
 * The glasses' sensors. CONFIGURE and SENSOR messages name them by these constant names, exactly,
 * and SensorReading has one getter per constant named after it (getAcceleration for ACCELERATION).
 */
enum class Sensor {
    ACCELERATION,
    GYROSCOPE,
    MAGNETOMETER,
    ROTATION,
    LIGHT,
    TEMPERATURE
}
