/*
 * Drives the glasses page (page 0) of MainActivity against RfcommGlasses g. It covers listing
 * paired and discovered devices and the connect handshake, where the app sends CONNECT and waits 5
 * s for CONNECTED. It also covers the fallback to listening when none comes, try again after a
 * failed connect or a remote drop, and disconnecting from either side. idleUntil drives the main
 * looper until a condition holds, and every row helper acts on row 0.
 */
package tech.raltatec.bto.garmin_companion.connectivity

import android.bluetooth.BluetoothAdapter
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.belrevia.bto.lib.bluetooth.classic.idleUntil
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.CONNECT
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.DISCONNECT
import com.belrevia.bto.lib.protocol.message.MessageDataConverter
import com.belrevia.bto.lib.protocol.message.data.ConnectData
import com.belrevia.bto.lib.protocol.message.data.ConnectedData
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.RfcommGlasses
import tech.raltatec.bto.garmin_companion.MainActivity
import tech.raltatec.bto.garmin_companion.R.id.*
import tech.raltatec.bto.garmin_companion.connectivity.viewmodel.ConnectionsViewModel
import timber.log.Timber
import tooz.bto.toozifier.ToozServiceStandIn
import tooz.bto.toozifier.ToozifierFactory

@RunWith(RobolectricTestRunner::class)
class GlassesPageTest {
    private val bt = BluetoothAdapter.getDefaultAdapter()
    /**
     * Pairing and start() are left to each test; without start() the app's connection attempt
     * fails.
     */
    private val g = RfcommGlasses()
    private lateinit var a: MainActivity

    @After fun tearDown() { g.stop(); stopKoin(); Timber.uprootAll() }

    private val looper = shadowOf(getMainLooper())
    private fun idle() = looper.idle()
    private fun launch() { a = Robolectric.buildActivity(MainActivity::class.java).setup().get(); idle() }
    private fun view(id: Int) = a.findViewById<View>(id)
    private val list get() = a.findViewById<RecyclerView>(scan_result_recyclerview)
    private fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(text_name).text }
    private fun shows(id: Int) = list.getChildAt(0).findViewById<View>(id).isVisible
    private fun click(id: Int) = list.getChildAt(0).findViewById<View>(id).performClick()
    /**
     * Row 0 showing its disconnect button is taken as the app being connected.
     */
    private fun connected() = shows(button_disconnect)

    private fun connect() {
        g.pair(); g.start(); launch()
        click(button_connect)
        idleUntil(::connected)
    }

    /** The glasses got CONNECT and the app's 5 s wait for CONNECTED is queued. */
    private fun awaitConnect() = idleUntil {
        // The latest task posted to the looper must be due more than 4 s from now, which is taken
        // as the 5 s wait being queued. idleFor durations in the tests therefore count from about
        // this point.
        CONNECT in g.receivedTypes && looper.lastScheduledTaskTime.toMillis() - SystemClock.uptimeMillis() > 4000
    }

    /**
     * Counts threads blocked in BluetoothServerSocket.accept, that is, waiting for an incoming
     * connection. Tests compare this against a count taken before launch.
     */
    private fun listening() = Thread.getAllStackTraces().values
        .count { s -> s.any { it.className == "android.bluetooth.BluetoothServerSocket" && it.methodName == "accept" } }

    @Test fun j5PairedToozListedScanShowsLoaderFoundAddedOnce() {
        g.pair()
        RfcommGlasses("Headphones", "AA:BB:CC:DD:EE:01").pair()
        launch()
        // Of the two paired devices, only g is listed; "Headphones" is not.
        assertEquals(listOf(g.name), names())
        assertFalse(bt.isDiscovering)
        view(button_scan).findViewById<View>(card_view).performClick()
        assertTrue(bt.isDiscovering)
        g.announceDiscoveryStarted()
        idle()
        // The discovery-started broadcast swaps the scan button for the loader.
        assertTrue(view(loader).isVisible && !view(button_scan).isVisible)
        val other = RfcommGlasses("TOOZ 2", "AA:BB:CC:DD:EE:02")
        for (d in listOf(g, g, other, RfcommGlasses("Speaker", "AA:BB:CC:DD:EE:03"))) d.announceFound()
        g.announceDiscoveryFinished()
        idle()
        // g, found twice, is listed once; "TOOZ 2" is added and "Speaker" is not. Discovery
        // finishing restores the scan button.
        assertEquals(listOf(g.name, other.name), names())
        assertTrue(!view(loader).isVisible && view(button_scan).isVisible)
    }

    @Test fun j5NonePairedStartsDiscovery() {
        shadowOf(bt).setBondedDevices(emptySet())
        launch()
        // With nothing paired, launch starts discovery on its own.
        assertTrue(bt.isDiscovering)
    }

    @Test fun j6ConnectReregistersShowsConnectingSendsConnectThenConnected() {
        // With answerConnect false, g does not reply CONNECTED by itself, so the test sends it at
        // a chosen time.
        g.answerConnect = false
        g.pair(); g.start(); launch()
        val os = ToozifierFactory.getInstance() as ToozServiceStandIn
        assertTrue(os.removeListener(a))
        click(button_connect)
        idle()
        // A second true means clicking connect registered the activity again, since the first
        // removeListener had removed it.
        assertTrue(os.removeListener(a))
        assertTrue(shows(progress_state) && !shows(button_connect))
        awaitConnect()
        val data = MessageDataConverter.fromBluetoothMessage(g.receivedMessages[0]) as ConnectData
        assertEquals("1.0.3-14faf5a", data.version)
        val time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(data.time)!!.time
        // The time field parses as date, time, milliseconds and zone offset, and lies within a
        // minute of now.
        assertTrue(abs(System.currentTimeMillis() - time) < 60_000)
        g.send(BluetoothMessage.createConnectedMessage(ConnectedData()))
        idleUntil(::connected)
        // Answered in time: no fallback to listening.
        looper.idleFor(Duration.ofSeconds(6))
        assertTrue(g.isConnected && connected())
    }

    @Test fun j6NoConnectedWithin5sFallsBackToListening() {
        val before = listening()
        g.answerConnect = false
        g.pair(); g.start(); launch()
        click(button_connect)
        awaitConnect()
        looper.idleFor(Duration.ofMillis(4900))
        // 4900 ms after the wait was queued, the link is still up. 100 ms later it is closed and a
        // new thread is listening.
        assertTrue(g.isConnected)
        looper.idleFor(Duration.ofMillis(100))
        idleUntil { !g.isConnected && listening() > before }
    }

    @Test fun j6FailedConnectShowsTryAgain() {
        // g is paired but not started, so nothing accepts the connection and the row ends on try
        // again.
        g.pair(); launch()
        g.device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close()
        click(button_connect)
        idleUntil { shows(button_try_again) }
    }

    @Test fun j6RemoteDropShowsTryAgainWhichReconnects() {
        connect()
        // The glasses end the link; the row must offer try again, and that button reconnects.
        g.dropLink()
        idleUntil { shows(button_try_again) }
        Thread.sleep(100) // the glasses take a fresh socket
        click(button_try_again)
        idleUntil(::connected)
    }

    @Test fun j7DisconnectResetsAtOnceAndDisconnectedFromGlassesClosesLink() {
        connect()
        val vm = ViewModelProvider(a)[ConnectionsViewModel::class.java]
        vm.searchWatch()
        idleUntil { vm.watchIsConnected() }
        click(button_disconnect)
        idle()
        // Disconnect resets the row and the watch state at once, before the glasses are seen to
        // receive DISCONNECT and close the link.
        assertTrue(shows(button_connect) && !vm.watchIsConnected())
        idleUntil { DISCONNECT in g.receivedTypes && !g.isConnected }
        Thread.sleep(100)
        click(button_connect)
        idleUntil(::connected)
        // After reconnecting, DISCONNECTED sent by the glasses closes the link and brings back the
        // connect button.
        g.send(BluetoothMessage.createDisconnectedMessage())
        idleUntil { !g.isConnected && shows(button_connect) }
    }
}
