/*
 * Drives ConnectionsViewModel without an activity. Its Bluetooth only appends sent messages to
 * `sent`, and incoming messages go straight to onBluetoothMessageReceived. Delayed work runs on
 * the main looper, which idle(ms) moves forward by exact amounts. The tests pin the 8 s search
 * deadline, the four-value cap, the restore of the stored selection when the watch connects, and
 * the 0 to 4 range of fromValue.
 */
package tech.raltatec.bto.garmin_companion

import android.os.Looper.getMainLooper
import com.belrevia.bto.lib.bluetooth.async.Bluetooth
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.WATCH_CONFIG
import com.belrevia.bto.lib.protocol.message.MessageDataConverter
import com.belrevia.bto.lib.protocol.message.data.IsWatchConnectedData
import com.belrevia.bto.lib.protocol.message.data.WatchConfigData
import com.belrevia.bto.lib.protocol.message.data.WatchConfigData.Value as V
import com.belrevia.bto.lib.time.DateTimeFormat
import com.google.gson.Gson
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.raltatec.bto.garmin_companion.connectivity.viewmodel.ConnectionsViewModel
import tech.raltatec.bto.garmin_companion.connectivity.viewmodel.ConnectionsViewModel.Char1WatchValue
import tech.raltatec.bto.garmin_companion.connectivity.viewmodel.ConnectionsViewModel.Char2WatchValue
import tech.raltatec.bto.garmin_companion.connectivity.viewmodel.ConnectionsViewModel.WatchConnectionState.*
import timber.log.Timber

/** The rules under the watch pages, on a view model whose transport records what it is given. */
@RunWith(RobolectricTestRunner::class)
class WatchRulesTest {
    private val sent = mutableListOf<BluetoothMessage>()
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("common", 0)
    /**
     * connectionState stays Disconnected, and connect, listen and disconnect do nothing. The only
     * visible effect of the view model is therefore what it sends.
     */
    private val vm = ConnectionsViewModel(DateTimeFormat, object : Bluetooth {
        override val connectionState = ConnectionState.Disconnected
        override fun connect(address: String, listener: Bluetooth.Listener) {}
        override fun listen(listener: Bluetooth.Listener) {}
        override fun disconnect() {}
        override fun sendBluetoothMessage(message: BluetoothMessage) { sent += message }
    }, null, prefs, Gson())

    @After fun tearDown() { stopKoin(); Timber.uprootAll() }

    private fun idle(ms: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Decodes each sent WATCH_CONFIG back into its value list, in send order.
     */
    private fun configs() = sent.filter { it.messageType == WATCH_CONFIG.code }
        .map { (MessageDataConverter.fromBluetoothMessage(it) as WatchConfigData).values }
    private fun receive(m: BluetoothMessage) = vm.onBluetoothMessageReceived(m)

    @Test fun watchSearchErrorsOnlyWhenUnansweredForEightSeconds() {
        vm.searchWatch()
        // A negative IS_WATCH_CONNECTED answer does not end the wait. The state is still
        // CONNECTING at 7999 ms and turns to ERROR at 8000.
        receive(BluetoothMessage.createIsWatchConnectedMessage(IsWatchConnectedData(false)))
        idle(7999)
        assertEquals(CONNECTING, vm.watchConnectionState().value)
        idle(1)
        assertEquals(ERROR, vm.watchConnectionState().value)

        vm.searchWatch()
        // WATCH_CONNECTED before the deadline keeps the state CONNECTED once 8 s pass.
        receive(BluetoothMessage.createWatchConnectedMessage())
        idle(8000)
        assertEquals(CONNECTED, vm.watchConnectionState().value)
    }

    @Test fun fourValueCapCountsEachValueOnce() {
        vm.onChar1ValueCheckChanged(Char1WatchValue.CURRENT_SPEED, true)
        vm.onChar2ValueCheckChanged(Char2WatchValue.MAX_POWER, true)
        vm.onChar2ValueCheckChanged(Char2WatchValue.ELAPSED_TIME, true)
        // Checking CURRENT_SPEED again counts only once, so three distinct values leave selection
        // allowed. The last send lists them in check order: CURRENT_SPEED as V(1, 0), MAX_POWER as
        // V(2, 4), ELAPSED_TIME as V(2, 2).
        vm.onChar1ValueCheckChanged(Char1WatchValue.CURRENT_SPEED, true)
        idle()
        assertEquals(true, vm.allowValueSelection().value)
        assertEquals(listOf(V(1, 0), V(2, 4), V(2, 2)), configs().last())
    }

    @Test fun storedSelectionRestoredWhenWatchConnects() {
        receive(BluetoothMessage.createWatchConnectedMessage())
        idle(1000)
        // With nothing stored, the restored selection is two empty lists and nothing is sent even
        // after 1 s.
        assertEquals(Pair(listOf<Any>(), listOf<Any>()), vm.selectedValuesLiveData.value)
        assertEquals(0, sent.size)

        val stored = listOf(V(1, 4), V(2, 2), V(3, 1))
        prefs.edit().putString("watchConfigPrefKey", Gson().toJson(WatchConfigData(stored))).commit()
        repeat(2) { receive(BluetoothMessage.createWatchConnectedMessage()) }
        idle(999)
        // At 999 ms the stored values are already shown: V(1, 4) as CURRENT_HEART_RATE and V(2, 2)
        // as ELAPSED_TIME. V(3, 1), whose characteristic is neither 1 nor 2, is left out.
        assertEquals(
            Pair(listOf(Char1WatchValue.CURRENT_HEART_RATE), listOf(Char2WatchValue.ELAPSED_TIME)),
            vm.selectedValuesLiveData.value
        )
        assertEquals(0, sent.size)
        idle(1)
        // At 1000 ms each of the two WATCH_CONNECTED messages has led to one send. Each send
        // carries the stored list unchanged, V(3, 1) included.
        assertEquals(listOf(stored, stored), configs())

        val four = listOf(V(1, 0), V(1, 1), V(2, 0), V(2, 1))
        prefs.edit().putString("watchConfigPrefKey", Gson().toJson(WatchConfigData(four))).commit()
        receive(BluetoothMessage.createWatchConnectedMessage())
        idle()
        // Four stored values fill the cap, so selection is locked right after the restore.
        assertEquals(false, vm.allowValueSelection().value)
    }

    @Test fun fromValueMapsZeroToFourOnly() {
        // fromValue maps 0 to 4 onto the constants in declaration order and throws
        // IllegalArgumentException for -1 and 5.
        assertEquals(Char1WatchValue.values().toList(), (0..4).map(Char1WatchValue::fromValue))
        assertEquals(Char2WatchValue.values().toList(), (0..4).map(Char2WatchValue::fromValue))
        for (i in listOf(-1, 5)) {
            assertThrows(IllegalArgumentException::class.java) { Char1WatchValue.fromValue(i) }
            assertThrows(IllegalArgumentException::class.java) { Char2WatchValue.fromValue(i) }
        }
    }
}
