/*
 * Runs BluetoothClassic against an RfcommGlasses peer that is paired and started anew for each
 * test, with a listener recording states, errors and message types. idleUntil mixes looper idling
 * with real sleeps, and the record lists are CopyOnWriteArrayList, so callbacks from any thread
 * are recorded and seen. One test checks that each state change is reported once, that a local
 * disconnect is no error and that a send on the closed link is one; the other checks that a remote
 * drop gives exactly one error and Disconnected.
 */
package com.belrevia.bto.lib.bluetooth.classic

import android.bluetooth.BluetoothAdapter
import android.os.Looper.getMainLooper
import com.belrevia.bto.lib.bluetooth.async.Bluetooth
import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.bluetooth.model.ConnectionState.Disconnected
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.CONNECTED
import com.belrevia.bto.lib.protocol.message.data.ConnectData
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.RfcommGlasses
import timber.log.Timber

/** Idles the main looper until [ok] holds, failing after 3 s. */
fun idleUntil(ok: () -> Boolean) {
    // Each pass checks ok first, so a condition already true returns at once; the 10 ms sleep
    // gives real time to work that runs outside the main looper.
    val end = System.currentTimeMillis() + 3000
    while (!ok()) { assertTrue(System.currentTimeMillis() < end); shadowOf(getMainLooper()).idle(); Thread.sleep(10) }
}

@RunWith(RobolectricTestRunner::class)
class BluetoothClassicTest {
    /**
     * Paired and started as a field, so before bt below is built, and stopped in tearDown.
     */
    private val g = RfcommGlasses().apply { pair(); start() }
    private val states = CopyOnWriteArrayList<ConnectionState>()
    private val errors = CopyOnWriteArrayList<String>()
    private val types = CopyOnWriteArrayList<Byte>()
    private val bt = BluetoothClassic(BluetoothAdapter.getDefaultAdapter())
    private val connected = ConnectionState.Connected(BluetoothDevice(g.name, g.address, true))

    @After fun tearDown() { g.stop(); stopKoin(); Timber.uprootAll() }

    private val listener = object : Bluetooth.Listener {
        override fun onBluetoothMessageReceived(message: BluetoothMessage) { types += message.messageType }
        override fun onConnectionError(deviceAddress: String?, description: String) { errors += "$deviceAddress $description" }
        override fun onConnectionStateChanged(newState: ConnectionState) { states += newState }
    }

    private fun connect() {
        bt.connect(g.address, listener)
        idleUntil { states.isNotEmpty() }
    }

    @Test fun stateChangesReportedOnceLocalCloseIsNoErrorSendOnClosedLinkIs() {
        connect()
        // Reading connectionState reports nothing: states still holds only connected at the end.
        repeat(3) { bt.connectionState }
        bt.connect(g.address, listener) // already connected there: nothing happens
        bt.sendBluetoothMessage(BluetoothMessage.createConnectMessage(ConnectData("1", "t")))
        idleUntil { CONNECTED.code in types }
        bt.disconnect()
        // Real time for the close to finish before the lists are checked.
        Thread.sleep(200)
        assertEquals(listOf(connected, Disconnected), states)
        assertEquals(listOf<String>(), errors)
        // After the disconnect a send reports one error, naming the glasses' address, and adds no
        // state.
        bt.sendBluetoothMessage(BluetoothMessage.createDisconnectMessage())
        assertEquals(1, errors.size)
        assertTrue(errors[0].startsWith("${g.address} Sending message failure"))
        assertEquals(2, states.size)
    }

    @Test fun remoteDropReportedAsError() {
        connect()
        g.dropLink()
        idleUntil { errors.isNotEmpty() }
        // Waits a little more, so a second error would be counted.
        Thread.sleep(100)
        assertEquals(1, errors.size)
        assertTrue(errors[0].startsWith("${g.address} Bluetooth connection dropped by remote device"))
        assertEquals(listOf(connected, Disconnected), states)
        assertEquals(Disconnected, bt.connectionState)
    }
}
