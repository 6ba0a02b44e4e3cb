package com.belrevia.bto.lib.bluetooth.exceptions

import java.io.IOException

/**
 * Thrown when the socket is not connected for a send or receive. An IOException, so a receive
 * loop that catches IOException ends on a closed socket instead of crashing its thread.
 */
class BluetoothConnectionStateException(message: String) : IOException(message)
