// Stand-in for the glasses over BLE, reached through Robolectric's Bluetooth LE and GATT shadows.
package standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import com.belrevia.bto.lib.bluetooth.ble.ToozBleProfile
import com.belrevia.bto.lib.protocol.extensions.readMessage
import com.belrevia.bto.lib.protocol.extensions.toByteArray
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType
import com.belrevia.bto.lib.protocol.message.data.AckData
import com.belrevia.bto.lib.protocol.message.data.ConnectedData
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException

/**
 * The glasses as a BLE peripheral. [install] turns Bluetooth on and puts them in reach: the next
 * LE scan finds them, and a GATT connection to them offers the UART service of [ToozBleProfile]
 * with RX (notify, with its Client Characteristic Configuration descriptor) and TX
 * (write without response). Robolectric's GATT shadow answers the MTU request with the MTU asked
 * for (capped here at [MTU]) and the descriptor write with success.
 *
 * What the phone writes to TX is joined into frames and read with the protocol's own readMessage;
 * each message is kept in [receivedMessages]. Every message but ACK and NAK is answered with an
 * ACK, and CONNECT also with CONNECTED, each sent as RX notifications of [CHUNK_SIZE] bytes.
 * Replies are sent at once, from within the phone's write; the phone's BLE library hands them on
 * through its handler.
 */
class BleGlasses(
    val name: String = NAME,
    val address: String = ADDRESS,
) {

    /**
     * Every whole message the phone wrote to TX, in order.
     */
    val receivedMessages: List<BluetoothMessage>
        get() = messages

    /**
     * Size of every write the phone made to TX, in order, so fragmenting can be seen.
     */
    val txWriteSizes: List<Int>
        get() = writeSizes

    /**
     * While true, the glasses keep what they receive but answer nothing, not even with an ACK.
     */
    var silent = false

    private val messages = mutableListOf<BluetoothMessage>()
    private val writeSizes = mutableListOf<Int>()

    /**
     * TX bytes not yet forming a whole frame.
     */
    private val pending = ByteArrayOutputStream()

    private val rxCharacteristic = BluetoothGattCharacteristic(
        ToozBleProfile.RX_CHARACTERISTIC_UUID,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_READ,
    ).apply {
        addDescriptor(
            BluetoothGattDescriptor(
                ToozBleProfile.RX_CHARACTERISTIC_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE,
            ),
        )
    }

    private val txCharacteristic = BluetoothGattCharacteristic(
        ToozBleProfile.TX_CHARACTERISTIC_UUID,
        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
        BluetoothGattCharacteristic.PERMISSION_WRITE,
    )

    private val service = BluetoothGattService(
        ToozBleProfile.UART_SERVICE_UUID,
        BluetoothGattService.SERVICE_TYPE_PRIMARY,
    ).apply {
        addCharacteristic(rxCharacteristic)
        addCharacteristic(txCharacteristic)
    }

    /**
     * The phone's GATT connection to the glasses and the callback the phone gave it; null until
     * the phone connects.
     */
    private var gatt: BluetoothGatt? = null
    private var phoneCallback: BluetoothGattCallback? = null

    /**
     * Turns Bluetooth on, names the device at [address] and adds it as a scan result, so every
     * later LE scan reports it.
     */
    fun install(): BleGlasses {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { onNewGattConnection(it) }
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, -50, 0L))
        return this
    }

    /**
     * Sends [message] to the phone as RX notifications.
     */
    fun send(message: BluetoothMessage) {
        notify(message.toByteArray())
    }

    /**
     * Sends any bytes, whole frames or not, to the phone as RX notifications of [CHUNK_SIZE]
     * bytes each.
     */
    fun notify(bytes: ByteArray) {
        val gatt = checkNotNull(gatt) { "The phone has not connected" }
        val callback = checkNotNull(phoneCallback)
        for (start in bytes.indices step CHUNK_SIZE) {
            val chunk = bytes.copyOfRange(start, minOf(start + CHUNK_SIZE, bytes.size))
            callback.onCharacteristicChanged(gatt, rxCharacteristic, chunk)
        }
    }

    /**
     * Ends the link from the glasses' side, as when they go out of reach.
     */
    fun dropLink() {
        val gatt = checkNotNull(gatt) { "The phone has not connected" }
        checkNotNull(phoneCallback)
            .onConnectionStateChange(gatt, CONNECTION_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED)
    }

    /**
     * Runs inside the phone's connectGatt: offers the service, allows RX notifications, puts
     * [TxListener] between the shadow and the phone's callback, and accepts the connection
     * once the main looper runs, as a radio would, later.
     */
    private fun onNewGattConnection(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        this.gatt = gatt
        phoneCallback = shadow.gattCallback
        pending.reset()
        shadow.setGattCallback(TxListener(shadow.gattCallback))
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(rxCharacteristic)
        Handler(Looper.getMainLooper()).post { gatt.connect() }
    }

    private fun onTxWritten(bytes: ByteArray) {
        writeSizes.add(bytes.size)
        pending.write(bytes)
        while (true) {
            val buffered = pending.toByteArray()
            val input = ByteArrayInputStream(buffered)
            val message = try {
                DataInputStream(input).readMessage()
            } catch (e: EOFException) {
                // Not a whole frame yet
                return
            }
            pending.reset()
            pending.write(buffered, buffered.size - input.available(), input.available())
            onMessage(message)
        }
    }

    private fun onMessage(message: BluetoothMessage) {
        messages.add(message)
        if (silent ||
            message.messageType == BluetoothMessageType.ACK.code ||
            message.messageType == BluetoothMessageType.NAK.code
        ) {
            return
        }
        send(BluetoothMessage.createAckMessage(AckData(message.messageId)))
        if (message.messageType == BluetoothMessageType.CONNECT.code) {
            send(BluetoothMessage.createConnectedMessage(ConnectedData()))
        }
    }

    /**
     * Stands between Robolectric's GATT shadow and the phone's callback: passes on what the
     * shadow reports during the exchange, caps the MTU at [MTU], and hands what the phone wrote
     * to TX to the glasses before reporting the write done.
     */
    private inner class TxListener(private val phone: BluetoothGattCallback) : BluetoothGattCallback() {

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            phone.onConnectionStateChange(gatt, status, newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            phone.onServicesDiscovered(gatt, status)
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            phone.onMtuChanged(gatt, minOf(mtu, MTU), status)
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt,
            descriptor: BluetoothGattDescriptor,
            status: Int,
        ) {
            phone.onDescriptorWrite(gatt, descriptor, status)
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int,
        ) {
            if (characteristic.uuid == ToozBleProfile.TX_CHARACTERISTIC_UUID) {
                onTxWritten(shadowOf(gatt).latestWrittenBytes)
            }
            phone.onCharacteristicWrite(gatt, characteristic, status)
        }
    }

    companion object {
        const val NAME = "tooz glasses"
        const val ADDRESS = "C0:FF:EE:00:00:01"

        /**
         * The largest MTU the glasses accept.
         */
        const val MTU = 512

        /**
         * Size of each RX notification the glasses send.
         */
        const val CHUNK_SIZE = 20

        /**
         * The HCI status of a link lost out of reach.
         */
        const val CONNECTION_TIMEOUT = 0x08
    }
}
