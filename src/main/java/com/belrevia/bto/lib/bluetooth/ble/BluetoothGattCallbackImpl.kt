/*
 * Drives a BLE connection through a fixed setup chain: once connected it starts service discovery,
 * checks that the UART service has the TX characteristic and the RX characteristic with its
 * descriptor, enables RX notifications, and requests a 512-byte MTU. It reports the device and the
 * agreed MTU through onConnected only after the MTU change succeeds. A failed step calls
 * gatt.disconnect(). When the stack then reports STATE_DISCONNECTED, the gatt is closed and
 * onDisconnected runs. Write completions and RX notifications are posted to mainThreadHandler,
 * while the setup steps run on whatever thread the stack delivers its callbacks on.
 */
package com.belrevia.bto.lib.bluetooth.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.Handler

import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.toBluetoothDevice

import kotlin.concurrent.thread

import timber.log.Timber

/**
 * onConnected and onDisconnected are invoked directly on the callback thread, unlike onPacketSent
 * and onPacketReceived, which are posted to mainThreadHandler.
 */
internal class BluetoothGattCallbackImpl(
    private val mainThreadHandler: Handler,
    private val onConnected: (device: BluetoothDevice, mtuSize: Int) -> Unit,
    private val onDisconnected: () -> Unit,
    private val onPacketSent: (successful: Boolean) -> Unit,
    private val onPacketReceived: (data: ByteArray) -> Unit
) : BluetoothGattCallback() {

    override fun onConnectionStateChange(
        gatt: BluetoothGatt,
        status: Int,
        newState: Int
    ) {
        Timber.d("On connection state change, gatt: $gatt, status: $status, newState: $newState")
        // Other states are ignored, and status is only logged, so a connected state reported with
        // an error status still moves on to discovery.
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                // A false return means discovery never started; when it does start, the result
                // arrives later in onServicesDiscovered.
                if (!gatt.discoverServices()) {
                    Timber.e("Remote service discovery not started")
                    gatt.disconnect()
                }
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                // The gatt is closed before onDisconnected runs, so nothing reached from that
                // callback can use this gatt again.
                gatt.close()
                onDisconnected.invoke()
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        Timber.d("On services discovered, gatt: $gatt, status: $status")
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (validateServices(gatt)) {
                setupRxCharacteristic(gatt)
            } else {
                gatt.disconnect()
            }
        } else {
            Timber.e("Gatt failure on service discovered, gatt: $gatt, status: $status")
            gatt.disconnect()
        }
    }

    /**
     * A missing TX characteristic returns false at once; the other gaps are logged and collected.
     * Example: service and TX present, RX missing gives "RX characteristic not supported" and
     * false.
     */
    private fun validateServices(gatt: BluetoothGatt): Boolean {
        var supported = true
        val uartService = gatt.getService(ToozBleProfile.UART_SERVICE_UUID)
        if (uartService != null) {
            val txCharacteristic =
                uartService.getCharacteristic(ToozBleProfile.TX_CHARACTERISTIC_UUID)
            if (txCharacteristic == null) {
                Timber.e("TX characteristic not supported")
                return false
            }

            val rxCharacteristic =
                uartService.getCharacteristic(ToozBleProfile.RX_CHARACTERISTIC_UUID)
            if (rxCharacteristic != null) {
                val descriptor =
                    rxCharacteristic.getDescriptor(ToozBleProfile.RX_CHARACTERISTIC_DESCRIPTOR_UUID)
                if (descriptor == null) {
                    supported = false
                    Timber.e("RX descriptor not supported")
                }
            } else {
                supported = false
                Timber.e("RX characteristic not supported")
            }
        } else {
            supported = false
            Timber.e("UART service not supported")
        }
        return supported
    }

    private fun setupRxCharacteristic(gatt: BluetoothGatt) {
        // Accessing these without null checks relies on validateServices having just found the
        // service and the RX characteristic.
        val rxCharacteristic = gatt.getService(ToozBleProfile.UART_SERVICE_UUID)
            .getCharacteristic(ToozBleProfile.RX_CHARACTERISTIC_UUID)

        // This only turns on local delivery of notifications; the descriptor write below asks the
        // remote device to send them.
        if (gatt.setCharacteristicNotification(rxCharacteristic, true)) {
            // The descriptor write runs on a new thread after 500 ms, so onServicesDiscovered
            // returns first. A write that cannot start disconnects from that thread.
            runWithDelay(500) {
                val descriptor =
                    rxCharacteristic.getDescriptor(ToozBleProfile.RX_CHARACTERISTIC_DESCRIPTOR_UUID)
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                if (!gatt.writeDescriptor(descriptor)) {
                    Timber.e("Cannot initiate ENABLE_NOTIFICATION_VALUE write to RX characteristic descriptor")
                    gatt.disconnect()
                }
            }
        } else {
            Timber.e("Cannot enable notification for RX characteristic")
            gatt.disconnect()
        }
    }

    /**
     * Each call starts its own thread and sleeps there, so the caller returns at once and the
     * block runs unsynchronised with the gatt callbacks.
     */
    private fun runWithDelay(delayInMillis: Long, block: () -> Unit) {
        thread {
            Thread.sleep(delayInMillis)
            block()
        }
    }

    override fun onDescriptorWrite(
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int
    ) {
        Timber.d("On descriptor write, gatt: $gatt, descriptor: $descriptor, status: $status")
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Only a successful write of the RX descriptor moves setup on; any failed descriptor
            // write disconnects.
            if (descriptor.uuid == ToozBleProfile.RX_CHARACTERISTIC_DESCRIPTOR_UUID) {
                // The answer comes in onMtuChanged, which passes on the value the stack agreed,
                // and that value can be below 512.
                if (!gatt.requestMtu(512)) {
                    Timber.e("Request MTU size: 512 FAILED")
                    gatt.disconnect()
                }
            }
        } else {
            Timber.e("Gatt failure on descriptor write, status: $status, gatt: $gatt, descriptor: $descriptor")
            gatt.disconnect()
        }
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        Timber.d("On mtu changed, gatt: $gatt, mtu: $mtu, status: $status")
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // A refused priority request is only logged, and setup still completes.
            if (!gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)) {
                Timber.e("Request high connection priority FAILED")
            }
            // This is the only place onConnected fires, so it always follows enabled notifications
            // and a successful MTU change.
            onConnected.invoke(gatt.device.toBluetoothDevice(), mtu)
        } else {
            Timber.e("Gatt failure on mtu changed, status: $status, gatt: $gatt, mtu: $mtu")
            gatt.disconnect()
        }
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        mainThreadHandler.post {
            Timber.d("On characteristic write, gatt: $gatt, characteristic: $characteristic, status: $status")
            // Any status other than GATT_SUCCESS is reported as false.
            onPacketSent.invoke(status == BluetoothGatt.GATT_SUCCESS)
        }
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        // Read now: a later notification replaces the characteristic's value before the post runs.
        val value = characteristic.value
        mainThreadHandler.post {
            Timber.d("On characteristic changed, gatt: $gatt, characteristic: $characteristic")
            // Notifications from characteristics other than RX are logged and dropped.
            if (characteristic.uuid == ToozBleProfile.RX_CHARACTERISTIC_UUID) {
                onPacketReceived.invoke(value)
            }
        }
    }
}
