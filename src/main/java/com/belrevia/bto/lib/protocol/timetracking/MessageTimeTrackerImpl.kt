/*
 * Tracks how long each registered message id has waited and notifies every listener when a wait
 * exceeds the timeout in milliseconds. A one-second RxJava interval checks the stamps, but it runs
 * only while listeners are attached: the first addListener starts it, and removing the last
 * listener stops it.
 */
package com.belrevia.bto.lib.protocol.timetracking

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class MessageTimeTrackerImpl(
    private val timeout: Long = DEFAULT_TIMEOUT
) : MessageTimeTracker {

    /**
     * Read on the interval's thread while callers add and remove, so iteration uses a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<MessageTimeTracker.Listener>()
    private val messageTimestamps = ConcurrentHashMap<Int, Long>()

    private var timeTrackerDisposable: Disposable? = null

    override fun addListener(listener: MessageTimeTracker.Listener) {
        if (listeners.isEmpty()) {
            startTimeTracking()
        }
        listeners.add(listener)
    }

    override fun removeListener(listener: MessageTimeTracker.Listener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            stopTimeTracking()
        }
    }

    override fun registerMessage(messageId: Int) {
        // Registering an id again overwrites its stamp, which restarts its wait.
        messageTimestamps[messageId] = System.currentTimeMillis()
    }

    override fun unRegisterMessage(messageId: Int) {
        messageTimestamps.remove(messageId)
    }

    private fun startTimeTracking() {
        Timber.d("Start time tracking")
        timeTrackerDisposable?.dispose()
        timeTrackerDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .subscribe {
                checkForTimeout()
            }
    }

    private fun stopTimeTracking() {
        Timber.d("Stop time tracking")
        timeTrackerDisposable?.dispose()
    }

    private fun checkForTimeout() {
        val messageIds = messageTimestamps.keys
        for (id in messageIds) {
            // The id may have been unregistered between reading the keys and this lookup, so a
            // missing stamp is skipped.
            val timestamp = messageTimestamps[id] ?: continue
            // The elapsed time must be strictly greater than the timeout, so with the 1000 ms
            // default and one-second ticks a message is usually reported one or two ticks after it
            // is registered.
            if (System.currentTimeMillis() - timestamp > timeout) {
                Timber.d("Timeout message response, id: $id")
                // The stamp is removed before listeners are notified, so each registration is
                // reported at most once.
                messageTimestamps.remove(id)
                listeners.forEach { it.onMessageTimeOuted(id) }
            }
        }
    }

    companion object {

        private const val DEFAULT_TIMEOUT = 1000L // 1 second
    }
}
