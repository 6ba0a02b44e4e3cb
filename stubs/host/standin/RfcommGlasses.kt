// Stand-in for the tooz glasses reached over Bluetooth Classic (RFCOMM): a device on Robolectric's
// default Bluetooth adapter that answers the app's messages through the streams of Robolectric's
// shared BluetoothSocket, reading and writing them with the project's own protocol code.
package standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent

import com.belrevia.bto.lib.protocol.extensions.readMessage
import com.belrevia.bto.lib.protocol.extensions.writeMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType
import com.belrevia.bto.lib.protocol.message.MessageDataConverter
import com.belrevia.bto.lib.protocol.message.data.ConnectedData
import com.belrevia.bto.lib.protocol.message.data.IsWatchConnectedData
import com.belrevia.bto.lib.protocol.message.data.WatchConfigData

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue

import kotlin.concurrent.thread

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers

import timber.log.Timber

/**
 * The glasses as the app sees them over RFCOMM. Creating one names the device on the default
 * adapter; [pair] makes it a paired device, and the announce methods play the adapter's discovery
 * broadcasts. [start] runs the glasses on a background thread until [stop]; call [stop] after each
 * test, since Robolectric's socket and devices are static.
 *
 * Robolectric hands every RFCOMM client one shared socket: what the glasses write to its input
 * feeder the app reads, and what the app writes lands in its output sink. A pipe fails a read once
 * the last thread that wrote to it has ended, so all writes to the app happen on the glasses' own
 * thread, and, since the app's writing threads end too, the glasses read only what is already in
 * the sink. A closed socket never connects
 * again, so once the app closes the link the glasses make a fresh socket for the next connect,
 * which must come after they have seen the close (a few milliseconds). Start one glasses at a
 * time: they would share the one socket.
 */
class RfcommGlasses(
    val name: String = "tooz glasses",
    val address: String = "00:11:22:33:44:55"
) {

    /**
     * When false, SEARCH_WATCH gets no answer.
     */
    @Volatile
    var watchInReach = true

    /**
     * When false, CONNECT gets no answer, so the app's wait for CONNECTED runs out.
     */
    @Volatile
    var answerConnect = true

    /**
     * Set by an answered SEARCH_WATCH, cleared by DISCONNECT_WATCH; IS_WATCH_CONNECTED reports it.
     */
    @Volatile
    var watchConnected = false
        private set

    /**
     * The last WATCH_CONFIG received, or null before any (or when it cannot be decoded).
     */
    @Volatile
    var lastWatchConfig: WatchConfigData? = null
        private set

    private val received = CopyOnWriteArrayList<BluetoothMessage>()

    /**
     * The messages received from the app so far, in order; CONNECT's data, for one, is read from
     * them.
     */
    val receivedMessages: List<BluetoothMessage>
        get() = received.toList()

    /**
     * The types of receivedMessages.
     */
    val receivedTypes: List<BluetoothMessageType>
        get() = received.map { BluetoothMessageType.fromCode(it.messageType) }

    private val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    /**
     * The adapter keeps one device object per address, so this is the one the app connects to.
     */
    val device: BluetoothDevice = adapter.getRemoteDevice(address)

    /**
     * Whether the app holds an open link to the glasses.
     */
    val isConnected: Boolean
        get() = link?.socket?.isConnected == true

    private val outgoing = LinkedBlockingQueue<BluetoothMessage>()

    @Volatile
    private var running = false
    private var worker: Thread? = null

    @Volatile
    private var link: Link? = null

    init {
        shadowOf(device).setName(name)
    }

    /**
     * Makes the glasses a bonded device of the default adapter, beside any already bonded.
     */
    fun pair() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        val bondedDevices = HashSet<BluetoothDevice>(adapter.bondedDevices ?: emptySet())
        bondedDevices.add(device)
        shadowOf(adapter).setBondedDevices(bondedDevices)
    }

    fun announceDiscoveryStarted() {
        broadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
    }

    /**
     * Reports the glasses as found by the running discovery.
     */
    fun announceFound() {
        broadcast(
            Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, name)
        )
    }

    fun announceDiscoveryFinished() {
        broadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
    }

    private fun broadcast(intent: Intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent)
    }

    /**
     * Takes Robolectric's shared socket and starts answering on it.
     */
    fun start() {
        link = Link(takeSocket())
        running = true
        worker = thread(isDaemon = true, name = "rfcomm-glasses") { serve() }
    }

    /**
     * Sends a message of the glasses' own, for example DISCONNECTED.
     */
    fun send(message: BluetoothMessage) {
        outgoing.add(message)
    }

    /**
     * Drops the link from the glasses' side while the app still holds it open: the app's next read
     * ends as at a lost connection.
     */
    fun dropLink() {
        link?.end()
    }

    /**
     * Stops the glasses' thread and ends the link, so a read the app has blocked returns.
     */
    fun stop() {
        running = false
        worker?.join(STOP_TIMEOUT_MILLIS)
        worker = null
        link?.end()
        outgoing.clear()
    }

    private fun serve() {
        while (running) {
            val current = link ?: return
            if (current.socket.isConnected) {
                current.wasConnected = true
            } else if (current.wasConnected) {
                // The app closed the link: end it and get ready for the next connect.
                current.end()
                link = Link(freshSocket())
                continue
            }

            var idle = true
            outgoing.poll()?.let {
                write(current, it)
                idle = false
            }
            try {
                if (current.sink.available() > 0) {
                    answer(current, current.input.readMessage())
                    idle = false
                }
            } catch (e: IOException) {
                Timber.w("Glasses stand-in read failed: ${e.message}")
            }
            if (idle) {
                Thread.sleep(POLL_MILLIS)
            }
        }
    }

    private fun answer(current: Link, message: BluetoothMessage) {
        received.add(message)
        when (BluetoothMessageType.fromCode(message.messageType)) {
            BluetoothMessageType.CONNECT -> if (answerConnect) {
                write(current, BluetoothMessage.createConnectedMessage(ConnectedData()))
            }
            BluetoothMessageType.DISCONNECT -> write(current, BluetoothMessage.createDisconnectedMessage())
            BluetoothMessageType.SEARCH_WATCH -> if (watchInReach) {
                watchConnected = true
                write(current, BluetoothMessage.createWatchConnectedMessage())
            }
            BluetoothMessageType.DISCONNECT_WATCH -> {
                watchConnected = false
                write(current, BluetoothMessage.createWatchDisconnectedMessage())
            }
            BluetoothMessageType.IS_WATCH_CONNECTED_REQ -> write(
                current,
                BluetoothMessage.createIsWatchConnectedMessage(IsWatchConnectedData(watchConnected))
            )
            BluetoothMessageType.WATCH_CONFIG -> {
                lastWatchConfig = try {
                    MessageDataConverter.fromBluetoothMessage(message) as? WatchConfigData
                } catch (e: Exception) {
                    null
                }
            }
            else -> Timber.d("Glasses stand-in ignores $message")
        }
    }

    /**
     * A write the app can no longer read (its reading thread has ended) is dropped.
     */
    private fun write(current: Link, message: BluetoothMessage) {
        try {
            current.output.writeMessage(message)
            current.output.flush()
        } catch (e: IOException) {
            Timber.w("Glasses stand-in write failed: ${e.message}")
        }
    }

    /**
     * Robolectric makes its shared socket without a remote device, which the app reads once
     * connected, so the glasses' device is set into it.
     */
    private fun takeSocket(): BluetoothSocket {
        val socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID)
        ReflectionHelpers.setField(socket, "mDevice", device)
        return socket
    }

    /**
     * Robolectric hands out its one socket until reset, so a reset makes the next one new.
     */
    private fun freshSocket(): BluetoothSocket {
        synchronized(ShadowBluetoothDevice::class.java) {
            ShadowBluetoothDevice.reset()
        }
        return takeSocket()
    }

    /**
     * One socket and the glasses' ends of its streams.
     */
    private class Link(val socket: BluetoothSocket) {
        private val feeder: PipedOutputStream = shadowOf(socket).inputStreamFeeder
        val sink: PipedInputStream = shadowOf(socket).outputStreamSink
        val input = DataInputStream(sink)
        val output = DataOutputStream(feeder)

        /**
         * Set once the app has connected, so that a later closed state means the app closed it.
         */
        var wasConnected = false

        /**
         * Closing the feeder makes the app's read of it end with end of stream.
         */
        fun end() {
            try {
                feeder.close()
            } catch (e: IOException) {
                Timber.w("Glasses stand-in close failed: ${e.message}")
            }
        }
    }

    private companion object {
        /**
         * Serial Port Profile, the service the app connects to.
         */
        private val SERIAL_PORT_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private const val POLL_MILLIS = 5L
        private const val STOP_TIMEOUT_MILLIS = 1_000L
    }
}
