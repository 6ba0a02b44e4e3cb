/*
 * Binds every row of FoundDevicesAdapter and turns the visible state view into one letter per row,
 * then applies state changes and compares the whole row string after each. Each step starts from
 * the state the previous one left, so the order matters.
 */
package tech.raltatec.bto.garmin_companion.connectivity.view

import android.view.View
import android.widget.FrameLayout
import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tech.raltatec.bto.garmin_companion.R
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class FoundDevicesAdapterTest {
    private val devices = "ABC".map { BluetoothDevice("tooz $it", "$it", true) }
    private val adapter = FoundDevicesAdapter().apply { setDevices(devices, null) }

    @After fun tearDown() { stopKoin(); Timber.uprootAll() }

    /** Each row as shown: D not connected, P connecting, C connected, E error ("try again"). */
    private fun rows() = devices.indices.joinToString("") { i ->
        val h = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.onBindViewHolder(h, i)
        // The id order matches the letters "DPCE", and the first visible view picks the letter.
        val shown = listOf(R.id.button_connect, R.id.progress_state, R.id.button_disconnect, R.id.button_try_again)
            .map { h.itemView.findViewById<View>(it).visibility == View.VISIBLE }
        "DPCE"[shown.indexOf(true)].toString()
    }

    private fun check(expected: String, change: FoundDevicesAdapter.() -> Unit) {
        adapter.change()
        assertEquals(expected, rows())
    }

    /**
     * The expected results: connecting or connected marks only one row and resets the others, and
     * errors stay until setDevices. An unknown address changes nothing, and setDisconnected leaves
     * a connecting row unchanged.
     */
    @Test fun oneRowConnectedOrConnectingErrorsKept() {
        check("PDD") { setDeviceConnecting("A") }
        check("DCD") { setDeviceConnected("B") }
        check("PDE") { setDeviceError("C"); setDeviceConnecting("A") }
        check("PDE") { setDeviceError("X") }
        check("CDE") { setDeviceConnected("A") }
        check("DDE") { setDisconnected() }
        check("DPE") { setDeviceConnecting("B"); setDisconnected() }
        check("DCD") { setDevices(devices, devices[1]) }
        check("DDD") { setDevices(devices, BluetoothDevice("tooz X", "X", true)) }
    }
}
