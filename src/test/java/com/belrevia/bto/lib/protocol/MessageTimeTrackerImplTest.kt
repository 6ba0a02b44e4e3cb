/*
 * Checks MessageTimeTrackerImpl's timeout reporting. A registered message that is still registered
 * past the timeout is reported to listeners once. Unregistering it first means it is never
 * reported. The periodic check runs only while a listener is attached.
 */
package com.belrevia.bto.lib.protocol

import com.belrevia.bto.lib.protocol.timetracking.MessageTimeTracker
import com.belrevia.bto.lib.protocol.timetracking.MessageTimeTrackerImpl
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.util.concurrent.TimeUnit

/** The 1 s interval runs on a TestScheduler; message ages are real time, so the tests sleep past the timeout. */
class MessageTimeTrackerImplTest {
    private val scheduler = TestScheduler()
    private val timedOut = mutableListOf<Int>()
    private val listener = object : MessageTimeTracker.Listener {
        override fun onMessageTimeOuted(messageId: Int) { timedOut += messageId }
    }
    /**
     * The timeout is 200, and the 300 ms sleeps in both tests are chosen to exceed it.
     */
    private val tracker = MessageTimeTrackerImpl(200)

    /**
     * This handler is installed before any addListener call. The interval the tracker starts for
     * its first listener is therefore created on the TestScheduler, and it fires only when tick()
     * advances that scheduler.
     */
    @Before fun setUp() = RxJavaPlugins.setComputationSchedulerHandler { scheduler }
    @After fun tearDown() { tracker.removeListener(listener); RxJavaPlugins.reset() }

    private fun tick() = scheduler.advanceTimeBy(1, TimeUnit.SECONDS)

    @Test fun `a message left unanswered past the timeout is reported once, an answered one never`() {
        tracker.addListener(listener)
        tracker.registerMessage(1)
        tracker.registerMessage(2)
        tick()
        assertEquals(emptyList<Int>(), timedOut)
        Thread.sleep(300)
        tracker.unRegisterMessage(2)
        tick()
        // After the sleep, two ticks report message 1 only once, so a reported message is no
        // longer tracked. Message 2 never appears because it was unregistered first.
        tick()
        assertEquals(listOf(1), timedOut)
    }

    @Test fun `it ticks only while a listener exists`() {
        tracker.registerMessage(1)
        Thread.sleep(300)
        // No listener is attached yet, so this tick must change nothing.
        tick()
        tracker.addListener(listener)
        tracker.removeListener(listener)
        tick()
        // a tick without listeners would have dropped message 1 unreported
        tracker.addListener(listener)
        tick()
        assertEquals(listOf(1), timedOut)
    }
}
