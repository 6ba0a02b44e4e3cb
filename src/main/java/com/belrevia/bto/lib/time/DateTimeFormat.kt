package com.belrevia.bto.lib.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats date-times for the protocol, in ISO-8601 with the local offset, e.g.
 * 2024-05-01T14:03:27.512+0200.
 */
object DateTimeFormat {

    private const val PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

    /**
     * The current date-time. A new formatter per call, as SimpleDateFormat is not thread-safe.
     */
    fun formatNow(): String = SimpleDateFormat(PATTERN, Locale.US).format(Date())
}
