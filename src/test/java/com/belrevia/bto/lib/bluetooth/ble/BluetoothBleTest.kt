/*
 * Runs BluetoothBle under Robolectric against the BleGlasses peers installed in setUp, with time
 * on the main looper advanced by hand through idle. A shared listener records connection states
 * and received messages in order, and the tests assert on those lists and on what the glasses
 * logged: message ids, JSON, payload and the size of each write to TX. The cases are the round
 * trip with a reconnect by listen, the one-at-a-time send queue with fragments and timeouts,
 * malformed and bodiless incoming frames, a link lost mid-frame, a disconnect during setup, and
 * the GATT callback's handling of back-to-back notifications.
 */
package com.belrevia.bto.lib.bluetooth.ble

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.os.Looper
import com.belrevia.bto.lib.bluetooth.async.Bluetooth
import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.protocol.extensions.toByteArray
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createConnectMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createConnectedMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createWatchConnectedMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.ACK
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.CONNECTED
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.FRAME
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.WATCH_CONNECTED
import com.belrevia.bto.lib.protocol.message.MessageDataConverter
import com.belrevia.bto.lib.protocol.message.data.AckData
import com.belrevia.bto.lib.protocol.message.data.ConnectData
import com.belrevia.bto.lib.protocol.message.data.ConnectedData
import com.belrevia.bto.lib.time.DateTimeFormat
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.BleGlasses
import java.nio.ByteBuffer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // no App, no Koin
class BluetoothBleTest {
    private lateinit var glasses: BleGlasses
    private lateinit var ble: BluetoothBle
    /**
     * Filled by listener in call order; tests compare whole lists, so an extra or repeated
     * callback fails them.
     */
    private val states = mutableListOf<ConnectionState>()
    private val received = mutableListOf<BluetoothMessage>()
    private val listener = object : Bluetooth.Listener {
        override fun onBluetoothMessageReceived(message: BluetoothMessage) { received.add(message) }
        // Errors are not recorded; no test here asserts on them.
        override fun onConnectionError(deviceAddress: String?, description: String) {}
        override fun onConnectionStateChanged(newState: ConnectionState) { states.add(newState) }
    }
    /**
     * The state expected once connect or listen reaches the default BleGlasses.
     */
    private val toGlasses = ConnectionState.Connected(BluetoothDevice(BleGlasses.NAME, BleGlasses.ADDRESS, false))

    @Before fun setUp() {
        // Found first by every scan, so neither its address nor its name may lead to it.
        BleGlasses("Watch", "C0:FF:EE:00:00:02").install()
        glasses = BleGlasses().install()
        // Built fresh for each test and after both peers are installed.
        ble = BluetoothBle(RuntimeEnvironment.getApplication())
    }

    /**
     * Runs the main-looper tasks due within the next ms of looper time; 0 runs only those already
     * due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun connect() { ble.connect(BleGlasses.ADDRESS, listener); idle(1_000) }
    private fun connectMessage() = createConnectMessage(ConnectData("1.0", DateTimeFormat.formatNow()))
    /**
     * Ids of the messages the glasses received, in arrival order.
     */
    private fun sentIds() = glasses.receivedMessages.map { it.messageId }

    @Test fun connectSendReceiveListenDisconnect() {
        connect()
        // Exactly one Connected, for the default glasses and not for the Watch peer found first.
        assertEquals(listOf(toGlasses), states)

        val message = connectMessage()
        ble.sendBluetoothMessage(message)
        idle(100)
        val got = glasses.receivedMessages.single()
        assertEquals(message.messageType, got.messageType)
        assertEquals(message.messageId, got.messageId)
        assertArrayEquals(message.jsonData, got.jsonData)
        assertEquals(listOf(message.size), glasses.txWriteSizes) // one write at MTU 512
        // ACK and CONNECTED came in two 20-byte notifications each.
        assertEquals(listOf(ACK.code, CONNECTED.code), received.map { it.messageType })
        // The ACK names the sent message's id in msgId.
        assertEquals(message.messageId, (MessageDataConverter.fromBluetoothMessage(received[0]) as AckData).msgId)

        ble.disconnect()
        idle(100)
        // Disconnect adds exactly one Disconnected, and connectionState agrees.
        assertEquals(listOf(toGlasses, ConnectionState.Disconnected), states)
        assertEquals(ConnectionState.Disconnected, ble.connectionState)

        // The same listener is reused, and listen ends connected to the default glasses again.
        ble.listen(listener)
        idle(1_000)
        assertEquals(toGlasses, states.last())
    }

    @Test fun sendQueue() {
        connect()
        // A second message waits until the first is ACKed, then goes out in 502-byte fragments.
        val payload = ByteArray(1_200) { it.toByte() }
        val frame = BluetoothMessage.createGenericMessage(FRAME.code, "{}".toByteArray(), payload)
        val first = connectMessage()
        ble.sendBluetoothMessage(first)
        ble.sendBluetoothMessage(frame)
        // Right after both sends only first is out; frame waits in the queue.
        assertEquals(listOf(first.messageId), sentIds())
        // 200 ms lets the glasses answer first, which frees the slot for frame.
        idle(200)
        assertEquals(listOf(first.messageId, frame.messageId), sentIds())
        assertArrayEquals(payload, glasses.receivedMessages[1].payloadData)
        // 502 + 502 + 219 = 1223 bytes, 21 more than the 1200-byte payload plus the 2-byte JSON;
        // drop(1) leaves out the write that carried first.
        assertEquals(listOf(502, 502, 219), glasses.txWriteSizes.drop(1))

        // Unanswered, a holds the slot for 5 s; b gives up after 40 tries (2 s) and is dropped.
        glasses.silent = true
        val a = connectMessage()
        val b = connectMessage()
        ble.sendBluetoothMessage(a)
        ble.sendBluetoothMessage(b)
        // 6 s passes a's 5-s hold, so c can go out; 40 tries in 2 s is one every 50 ms.
        idle(6_000)
        val c = connectMessage()
        ble.sendBluetoothMessage(c)
        idle(100)
        // b never reached the glasses.
        assertEquals(listOf(first.messageId, frame.messageId, a.messageId, c.messageId), sentIds())
    }

    @Test fun badFramesDiscardedOrPassedOnBodilessDelivered() {
        connect()
        // Each round sends a 21-byte frame with a negative value in one of its two size fields,
        // then a good CONNECTED that must still arrive.
        for (sizes in listOf(-1 to 0, 0 to -5)) {
            glasses.notify(
                ByteBuffer.allocate(21).put(0x12).putInt(1).put(0x01).putLong(0)
                    .putShort(sizes.first.toShort()).putInt(sizes.second).put(0x13).array(),
            )
            glasses.send(createConnectedMessage(ConnectedData()))
        }
        // An ACK whose body does not parse still reaches the listener and stops nothing.
        glasses.send(BluetoothMessage.createGenericMessage(ACK.code, "x".toByteArray(), byteArrayOf()))
        glasses.send(createWatchConnectedMessage()) // no JSON body
        idle(100)
        // Neither malformed frame reaches the listener and each following CONNECTED does, so
        // parsing resumes after a bad frame.
        assertEquals(listOf(CONNECTED.code, CONNECTED.code, ACK.code, WATCH_CONNECTED.code), received.map { it.messageType })
    }

    @Test fun linkDroppedMidFrameThenReconnected() {
        connect()
        // The first 20 bytes of a CONNECTED frame, as one notification, leave a frame
        // half-received when the link drops.
        glasses.notify(createConnectedMessage(ConnectedData()).toByteArray().copyOf(20))
        glasses.dropLink()
        idle(100)
        connect()
        glasses.send(createWatchConnectedMessage())
        idle(100)
        // Only WATCH_CONNECTED arrives: the half frame from before the drop is not delivered and
        // does not spoil the next message.
        assertEquals(listOf(WATCH_CONNECTED.code), received.map { it.messageType })
    }

    @Test fun disconnectBeforeNotificationsAreOn() {
        ble.connect(BleGlasses.ADDRESS, listener)
        shadowOf(Looper.getMainLooper()).idle() // GATT connected, RX and TX not yet looked up
        // Disconnecting at this point reports no state at all, neither Connected nor Disconnected,
        // even after 1 s.
        ble.disconnect()
        idle(1_000)
        assertEquals(listOf<ConnectionState>(), states)
    }

    @Test fun gattCallbackKeepsEachNotification() {
        val packets = mutableListOf<List<Byte>>()
        // Only the last lambda matters here: it records each notification's bytes.
        val callback = BluetoothGattCallbackImpl(ble.handler, { _, _ -> }, {}, {}, { packets.add(it.toList()) })
        // A GATT handle for another device, needed only as the callback's argument.
        val gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:03")
            .connectGatt(RuntimeEnvironment.getApplication(), false, callback)
        val rx = BluetoothGattCharacteristic(ToozBleProfile.RX_CHARACTERISTIC_UUID, PROPERTY_NOTIFY, PERMISSION_READ)
        // Both notifications arrive before the looper runs, and by then rx holds 2, so the test
        // passes only if each call's bytes are kept as they were when it was made.
        for (b in 1..2) {
            rx.value = byteArrayOf(b.toByte())
            callback.onCharacteristicChanged(gatt, rx)
        }
        // Runs the tasks already due, so the packets passed through ble.handler reach the list.
        idle(0)
        assertEquals(listOf(listOf<Byte>(1), listOf<Byte>(2)), packets)
    }
}
