package com.belrevia.bto.lib.bluetooth.ble

import java.util.UUID

/**
 * GATT profile of the glasses: a UART-style service with one characteristic per direction.
 * RX and TX are named from the phone's side: RX (...0003) is the one the glasses notify the phone
 * on, TX (...0002) is the one the phone writes to.
 */
object ToozBleProfile {

    val UART_SERVICE_UUID: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")

    val RX_CHARACTERISTIC_UUID: UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")

    val TX_CHARACTERISTIC_UUID: UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")

    /**
     * The standard Client Characteristic Configuration descriptor of RX, written to turn its
     * notifications on.
     */
    val RX_CHARACTERISTIC_DESCRIPTOR_UUID: UUID =
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
}
