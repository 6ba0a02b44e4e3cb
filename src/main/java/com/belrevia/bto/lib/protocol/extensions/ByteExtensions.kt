package com.belrevia.bto.lib.protocol.extensions

/**
 * Formats the byte as a 0x-prefixed two digit hex code
 */
fun Byte.toHexString(): String = "0x%02X".format(this)

/**
 * Formats the bytearray to a hex string
 */
fun ByteArray.toHexString(): String =
    joinToString(
        separator = " ",
        prefix = "[",
        postfix = "]",
        transform = { it.toHexString() }
    )

/**
 * Returns the byte as positive integer
 */
fun Byte.toPositiveInt(): Int = toInt() and 0xFF

/**
 * Returns the short as positive integer
 */
fun Short.toPositiveInt(): Int = toInt() and 0xFFFF
