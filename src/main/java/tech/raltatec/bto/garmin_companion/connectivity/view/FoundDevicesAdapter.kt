/*
 * Lists the Bluetooth devices that were found, each with its own connection state, which drives
 * the icon, the progress bar and the buttons shown. The caller loads the list with setDevices and
 * then reports progress by address through the setters, each of which updates statuses in place
 * and then refreshes the whole list. Button taps are passed to itemClickListener along with the
 * device.
 */
package tech.raltatec.bto.garmin_companion.connectivity.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice

import tech.raltatec.bto.garmin_companion.R
import tech.raltatec.bto.garmin_companion.databinding.ItemGlassesBinding

class FoundDevicesAdapter : RecyclerView.Adapter<FoundDevicesAdapter.ViewHolder>() {
    enum class ConnectionStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        ERROR
    }

    /**
     * The status is mutable and starts as DISCONNECTED; the setters change it in place instead of
     * creating new holders.
     */
    class DataHolder(val device: BluetoothDevice, var status: ConnectionStatus = ConnectionStatus.DISCONNECTED)

    interface ItemClickListener {
        fun onConnectButtonClicked(device: BluetoothDevice)
        fun onDisconnectButtonClicked(device: BluetoothDevice)
    }

    private val data: MutableList<DataHolder> = mutableListOf()
    /**
     * When this is null, button taps do nothing.
     */
    var itemClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_glasses_wrapper, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The matching entry becomes CONNECTED, and any other entry in CONNECTED or CONNECTING drops
     * to DISCONNECTED, while ERROR entries keep their status. For example, with A CONNECTING, B
     * ERROR and C DISCONNECTED, a call with C gives A DISCONNECTED, B ERROR and C CONNECTED.
     */
    fun setDeviceConnected(address: String) {
        data.forEach {
            if (it.device.address == address) {
                it.status = ConnectionStatus.CONNECTED
            } else if (it.status == ConnectionStatus.CONNECTED || it.status == ConnectionStatus.CONNECTING) {
                it.status = ConnectionStatus.DISCONNECTED
            }
        }
        notifyDataSetChanged()
    }

    /**
     * This uses the same rule as setDeviceConnected but marks the match as CONNECTING, so any
     * other entry that is in progress or connected is reset.
     */
    fun setDeviceConnecting(address: String) {
        data.forEach {
            if (it.device.address == address) {
                it.status = ConnectionStatus.CONNECTING
            } else if (it.status == ConnectionStatus.CONNECTED || it.status == ConnectionStatus.CONNECTING) {
                it.status = ConnectionStatus.DISCONNECTED
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Fresh holders throw away every earlier status, ERROR included. If the connected device's
     * address is not in the new list, no entry is marked.
     */
    fun setDevices(devices: List<BluetoothDevice>, currentlyConnectedDevice: BluetoothDevice?) {
        data.clear()
        data.addAll(devices.map { DataHolder(it) })

        currentlyConnectedDevice?.let {
            setDeviceConnected(it.address)
        }

        notifyDataSetChanged()
    }

    fun setDeviceError(address: String) {
        // Only the first entry with this address is marked; an unknown address leaves the data
        // unchanged and skips the refresh.
        val index = data.indexOfFirst { it.device.address == address }
        if (index != -1) {
            data[index].status = ConnectionStatus.ERROR
            notifyDataSetChanged()
        }
    }

    /**
     * Only CONNECTED entries are reset; CONNECTING and ERROR entries keep their status.
     */
    fun setDisconnected() {
        data.forEach {
            if (it.status == ConnectionStatus.CONNECTED) {
                it.status = ConnectionStatus.DISCONNECTED
            }
        }
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * A binding is created from itemView on every bind, and the listeners are set again each
         * time, so they always capture the device this holder is showing now.
         */
        fun bindItem(data: DataHolder) = with(ItemGlassesBinding.bind(itemView)) {
            textName.text = data.device.name
            textAddress.text = data.device.address

            when (data.status) {
                ConnectionStatus.DISCONNECTED -> {
                    iconState.setImageResource(R.drawable.ic_paired)
                    iconState.isVisible = true
                    progressState.isVisible = false
                    buttonConnect.isVisible = true
                    buttonDisconnect.isVisible = false
                    buttonTryAgain.isVisible = false
                }
                ConnectionStatus.CONNECTING -> {
                    // The icon is hidden while connecting, so no image is set in this branch.
                    iconState.isVisible = false
                    progressState.isVisible = true
                    buttonConnect.isVisible = false
                    buttonDisconnect.isVisible = false
                    buttonTryAgain.isVisible = false
                }
                ConnectionStatus.CONNECTED -> {
                    iconState.setImageResource(R.drawable.ic_active)
                    iconState.isVisible = true
                    progressState.isVisible = false
                    buttonConnect.isVisible = false
                    buttonDisconnect.isVisible = true
                    buttonTryAgain.isVisible = false
                }
                ConnectionStatus.ERROR -> {
                    iconState.setImageResource(R.drawable.ic_alert)
                    iconState.isVisible = true
                    progressState.isVisible = false
                    buttonConnect.isVisible = false
                    buttonDisconnect.isVisible = false
                    buttonTryAgain.isVisible = true
                }
            }

            buttonConnect.setOnClickListener {
                itemClickListener?.onConnectButtonClicked(data.device)
            }
            buttonDisconnect.setOnClickListener {
                itemClickListener?.onDisconnectButtonClicked(data.device)
            }
            // Try again sends the same connect callback as the Connect button.
            buttonTryAgain.setOnClickListener { itemClickListener?.onConnectButtonClicked(data.device) }
        }
    }
}
