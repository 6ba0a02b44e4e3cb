/*
 * Reports whether the Bluetooth adapter is on, switches it on or off, and passes adapter
 * state-change broadcasts to listeners. The system receiver is registered when the first listener
 * is added and removed when the last one is removed, so broadcasts are only received while someone
 * is listening. Each state broadcast becomes a single on/off flag before it is handed to every
 * listener.
 */
package com.belrevia.bto.lib.bluetooth.state

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import timber.log.Timber

internal class BluetoothStateReceiver(
    private val appContext: Context,
    private val bluetoothAdapter: BluetoothAdapter
) : BroadcastReceiver(), BluetoothState {

    private val listeners = mutableSetOf<BluetoothState.OnStateChangedListener>()

    override fun isEnabled(): Boolean {
        return bluetoothAdapter.isEnabled
    }

    /**
     * The result from the adapter is ignored. Callers learn the outcome only from a later state
     * broadcast.
     */
    override fun setEnabled(value: Boolean) {
        if (value) {
            bluetoothAdapter.enable()
        } else {
            bluetoothAdapter.disable()
        }
    }

    override fun addListener(listener: BluetoothState.OnStateChangedListener) {
        // Registers only for the first listener, so each broadcast arrives once.
        if (listeners.isEmpty()) {
            registerBroadcastReceiver()
        }
        listeners.add(listener)
    }

    override fun removeListener(listener: BluetoothState.OnStateChangedListener) {
        listeners.remove(listener)

        // Removing from a set that is already empty also reaches this call. The catch below then
        // logs a warning.
        if (listeners.isEmpty()) {
            unregisterBroadcastReceiver()
        }
    }

    private fun registerBroadcastReceiver() {
        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        appContext.registerReceiver(this, intentFilter)
    }

    private fun unregisterBroadcastReceiver() {
        try {
            appContext.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            Timber.w(e.localizedMessage)
        }
    }

    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        when (intent?.action) {
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                // A broadcast without the state extra defaults to ERROR and is reported as
                // disabled. Transitional states such as turning on are reported the same way.
                val currentState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                // Any state other than fully on counts as disabled
                when (currentState) {
                    BluetoothAdapter.STATE_ON -> notifyStateChanged(true)
                    else -> notifyStateChanged(false)
                }
            }
        }
    }

    private fun notifyStateChanged(isEnabled: Boolean) {
        Timber.d("Bluetooth state changed, isEnabled: $isEnabled")

        listeners.forEach {
            it.onStateChanged(isEnabled)
        }
    }
}
