// Stand-in for the glasses SDK's Sensor (toozifier), which no registry serves: the same enum as
// the protocol's Sensor.
package tooz.bto.toozifier.sensors

typealias Sensor = com.belrevia.bto.lib.protocol.sensors.Sensor
