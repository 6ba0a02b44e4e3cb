package com.belrevia.bto.lib.protocol.message

import java.util.concurrent.atomic.AtomicInteger

/**
 * Hands out message ids: each read of [messageId] gives the next one, also across threads.
 */
object MessageIdGenerator {

    private val lastMessageId = AtomicInteger()

    val messageId: Int
        get() = lastMessageId.incrementAndGet()
}
