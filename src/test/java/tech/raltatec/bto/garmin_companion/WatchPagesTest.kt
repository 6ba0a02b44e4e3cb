/*
 * Runs MainActivity against RfcommGlasses g, which is paired and started before launch. g records
 * what it receives, answers watch searches while watchInReach is true, and sends messages on
 * request. watchConnectionPage walks page 1 through a timed-out search, a retry, a disconnect from
 * the glasses, a malformed status and a user disconnect. watchConfigurationPage seeds a stored
 * selection and checks the four-value limit, what is sent and what is stored. The link runs on
 * other threads, so until() alternates idling the main looper with short real sleeps.
 */
package tech.raltatec.bto.garmin_companion

import android.os.Looper.getMainLooper
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.DISCONNECT_WATCH
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.IS_WATCH_CONNECTED
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.SEARCH_WATCH
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.WATCH_CONFIG
import com.belrevia.bto.lib.protocol.message.data.WatchConfigData
import com.belrevia.bto.lib.protocol.message.data.WatchConfigData.Value as V
import com.google.gson.Gson
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.RfcommGlasses
import tech.raltatec.bto.garmin_companion.R.id.*
import tech.raltatec.bto.garmin_companion.connectivity.viewmodel.ConnectionsViewModel
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class WatchPagesTest {
    private lateinit var g: RfcommGlasses
    private lateinit var a: MainActivity
    /**
     * Looked up on each access; ViewModelProvider scoped to the activity returns the same instance
     * every time.
     */
    private val vm get() = ViewModelProvider(a)[ConnectionsViewModel::class.java]
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("common", 0)

    /**
     * g is set only once launch() has run, so a test that fails earlier skips g.stop().
     */
    @After fun tearDown() { if (::g.isInitialized) g.stop(); stopKoin(); Timber.uprootAll() }

    /**
     * idleFor advances the looper clock by ms and runs every task due by then. With 0 it runs only
     * what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun until(c: () -> Boolean) {
        val end = System.currentTimeMillis() + 3000
        // Fails once 3 s of real time pass. Each round runs main-looper tasks posted from the link
        // threads, then sleeps 10 ms to let those threads progress.
        while (!c()) { assertTrue(System.currentTimeMillis() < end); idle(); Thread.sleep(10) }
    }

    private fun page(i: Int): View {
        // Jumps to page i without animation. It then returns the root view of the fragment tagged
        // "f$i", and requireView throws if that view does not exist.
        a.findViewById<ViewPager2>(view_pager).setCurrentItem(i, false)
        idle()
        return a.supportFragmentManager.findFragmentByTag("f$i")!!.requireView()
    }

    private fun launch() {
        g = RfcommGlasses().apply { pair(); start() }
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    /** Connects the glasses through the row's connect button on the glasses page. */
    private fun connectGlasses() {
        page(0).findViewById<RecyclerView>(scan_result_recyclerview).getChildAt(0)
            .findViewById<View>(button_connect).performClick()
        until { vm.glassesConnectionState().value is ConnectionState.Connected }
    }

    @Test fun watchConnectionPage() {
        launch()
        var p = page(1)
        fun v(id: Int) = p.findViewById<View>(id)
        fun shown(id: Int) = v(id).visibility == VISIBLE
        assertTrue(shown(connection_explanation_textview))
        // Until the glasses connect, the connect button is dimmed to alpha 0.15 and disabled.
        assertEquals(0.15f, v(button_connect).alpha)
        assertFalse(v(button_connect).isEnabled)

        connectGlasses()
        // p is read again after connecting; v and shown look it up at each call.
        p = page(1)
        assertEquals(GONE, v(connection_explanation_textview).visibility)
        assertEquals(1f, v(button_connect).alpha)
        assertTrue(v(button_connect).isEnabled)

        // No answer within 8 s: the error with "try again".
        g.watchInReach = false
        v(button_connect).performClick()
        idle()
        assertTrue(shown(progress_state) && !shown(button_connect))
        // Waiting for SEARCH_WATCH at the glasses makes sure the search has started before the
        // clock moves 8 s.
        until { SEARCH_WATCH in g.receivedTypes }
        idle(8000)
        assertTrue(shown(button_try_again) && !shown(progress_state))

        g.watchInReach = true
        v(button_try_again).performClick()
        until { shown(button_disconnect) }
        assertTrue(vm.watchConnectedOnce())

        // WATCH_DISCONNECTED from the glasses, an IS_WATCH_CONNECTED whose body does not parse,
        // then a positive one.
        g.send(BluetoothMessage.createWatchDisconnectedMessage())
        until { shown(button_connect) }
        // The unparsable body must not break the page. The next check, answered positively by g,
        // still brings back the disconnect button.
        g.send(BluetoothMessage.createGenericMessage(IS_WATCH_CONNECTED.code, "x".toByteArray(), byteArrayOf()))
        vm.checkIfWatchIsConnected()
        until { shown(button_disconnect) }

        v(button_disconnect).performClick()
        until { shown(button_connect) && !shown(button_disconnect) }
        // Disconnecting from the page sends DISCONNECT_WATCH to the glasses.
        assertTrue(DISCONNECT_WATCH in g.receivedTypes)
    }

    @Test fun watchConfigurationPage() {
        val key = "watchConfigPrefKey"
        // Stores a selection of characteristic 1, value 0 under the key the app reads, before
        // launch.
        prefs.edit().putString(key, """{"values":[{"characteristic":1,"value":0}]}""").commit()
        launch()
        connectGlasses()
        val p = page(2)
        // The nine rows in layout order, each reduced to the switch inside it; indices below refer
        // to this order.
        val all = listOf(
            switch_current_speed, switch_max_speed, switch_average_speed, switch_current_cadence,
            switch_curent_heart_rate, switch_max_heart_rate, switch_current_power, switch_max_power,
            switch_elapsed_distance
        ).map { p.findViewById<View>(it).findViewById<SwitchCompat>(settings_switch) }
        fun enabled() = all.indices.filter { all[it].isEnabled }
        fun configs() = g.receivedTypes.count { it == WATCH_CONFIG }
        val hint = p.findViewById<View>(connection_explanation_textview)
        // No switch accepts input until the watch connects.
        assertEquals(listOf<Int>(), enabled())
        assertEquals(VISIBLE, hint.visibility)

        // The watch connects: the stored selection is switched on, and sent again after 1 s.
        vm.searchWatch()
        until { all[0].isChecked && g.lastWatchConfig != null }
        assertEquals(all.indices.toList(), enabled())
        assertEquals(GONE, hint.visibility)
        assertEquals(listOf(V(1, 0)), g.lastWatchConfig!!.values)
        assertEquals(1, configs())
        idle(1000)
        until { configs() == 2 }

        // Three selected leave all free; the fourth locks the unchecked ones.
        all[5].performClick()
        all[1].performClick()
        idle()
        assertEquals(all.indices.toList(), enabled())
        all[8].performClick()
        idle()
        // With four checked, only the checked switches stay enabled, so one can be cleared but no
        // fifth can be chosen.
        assertEquals(listOf(0, 1, 5, 8), enabled())
        val four = listOf(V(1, 0), V(1, 1), V(2, 3), V(2, 1))
        until { g.lastWatchConfig!!.values == four }
        // The same four values are written to preferences as WatchConfigData JSON.
        assertEquals(four, Gson().fromJson(prefs.getString(key, null), WatchConfigData::class.java).values)

        all[0].performClick()
        idle()
        assertEquals(all.indices.toList(), enabled())
        until { g.lastWatchConfig!!.values == four.drop(1) }
        // Two sends on connect plus one per click on switches 5, 1, 8 and 0 gives 6.
        assertEquals(6, configs())
    }
}
