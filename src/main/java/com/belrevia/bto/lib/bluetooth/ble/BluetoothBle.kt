/*
 * Implements the listener-based Bluetooth interface over BLE using the Blessed central manager.
 * connect or listen starts a scan, and a matching peripheral stops the scan and is connected. The
 * connection then requests an MTU of 512, waits for it, picks the RX and TX characteristics and
 * enables RX notifications; a successful notification update reports Connected. Notification bytes
 * build up in one stream until a whole frame is present, which is parsed and handed to the
 * listener. Outgoing frames are written in MTU-sized fragments, one unanswered message at a time,
 * with retries on the main-looper handler that the central manager also uses.
 */
package com.belrevia.bto.lib.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.belrevia.bto.lib.bluetooth.async.Bluetooth
import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType
import com.belrevia.bto.lib.protocol.message.MessageDataConverter
import com.belrevia.bto.lib.protocol.message.data.AckData
import com.belrevia.bto.lib.protocol.message.data.NakData
import com.belrevia.bto.lib.protocol.validation.InvalidMessageFormatException
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothCentralManagerCallback
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.BluetoothPeripheralCallback
import com.welie.blessed.BondState
import com.welie.blessed.GattStatus
import com.welie.blessed.HciStatus
import com.welie.blessed.ScanFailure
import com.welie.blessed.WriteType
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.Locale

class BluetoothBle(
    private val context: Context,
) : Bluetooth {

    /**
     * The listener is told only when the new value differs, by equals, from the current one, so
     * repeated Disconnected reports from several callbacks are collapsed.
     */
    @Volatile
    override var connectionState: ConnectionState = ConnectionState.Disconnected
        set(value) {
            if (field != value) {
                field = value
                listener?.onConnectionStateChanged(field)
            }
        }

    private var bluetoothCentralManager: BluetoothCentralManager? = null
    private var bluetoothPeripheralCallback: BluetoothPeripheralCallback? = null
    private var bluetoothCentralManagerCallback: BluetoothCentralManagerCallback? = null
    private var listener: Bluetooth.Listener? = null

    internal val handler = Handler(Looper.getMainLooper())

    /**
     * Both are found in onServicesDiscovered; sending does nothing until txCharacteristic is set.
     */
    internal var rxCharacteristic: BluetoothGattCharacteristic? = null
    internal var txCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Becomes true only when onMtuChanged reports exactly 512, and it ends the characteristic
     * lookup's wait early.
     */
    internal var mtuChanged = false
    /**
     * Fragments are mtuSize - 10 bytes, so they are 10 bytes until a 512 MTU lifts them to 502.
     */
    private var mtuSize = 20

    private var address: String? = null
    private var peripheral: BluetoothPeripheral? = null
    /**
     * The peripheral being connected, set before notifications are on, so disconnect() can cancel it.
     */
    private var connectingPeripheral: BluetoothPeripheral? = null

    /**
     * Holds notification bytes across calls until a whole frame is present. It is cleared after a
     * frame is parsed, on negative size fields and on disconnect.
     */
    private val receivedDataStream = ByteArrayOutputStream()
    /**
     * Counts send attempts per message id while a message waits for the queue to clear.
     */
    private val sendMessageRetriesMap = hashMapOf<Int, Int>()
    /**
     * Ids of sent messages still awaiting an ACK or NAK. While it is non-empty, every send, ACK
     * and NAK included, is postponed.
     */
    private val messagesWaitingForAckOrNak = mutableListOf<Int>()

    init {
        setupBluetooth()
    }

    /**
     * Returns at once; the outcome arrives later through connection-state changes on the listener.
     */
    override fun connect(address: String, listener: Bluetooth.Listener) {
        this.address = address
        this.listener = listener
        bluetoothCentralManager?.scanForPeripherals()
    }

    override fun listen(listener: Bluetooth.Listener) {
        // With no address, only the name test in shouldConnectToPeripheral can pick a peripheral.
        this.address = null
        this.listener = listener
        bluetoothCentralManager?.scanForPeripherals()
    }

    /**
     * Falls back to the peripheral still mid-connection, so a connection that has not reached
     * notification setup can also be cancelled.
     */
    override fun disconnect() {
        bluetoothCentralManager?.stopScan()
        (peripheral ?: connectingPeripheral)?.let { peripheral ->
            peripheral.cancelConnection()
            bluetoothCentralManager?.cancelConnection(peripheral)
        }
    }

    @Synchronized
    override fun sendBluetoothMessage(message: BluetoothMessage) {
        // Example: with the defaults, a message kept waiting is retried every 50 ms, and the call
        // that finds 40 recorded attempts, about 2 s after the first, drops it.
        val retry = (sendMessageRetriesMap[message.messageId] ?: 0)
        if (retry >= maxRetries) {
            messagesWaitingForAckOrNak.remove(message.messageId)
            sendMessageRetriesMap.remove(message.messageId)
            return
        }
        sendMessageRetriesMap[message.messageId] = retry + 1

        if (messagesWaitingForAckOrNak.isEmpty()) {
            // Its tries end here, so the map does not grow and a reused id starts afresh.
            sendMessageRetriesMap.remove(message.messageId)
            txCharacteristic?.let { characteristic ->
                if (!message.isAckOrNak()) {
                    messagesWaitingForAckOrNak.add(message.messageId)
                }
                serializeAndFragmentBluetoothMessage(message)
                    .forEach {
                        // Writes without response, so nothing confirms delivery of a fragment; a
                        // missing fragment leaves the peer with an incomplete frame.
                        peripheral?.writeCharacteristic(
                            characteristic,
                            it,
                            WriteType.WITHOUT_RESPONSE,
                        )
                    }
                // After 5 s the id is released even if no ACK or NAK came, so one lost reply
                // cannot block sending forever.
                handler.postDelayed(
                    { messagesWaitingForAckOrNak.remove(message.messageId) },
                    clearMessageWaitingForAckTimeout,
                )
            }
        } else {
            // The retry runs on the handler and re-enters this method, which counts it as another
            // attempt.
            handler.postDelayed({ sendBluetoothMessage(message) }, retryInterval)
        }
    }

    private fun setupBluetooth() {
        bluetoothPeripheralCallback = object : BluetoothPeripheralCallback() {
            override fun onServicesDiscovered(peripheral: BluetoothPeripheral) {
                // Polls every 100 ms. At most 40 runs are made, about 4 s, after which the
                // characteristics are looked up even if the MTU never reached 512.
                var counter = 0
                val maxRetries = 40
                val interval = 100L
                // Waits for the MTU change before looking up the characteristics, up to maxRetries attempts
                val job = object : Runnable {
                    override fun run() {
                        counter++
                        if (!mtuChanged && counter < maxRetries) {
                            handler.postDelayed(this, interval)
                        } else {
                            peripheral.services.forEach { service ->
                                service.characteristics.forEach { characteristic ->
                                    when (characteristic.uuid) {
                                        ToozBleProfile.RX_CHARACTERISTIC_UUID -> {
                                            rxCharacteristic = characteristic
                                            // Turning on notifications leads to
                                            // onNotificationStateUpdate, which reports Connected.
                                            peripheral.setNotify(characteristic, true)
                                        }
                                        ToozBleProfile.TX_CHARACTERISTIC_UUID -> {
                                            txCharacteristic = characteristic
                                        }
                                        else -> {
                                            // Not interested in characteristic
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                handler.postDelayed(job, interval)
            }

            override fun onNotificationStateUpdate(
                peripheral: BluetoothPeripheral,
                characteristic: BluetoothGattCharacteristic,
                status: GattStatus,
            ) {
                // The peripheral field that sends write to is set only here, so a connection whose
                // notification setup fails never becomes usable for sending.
                if (status == GattStatus.SUCCESS) {
                    this@BluetoothBle.peripheral = peripheral
                    connectionState = ConnectionState.Connected(
                        BluetoothDevice(
                            peripheral.name ?: "UNKNOWN",
                            peripheral.address,
                            peripheral.bondState == BondState.BONDED,
                        ),
                    )
                }
            }

            override fun onCharacteristicUpdate(
                peripheral: BluetoothPeripheral,
                value: ByteArray,
                characteristic: BluetoothGattCharacteristic,
                status: GattStatus,
            ) {
                // A notification may carry part of a frame, so bytes are appended and a message is
                // built only once the header's sizes are fully covered.
                receivedDataStream.write(value)
                if (isBluetoothMessageReceived()) {
                    val bluetoothMessage = createBluetoothMessage()
                    Timber.d("Bluetooth message received: $bluetoothMessage")
                    // Runs before the listener, which gets the frame even if its ACK or NAK body
                    // fails to parse.
                    handleMessageQueueCounter(bluetoothMessage)
                    listener?.onBluetoothMessageReceived(bluetoothMessage)
                }
            }

            override fun onBondingFailed(peripheral: BluetoothPeripheral) {
                Timber.e("Tooz connection to peripheral ${peripheral.address} with name ${peripheral.name} failed bonding")
                connectionState = ConnectionState.Disconnected
            }

            override fun onBondLost(peripheral: BluetoothPeripheral) {
                Timber.e("Tooz connection to peripheral ${peripheral.address} with name ${peripheral.name} lost bonding")
                connectionState = ConnectionState.Disconnected
            }

            override fun onMtuChanged(
                peripheral: BluetoothPeripheral,
                mtu: Int,
                status: GattStatus,
            ) {
                // Any other MTU is ignored: mtuSize stays 20 and the characteristic lookup waits
                // its full time.
                if (mtu == 512) {
                    mtuChanged = true
                    mtuSize = mtu
                }
            }
        }

        bluetoothCentralManagerCallback = object : BluetoothCentralManagerCallback() {
            override fun onConnectedPeripheral(peripheral: BluetoothPeripheral) {
                // The reply arrives in onMtuChanged; service discovery then runs the polling
                // lookup.
                peripheral.requestMtu(512)
            }

            override fun onConnectionFailed(
                peripheral: BluetoothPeripheral,
                status: HciStatus,
            ) {
                Timber.e("Tooz connection to peripheral ${peripheral.address} with name ${peripheral.name} failed because of state $status")
                connectionState = ConnectionState.Disconnected
            }

            override fun onDisconnectedPeripheral(
                peripheral: BluetoothPeripheral,
                status: HciStatus,
            ) {
                connectionState = ConnectionState.Disconnected
                this@BluetoothBle.peripheral = null
                // Clears the pending peripheral too, so a later disconnect() has nothing stale to
                // cancel.
                connectingPeripheral = null
                // A frame cut off by the drop would misalign the next connection's frames.
                receivedDataStream.reset()
            }

            override fun onDiscoveredPeripheral(
                peripheral: BluetoothPeripheral,
                scanResult: ScanResult,
            ) {
                // Stopping the scan first keeps further discoveries from starting a second
                // connection.
                if (shouldConnectToPeripheral(peripheral)) {
                    bluetoothCentralManager?.let { bluetoothCentralManager ->
                        bluetoothCentralManager.stopScan()
                        bluetoothPeripheralCallback?.let { bluetoothPeripheralCallback ->
                            connectingPeripheral = peripheral
                            bluetoothCentralManager.connectPeripheral(
                                peripheral,
                                bluetoothPeripheralCallback,
                            )
                        }
                    }
                }
            }

            override fun onScanFailed(scanFailure: ScanFailure) {
                Timber.e("Tooz scan failed: $scanFailure")
            }
        }

        bluetoothCentralManager = BluetoothCentralManager(
            context,
            bluetoothCentralManagerCallback as BluetoothCentralManagerCallback,
            handler,
        )
    }

    /**
     * With an address, a peripheral also qualifies through the name test, so an unrelated device
     * whose name contains the substring can be chosen first.
     */
    private fun shouldConnectToPeripheral(peripheral: BluetoothPeripheral): Boolean {
        return (address != null && peripheral.address == address) ||
            peripheral.name?.lowercase(Locale.ROOT)?.contains("tooz") == true
    }

    /**
     * Only reports whether a frame is complete; createBluetoothMessage does the actual parsing.
     */
    private fun isBluetoothMessageReceived(): Boolean {
        // 20 header bytes plus the end flag
        if (receivedDataStream.size() < 21) return false

        val array = receivedDataStream.toByteArray()
        // Size fields are read big-endian: JSON size at bytes 14–15, payload size at bytes 16–19,
        // after 1 start, 4 id, 1 type and 8 timestamp bytes.
        val jsonSize = ByteBuffer.allocate(2).put(array[14]).put(array[15]).getShort(0)
        val payloadSize = ByteBuffer.allocate(4)
            .put(array[16])
            .put(array[17])
            .put(array[18])
            .put(array[19])
            .getInt(0)

        // Negative values, such as a JSON size above 32767 read as a signed short, discard
        // everything buffered so far.
        if (jsonSize < 0 || payloadSize < 0) {
            receivedDataStream.reset()
            return false
        }

        // Example: jsonSize 10 and payloadSize 0 need 10 + 21 = 31 bytes; at 30 bytes it keeps
        // waiting. Longs keep the sum from overflowing.
        return array.size.toLong() >= jsonSize.toLong() + 21 + payloadSize.toLong()
    }

    /**
     * Assumes isBluetoothMessageReceived returned true, so the buffer holds at least one whole
     * frame laid out as that method reads it.
     */
    private fun createBluetoothMessage(): BluetoothMessage {
        val buffer = ByteBuffer.wrap(receivedDataStream.toByteArray())
        val startFlag = buffer.get()
        val messageId = buffer.getInt()
        val messageType = buffer.get()
        val timestamp = buffer.getLong()
        val jsonSize = buffer.getShort()
        val payloadSize = buffer.getInt()

        val jsonData = ByteArray(jsonSize.toInt())
        buffer.get(jsonData)
        val payloadData = ByteArray(payloadSize)
        buffer.get(payloadData)

        val endFlag = buffer.get()
        val bluetoothMessage = BluetoothMessage(
            startFlag,
            messageId,
            messageType,
            timestamp,
            jsonSize,
            jsonData,
            payloadSize,
            payloadData,
            endFlag,
        )

        // Bytes after the end flag, such as the start of a following frame, are discarded with the
        // rest.
        receivedDataStream.reset()
        return bluetoothMessage
    }

    /**
     * Uses the same field order and widths that createBluetoothMessage reads, and message.size
     * must equal their sum for allocate and put to fit.
     */
    private fun serializeAndFragmentBluetoothMessage(message: BluetoothMessage): List<ByteArray> {
        val buffer = ByteBuffer.allocate(message.size)
        buffer.put(message.startFlag)
        buffer.putInt(message.messageId)
        buffer.put(message.messageType)
        buffer.putLong(message.timestamp)
        buffer.putShort(message.jsonSize)
        buffer.putInt(message.payloadSize)
        if (message.jsonSize > 0) {
            buffer.put(message.jsonData)
        }
        if (message.payloadSize > 0) {
            buffer.put(message.payloadData)
        }
        buffer.put(message.endFlag)

        val fragments = mutableListOf<ByteArray>()
        buffer.position(0)
        while (buffer.hasRemaining()) {
            // Example: a 31-byte frame at the default MTU of 20 yields fragments of 10, 10, 10 and
            // 1 bytes.
            val fragment = ByteArray(buffer.remaining().coerceAtMost(mtuSize - 10))
            buffer.get(fragment)
            fragments.add(fragment)
        }

        return fragments
    }

    private fun handleMessageQueueCounter(message: BluetoothMessage) {
        // Only ACK or NAK data yields an id. Other types, bodiless ones too, and a body that does
        // not parse leave the waiting list untouched.
        if (!message.isAckOrNak()) return
        val msgId = try {
            when (val data = MessageDataConverter.fromBluetoothMessage(message)) {
                is AckData -> data.msgId
                is NakData -> data.msgId
                else -> null
            }
        } catch (e: InvalidMessageFormatException) {
            Timber.e("Invalid ACK or NAK body: ${e.message}")
            null
        }
        // Removing the acknowledged id lets the next postponed send go out on its next retry.
        msgId?.let { messagesWaitingForAckOrNak.remove(it) }
    }

    private fun BluetoothMessage.isAckOrNak(): Boolean {
        return messageType == BluetoothMessageType.ACK.code ||
            messageType == BluetoothMessageType.NAK.code
    }

    /**
     * Together these allow a message about 2 s (40 × 50 ms) of waiting, while an unanswered
     * message blocks the queue for at most 5 s.
     */
    private companion object {

        @Deprecated("Retries should be in the protocol")
        private const val maxRetries = 40

        @Deprecated("Retries should be in the protocol")
        private const val retryInterval = 50L

        @Deprecated("Retries should be in the protocol")
        private const val clearMessageWaitingForAckTimeout = 5_000L
    }
}
