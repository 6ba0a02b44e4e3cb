package com.belrevia.bto.lib.bluetooth.exceptions

import java.io.IOException

/**
 * A failed client connect to address, wrapping the socket's error as cause. An IOException,
 * since it only adds the address to the socket's IOException: callers that handle connect's I/O
 * failures handle it too.
 */
class BluetoothConnectException(address: String, cause: Throwable) :
    IOException("Unable to connect to remote device, address: $address", cause)
