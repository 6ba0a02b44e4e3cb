/*
 * Lists the frame formats with their lowercase wire strings. fromValue matches a string back
 * case-sensitively and throws IllegalArgumentException for anything else.
 */
package com.belrevia.bto.lib.protocol.frame

/**
 * FrameFormat format, part of the protocol
 */
enum class FrameFormat(val value: String) {
    AVI("avi"),
    JPEG("jpeg");

    companion object {
        fun fromValue(value: String): FrameFormat = when (value) {
            AVI.value -> AVI
            JPEG.value -> JPEG
            else -> throw IllegalArgumentException("Invalid FrameFormat value: $value")
        }
    }
}
