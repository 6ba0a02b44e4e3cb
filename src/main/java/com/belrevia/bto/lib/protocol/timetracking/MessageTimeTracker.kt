package com.belrevia.bto.lib.protocol.timetracking

/**
 * Tracks sent messages that wait for a reply and tells the listeners about those that time out.
 */
interface MessageTimeTracker {

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    /**
     * Starts the wait for a reply to the message with [messageId].
     */
    fun registerMessage(messageId: Int)

    /**
     * Ends the wait for the message with [messageId], as its reply arrived.
     */
    fun unRegisterMessage(messageId: Int)

    interface Listener {
        fun onMessageTimeOuted(messageId: Int)
    }
}
