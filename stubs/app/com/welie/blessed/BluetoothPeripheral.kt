// Stand-in for the BLE library com.welie.blessed, written from BluetoothBle's calls.
package com.welie.blessed

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import java.util.UUID

/**
 * A BLE device seen by a scan, connected over GATT by BluetoothCentralManager. Each GATT call is
 * made at once, without waiting for the previous one to finish.
 */
class BluetoothPeripheral internal constructor(
    private val device: BluetoothDevice,
    private val centralCallback: BluetoothCentralManagerCallback,
    private val handler: Handler,
) {

    val name: String?
        get() = device.name

    val address: String
        get() = device.address

    val bondState: BondState
        get() = BondState.fromValue(device.bondState)

    /**
     * The services found by the last discovery; empty while not connected.
     */
    val services: List<BluetoothGattService>
        get() = bluetoothGatt?.services ?: emptyList()

    private var peripheralCallback: BluetoothPeripheralCallback? = null
    private var bluetoothGatt: BluetoothGatt? = null
    private var connected = false

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    bluetoothGatt = gatt
                    connected = true
                    handler.post { centralCallback.onConnectedPeripheral(this@BluetoothPeripheral) }
                    gatt.discoverServices()
                }
                BluetoothProfile.STATE_DISCONNECTED -> closeGatt(HciStatus.fromValue(status))
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            handler.post { peripheralCallback?.onServicesDiscovered(this@BluetoothPeripheral) }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            handler.post {
                peripheralCallback?.onMtuChanged(
                    this@BluetoothPeripheral,
                    mtu,
                    GattStatus.fromValue(status),
                )
            }
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt,
            descriptor: BluetoothGattDescriptor,
            status: Int,
        ) {
            if (descriptor.uuid == CCC_DESCRIPTOR_UUID) {
                handler.post {
                    peripheralCallback?.onNotificationStateUpdate(
                        this@BluetoothPeripheral,
                        descriptor.characteristic,
                        GattStatus.fromValue(status),
                    )
                }
            }
        }

        /**
         * Before API 33 the value is only in the characteristic, so it is copied out now, before
         * a later notification overwrites it.
         */
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
        ) {
            characteristicChanged(characteristic, characteristic.value.copyOf())
        }

        /**
         * From API 33 on. The base method would call the deprecated one above, so super is not
         * called and each value is reported once.
         */
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
        ) {
            characteristicChanged(characteristic, value)
        }
    }

    internal fun connect(context: Context, peripheralCallback: BluetoothPeripheralCallback) {
        this.peripheralCallback = peripheralCallback
        bluetoothGatt =
            device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    /**
     * The result arrives in BluetoothPeripheralCallback.onMtuChanged.
     */
    fun requestMtu(mtu: Int) {
        bluetoothGatt?.requestMtu(mtu)
    }

    /**
     * Turns notifications of [characteristic] on or off and writes its Client Characteristic
     * Configuration descriptor; the result arrives in onNotificationStateUpdate. Nothing happens
     * if the characteristic has no such descriptor or Android refuses the notification.
     */
    fun setNotify(characteristic: BluetoothGattCharacteristic, enable: Boolean) {
        val gatt = bluetoothGatt ?: return
        val descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR_UUID) ?: return
        if (gatt.setCharacteristicNotification(characteristic, enable)) {
            descriptor.setValue(
                if (enable) {
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                } else {
                    BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                },
            )
            gatt.writeDescriptor(descriptor)
        }
    }

    fun writeCharacteristic(
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray,
        writeType: WriteType,
    ) {
        val gatt = bluetoothGatt ?: return
        characteristic.writeType = writeType.value
        characteristic.setValue(value)
        gatt.writeCharacteristic(characteristic)
    }

    /**
     * Disconnects and closes the connection, reported as onDisconnectedPeripheral once, however
     * often this is called.
     */
    fun cancelConnection() {
        bluetoothGatt?.disconnect()
        closeGatt(HciStatus.SUCCESS, cancelled = true)
    }

    /**
     * Closes the GATT connection and reports its end: onDisconnectedPeripheral if it had been
     * connected or was cancelled, else onConnectionFailed. Does nothing if already closed.
     */
    private fun closeGatt(status: HciStatus, cancelled: Boolean = false) {
        val gatt = bluetoothGatt ?: return
        bluetoothGatt = null
        gatt.close()
        val disconnected = connected || cancelled
        connected = false
        handler.post {
            if (disconnected) {
                centralCallback.onDisconnectedPeripheral(this, status)
            } else {
                centralCallback.onConnectionFailed(this, status)
            }
        }
    }

    private fun characteristicChanged(
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray,
    ) {
        handler.post {
            peripheralCallback?.onCharacteristicUpdate(
                this,
                value,
                characteristic,
                GattStatus.SUCCESS,
            )
        }
    }

    private companion object {
        /**
         * The standard Client Characteristic Configuration descriptor.
         */
        val CCC_DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
