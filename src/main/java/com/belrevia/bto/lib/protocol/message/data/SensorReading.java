package com.belrevia.bto.lib.protocol.message.data;

/**
 * A sensor reading: one property per Sensor constant, null when that sensor has no reading.
 * Written in Java so each getter is a real member named "get" plus the sensor name, which the
 * data validator looks up by reflection.
 */
public class SensorReading {

    /** x, y, z */
    private double[] acceleration;
    /** x, y, z */
    private double[] gyroscope;
    /** x, y, z */
    private double[] magnetometer;
    /** x, y, z, w */
    private double[] rotation;
    private Double light;
    private Double temperature;

    public double[] getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(double[] acceleration) {
        this.acceleration = acceleration;
    }

    public double[] getGyroscope() {
        return gyroscope;
    }

    public void setGyroscope(double[] gyroscope) {
        this.gyroscope = gyroscope;
    }

    public double[] getMagnetometer() {
        return magnetometer;
    }

    public void setMagnetometer(double[] magnetometer) {
        this.magnetometer = magnetometer;
    }

    public double[] getRotation() {
        return rotation;
    }

    public void setRotation(double[] rotation) {
        this.rotation = rotation;
    }

    public Double getLight() {
        return light;
    }

    public void setLight(Double light) {
        this.light = light;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }
}
