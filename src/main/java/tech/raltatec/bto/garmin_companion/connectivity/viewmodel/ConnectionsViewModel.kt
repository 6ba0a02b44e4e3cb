/*
 * Manages a Bluetooth link to glasses and, through that link, to a watch, and publishes connection
 * state, discovered devices and the watch value selection through LiveData. Discovery callbacks
 * feed a filtered device list, and connect() opens the link on a worker thread. When the link
 * reports Connected, a connect message is sent, and the glasses count as connected only once the
 * peer replies with CONNECTED; otherwise, after five seconds, the code falls back to listening for
 * an incoming connection. Incoming messages drive the watch state, and when the watch connects the
 * selection saved in SharedPreferences is restored and sent again. Each change to the selection is
 * saved as JSON and sent as a watch config message.
 */
package tech.raltatec.bto.garmin_companion.connectivity.viewmodel

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belrevia.bto.lib.bluetooth.async.Bluetooth
import com.belrevia.bto.lib.bluetooth.discovery.BluetoothDiscovery
import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.BluetoothDiscoveryStatus
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType
import com.belrevia.bto.lib.protocol.message.MessageDataConverter
import com.belrevia.bto.lib.protocol.message.data.ConnectData
import com.belrevia.bto.lib.protocol.message.data.IsWatchConnectedData
import com.belrevia.bto.lib.protocol.message.data.WatchConfigData
import com.belrevia.bto.lib.protocol.validation.InvalidMessageFormatException
import com.belrevia.bto.lib.time.DateTimeFormat
import kotlin.concurrent.thread
import tech.raltatec.bto.garmin_companion.R
import timber.log.Timber

/**
 * Registers itself with discovery in init and unregisters in onCleared. It passes itself as the
 * Bluetooth listener to both bluetooth.connect and bluetooth.listen, so outgoing and incoming
 * links report to the same callbacks.
 */
class ConnectionsViewModel(
    private val dateTimeFormat: DateTimeFormat,
    private val bluetooth: Bluetooth,
    private val bluetoothDiscovery: BluetoothDiscovery?,
    private val sharedPreferences: SharedPreferences,
    private val gson: Gson
) : ViewModel(),
    BluetoothDiscovery.OnDiscoveryStatusChangedListener,
    BluetoothDiscovery.OnDeviceDiscoveredListener,
    Bluetooth.Listener {

    /**
     * Counts the direct connect tries left. connect sets it to 1 and onRemoteDeviceConnected sets
     * it to 3. The worker in connect uses up one try, and at 0 it listens instead of connecting.
     */
    private var connectionAttempts = 0
    /**
     * The last state from onConnectionStateChanged. It is published to the glasses LiveData only
     * when the peer's CONNECTED message arrives.
     */
    private var connectionState: ConnectionState? = null

    /**
     * True from sending the connect message until the CONNECTED reply or the fallback timer clears
     * it.
     */
    private var waitingForConnectAck = false
    /**
     * Runs the acknowledgement timeout and the delayed config resend on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val scanResultLiveData = MutableLiveData<ArrayList<BluetoothDevice>>()
    private val glassesConnectionStateLiveData = MutableLiveData<ConnectionState>(ConnectionState.Disconnected)
    private val glassesConnectionErrorLiveData = MutableLiveData<String>()
    private val discoveryStateLiveData = MutableLiveData<BluetoothDiscoveryStatus>()

    /**
     * Set while the eight-second search timer is pending; the timer clears it when it runs.
     */
    private var watchConnectionAttemptStarted = false
    private val watchConnectionStateLiveData = MutableLiveData<WatchConnectionState>(
        WatchConnectionState.NOT_CONNECTED
    )

    private val allowValueSelectionLiveData = MutableLiveData<Boolean>()
    /**
     * Kept in the order they were checked. The enum ordinals of these values are what gets sent
     * and saved.
     */
    private var selectedChar1Values = arrayListOf<Char1WatchValue>()
    private var selectedChar2Values = arrayListOf<Char2WatchValue>()
    /**
     * The posted pair holds the same list instances this class keeps editing, so observers see
     * later changes to them.
     */
    private val _selectedValuesLiveData = MutableLiveData<Pair<List<Char1WatchValue>, List<Char2WatchValue>>>()
    val selectedValuesLiveData: LiveData<Pair<List<Char1WatchValue>, List<Char2WatchValue>>> = _selectedValuesLiveData

    fun glassesConnectionState(): LiveData<ConnectionState> = glassesConnectionStateLiveData

    fun scanResults(): LiveData<ArrayList<BluetoothDevice>> = scanResultLiveData

    fun connectionError(): LiveData<String> = glassesConnectionErrorLiveData

    fun discoveryState(): LiveData<BluetoothDiscoveryStatus> = discoveryStateLiveData

    fun watchConnectionState(): LiveData<WatchConnectionState> = watchConnectionStateLiveData

    fun allowValueSelection(): LiveData<Boolean> = allowValueSelectionLiveData

    /**
     * Devices that are already paired fill the list at once; a scan starts only when none are
     * returned. With no discovery object, both steps do nothing.
     */
    init {
        bluetoothDiscovery?.addOnDiscoveryStatusChangedListener(this)
        bluetoothDiscovery?.addOnDeviceDiscoveredListener(this)

        val pairedDevices = bluetoothDiscovery?.getPairedDevices()?.toList()
        when {
            pairedDevices?.isNotEmpty() == true -> {
                addDevicesIfNotPresent(pairedDevices)
            }
            else -> scan()
        }
    }

    fun setWatchConnectedOnce() {
        sharedPreferences.edit()
            .putBoolean(watchConnectedOncePrefKey, true)
            .apply()
    }

    /**
     * Reads false until setWatchConnectedOnce has stored true.
     */
    fun watchConnectedOnce() = sharedPreferences.getBoolean(watchConnectedOncePrefKey, false)

    /**
     * Shows CONNECTING at once. If no CONNECTED state has been set on the main thread within 8000
     * ms, the timer posts ERROR. A later WATCH_CONNECTED message can still replace that ERROR.
     */
    fun searchWatch() {
        watchConnectionStateLiveData.postValue(WatchConnectionState.CONNECTING)
        bluetooth.sendBluetoothMessage(BluetoothMessage.createSearchWatchMessage())
        watchConnectionAttemptStarted = true
        Handler(Looper.getMainLooper()).postDelayed({
            if (watchConnectionAttemptStarted
                && watchConnectionStateLiveData.value != WatchConnectionState.CONNECTED
            ) {
                watchConnectionStateLiveData.postValue(WatchConnectionState.ERROR)
            }
            watchConnectionAttemptStarted = false
        }, 8000)
    }

    fun checkIfWatchIsConnected() {
        bluetooth.sendBluetoothMessage(BluetoothMessage.createIsWatchConnectedReqMessage())
    }

    /**
     * Reads the value last applied on the main thread, so a state posted moments ago may not be
     * visible yet.
     */
    fun watchIsConnected() = (watchConnectionStateLiveData.value == WatchConnectionState.CONNECTED)

    fun disconnectFromWatch() {
        bluetooth.sendBluetoothMessage(BluetoothMessage.createDisconnectFromWatchMessage())
    }

    fun scan() {
        bluetoothDiscovery?.startDiscovery()
    }

    /**
     * The connect call runs on a new thread. The counter is read there, so the thread sees
     * whatever value is current when it runs.
     */
    @Synchronized
    fun connect(address: String) {
        connectionAttempts = 1
        thread {
            if (connectionAttempts > 0) {
                connectionAttempts -= 1
                Timber.d("BLUETOOTH:: connecting to $address")
                bluetooth.connect(address, this)
                // no connection, listen
            } else {
                listenForRemoteBluetoothConnection()
            }
        }
    }

    /**
     * Sends the disconnect request and resets both states locally right away, without waiting for
     * a reply.
     */
    @Synchronized
    fun disconnect() {
        bluetooth.sendBluetoothMessage(BluetoothMessage.createDisconnectMessage())
        glassesConnectionStateLiveData.postValue(ConnectionState.Disconnected)
        watchConnectionStateLiveData.postValue(WatchConnectionState.NOT_CONNECTED)
    }

    /**
     * Messages are matched on their numeric type code. Any other type is only logged.
     */
    override fun onBluetoothMessageReceived(message: BluetoothMessage) {
        Timber.d("BLUETOOTH::: Connections onBluetoothMessageReceived $message")
        when (message.messageType) {
            BluetoothMessageType.CONNECTED.code -> onConnectMessageReceived()

            BluetoothMessageType.DISCONNECTED.code -> onDisconnectMessageReceived()

            BluetoothMessageType.WATCH_CONNECTED.code -> {
                Timber.d("BLUETOOTH::: WATCH_CONNECTED onBluetoothMessageReceived $message")
                watchConnectionStateLiveData.postValue(WatchConnectionState.CONNECTED)
                handlePersistedWatchConfig()
            }

            BluetoothMessageType.WATCH_DISCONNECTED.code -> {
                Timber.d("BLUETOOTH::: WATCH_DISCONNECTED onBluetoothMessageReceived $message")
                watchConnectionStateLiveData.postValue(WatchConnectionState.NOT_CONNECTED)
            }

            // Only a positive reply changes the state; a negative one, or a body that does not
            // parse, leaves it as is.
            BluetoothMessageType.IS_WATCH_CONNECTED.code -> {
                try {
                    MessageDataConverter.fromBluetoothMessage(message)
                } catch (e: InvalidMessageFormatException) {
                    Timber.e("Invalid IS_WATCH_CONNECTED body: ${e.message}")
                    null
                }
                    ?.let { it as? IsWatchConnectedData }
                    ?.let { isWatchConnectedData ->
                        if (isWatchConnectedData.isConnected) {
                            watchConnectionStateLiveData.postValue(WatchConnectionState.CONNECTED)
                        }
                    }
            }

            else -> Timber.d("onBluetoothMessageReceived $message")
        }
    }

    /**
     * The error LiveData receives the device address, not the description. A null address posts no
     * error, but the state is still reset to Disconnected.
     */
    override fun onConnectionError(deviceAddress: String?, description: String) {
        Timber.d("BLUETOOTH::: Connections onConnectionError $description")
        deviceAddress?.let(glassesConnectionErrorLiveData::postValue)
        glassesConnectionStateLiveData.postValue(ConnectionState.Disconnected)
    }

    /**
     * On Connected, the handshake starts but the glasses LiveData is not updated yet. On
     * Disconnected, the watch also counts as disconnected. Any other state is only stored.
     */
    override fun onConnectionStateChanged(newState: ConnectionState) {
        Timber.d("BLUETOOTH::: onConnectionStateChanged in ViewModel! $newState")
        connectionState = newState
        if (newState is ConnectionState.Connected) {
            onRemoteDeviceConnected()
        } else if (newState is ConnectionState.Disconnected) {
            watchConnectionStateLiveData.postValue(WatchConnectionState.NOT_CONNECTED)
            glassesConnectionStateLiveData.postValue(newState)
        }
    }

    override fun onDeviceDiscovered(bluetoothDevice: BluetoothDevice) {
        addDevicesIfNotPresent(arrayListOf(bluetoothDevice))
    }

    /**
     * Stops discovery and unregisters from it. The Bluetooth link itself is left as it is.
     */
    override fun onCleared() {
        super.onCleared()
        bluetoothDiscovery?.stopDiscovery()
        bluetoothDiscovery?.removeOnDiscoveryStatusChangedListener(this)
        bluetoothDiscovery?.removeOnDeviceDiscoveredListener(this)
    }

    override fun onDiscoveryStatusChanged(bluetoothDiscoveryStatus: BluetoothDiscoveryStatus) {
        Timber.d("BLUETOOTH::: onDiscoveryStatusChanged $bluetoothDiscoveryStatus")
        discoveryStateLiveData.postValue(bluetoothDiscoveryStatus)
    }


    /**
     * Checking a value that is already selected changes nothing but still resends the config.
     * Unchecking re-enables selection without recounting.
     */
    fun onChar1ValueCheckChanged(value: Char1WatchValue, checked: Boolean) {
        if (checked) {
            if (!selectedChar1Values.contains(value)) {
                selectedChar1Values.add(value)
                determineValueSelectionAllowance()
            }
        } else {
            selectedChar1Values.remove(value)
            allowValueSelectionLiveData.postValue(true)
        }

        sendConfigToWatch()
    }

    /**
     * Same rules as onChar1ValueCheckChanged, for the second group.
     */
    fun onChar2ValueCheckChanged(value: Char2WatchValue, checked: Boolean) {
        if (checked) {
            if (!selectedChar2Values.contains(value)) {
                selectedChar2Values.add(value)
                determineValueSelectionAllowance()
            }
        } else {
            selectedChar2Values.remove(value)
            allowValueSelectionLiveData.postValue(true)
        }

        sendConfigToWatch()
    }

    /**
     * Builds (characteristic, ordinal) pairs, with the first group before the second. For example,
     * MAX_SPEED plus CURRENT_POWER gives [(1,1),(2,0)]. The config is saved before it is sent, so
     * it survives even if sending fails.
     */
    private fun sendConfigToWatch() {
        val values = arrayListOf<WatchConfigData.Value>()
        selectedChar1Values.forEach { char1Value ->
            val dataValue = WatchConfigData.Value(
                WatchValueCharacteristic.FIRST.value,
                char1Value.ordinal
            )
            if (!values.contains(dataValue)) {
                values.add(dataValue)
            }
        }

        selectedChar2Values.forEach { char2Value ->
            val dataValue = WatchConfigData.Value(
                WatchValueCharacteristic.SECOND.value,
                char2Value.ordinal
            )
            if (!values.contains(dataValue)) {
                values.add(dataValue)
            }
        }

        val watchConfigData = WatchConfigData(values)
        persistWatchConfig(gson.toJson(watchConfigData))
        bluetooth.sendBluetoothMessage(BluetoothMessage.createWatchConfigMessage(watchConfigData))
    }

    /**
     * Replaces the in-memory selection with the saved one. Only characteristics 1 and 2 are read;
     * other entries are skipped. fromValue throws on an ordinal outside 0..4.
     */
    private fun handlePersistedWatchConfig() {
        selectedChar1Values.clear()
        selectedChar2Values.clear()

        watchConfigDataFromJson()?.let { data ->
            data.values?.forEach { value ->
                when (value.characteristic) {
                    WatchValueCharacteristic.FIRST.value -> selectedChar1Values.add(
                        Char1WatchValue.fromValue(value.value)
                    )
                    WatchValueCharacteristic.SECOND.value -> selectedChar2Values.add(
                        Char2WatchValue.fromValue(value.value)
                    )
                }
            }

            // The saved config is sent again after one second. The selection lists were already
            // rebuilt from it.
            handler.postDelayed({
                bluetooth.sendBluetoothMessage(BluetoothMessage.createWatchConfigMessage(data))
            }, 1000)
        }

        // The restored values count against the cap, as re-checking them does not recount.
        determineValueSelectionAllowance()
        _selectedValuesLiveData.postValue(Pair(selectedChar1Values, selectedChar2Values))
    }

    private fun persistWatchConfig(watchConfigJsonString: String) {
        sharedPreferences.edit()
            .putString(watchConfigPrefKey, watchConfigJsonString)
            .apply()
    }

    /**
     * Returns null when nothing has been saved yet. Otherwise Gson builds the object from the
     * stored JSON.
     */
    private fun watchConfigDataFromJson(): WatchConfigData? {
        val watchConfigJsonString = sharedPreferences.getString(watchConfigPrefKey, null) ?: return null
        val watchConfigTypeToken = object : TypeToken<WatchConfigData>() {}.type
        return gson.fromJson<WatchConfigData>(watchConfigJsonString, watchConfigTypeToken)
    }


    /**
     * Selection stays allowed while the two groups together hold fewer than maxValues. For
     * example, 3 + 1 = 4 gives false, and 2 + 1 = 3 gives true.
     */
    private fun determineValueSelectionAllowance() {
        val selectedValuesCount = selectedChar1Values.size + selectedChar2Values.size
        val allowSelection = selectedValuesCount < maxValues
        allowValueSelectionLiveData.postValue(allowSelection)
    }

    private fun getFocusViewLayout(context: Context, activeWatchValuesCount: Int): View = when (activeWatchValuesCount) {
        0 -> LayoutInflater.from(context).inflate(R.layout.focus_view_0_items, null)
        1 -> LayoutInflater.from(context).inflate(R.layout.focus_view_1_item, null)
        2 -> LayoutInflater.from(context).inflate(R.layout.focus_view_2_items, null)
        else -> LayoutInflater.from(context).inflate(R.layout.focus_view_3plus_items, null)
    }

    /**
     * Refills the counter and starts the connect handshake on the newly connected link.
     */
    private fun onRemoteDeviceConnected() {
        connectionAttempts = 3
        sendConnectMessage()
    }

    /**
     * Sends only if the link reports Connected at this moment. If no CONNECTED reply clears the
     * flag within waitForConnectAckDelay, the code switches to listen mode.
     */
    private fun sendConnectMessage() {
        waitingForConnectAck = true

        val connectData = ConnectData(
            "1.0.3-14faf5a",
            dateTimeFormat.formatNow()
        )
        val connectMessage = BluetoothMessage.createConnectMessage(connectData)
        if (bluetooth.connectionState is ConnectionState.Connected) {
            bluetooth.sendBluetoothMessage(connectMessage)
            waitingForConnectAck = true
            // if no message is received in X seconds, fallback to listen mode
            handler.postDelayed({
                if (waitingForConnectAck) {
                    listenForRemoteBluetoothConnection()
                }
                waitingForConnectAck = false
            }, waitForConnectAckDelay)
        }
    }

    /**
     * Clearing the flag first stops the pending timeout from falling back to listen mode. The
     * stored link state is then published. If the watch is already connected, its saved config is
     * applied again.
     */
    private fun onConnectMessageReceived() {
        waitingForConnectAck = false
        Timber.d("BLUETOOTH::: onConnectionStateChanged onConnectMessageReceived connectionState: $connectionState this: ${hashCode()}")
        connectionState?.let(glassesConnectionStateLiveData::postValue)
        connectionState?.let { connectionState ->
            if (watchIsConnected() && connectionState is ConnectionState.Connected) {
                handlePersistedWatchConfig()
            }
        }
    }

    /**
     * A disconnect request from the peer closes the local link.
     */
    private fun onDisconnectMessageReceived() {
        bluetooth.disconnect()
    }

    /**
     * Waits for the peer to open the connection, reporting to this same listener.
     */
    private fun listenForRemoteBluetoothConnection() {
        Timber.d("BLUETOOTH::: listenForRemoteBluetoothConnection")
        bluetooth.listen(this)
    }

    /**
     * Keeps only the devices whose lowercased name contains a fixed substring.
     */
    private fun addDevicesIfNotPresent(devices: List<BluetoothDevice>) {
        val filteredDevices = arrayListOf<BluetoothDevice>()
        devices.forEach {
            if (it.name.lowercase().contains("tooz")) {
                filteredDevices.add(it)
            }
        }
        // The current list is changed in place and set once per new device; before any value
        // exists the filtered list becomes the first value. Set, not posted, since both callers
        // run on the main thread and the next call must see this value.
        scanResultLiveData.value?.let { scanResults ->
            filteredDevices.forEach {
                if (!scanResults.contains(it)) {
                    scanResults.add(it)
                    scanResultLiveData.setValue(scanResults)
                }
            }
        } ?: scanResultLiveData.setValue(ArrayList(filteredDevices))
    }

    /**
     * The characteristic number stored in each config entry, telling which enum its ordinal
     * belongs to.
     */
    enum class WatchValueCharacteristic(val value: Int) {
        FIRST(1),
        SECOND(2)
    }

    /**
     * The ordinals are sent and saved, so reordering these constants changes what stored configs
     * mean.
     */
    enum class Char1WatchValue {
        CURRENT_SPEED,
        MAX_SPEED,
        AVERAGE_SPEED,
        CURRENT_CADENCE,
        CURRENT_HEART_RATE;

        companion object {
            /**
             * Maps an ordinal back to its constant. For example, 3 gives CURRENT_CADENCE, and 5
             * throws.
             */
            fun fromValue(value: Int) = when(value) {
                CURRENT_SPEED.ordinal -> CURRENT_SPEED
                MAX_SPEED.ordinal -> MAX_SPEED
                AVERAGE_SPEED.ordinal -> AVERAGE_SPEED
                CURRENT_CADENCE.ordinal -> CURRENT_CADENCE
                CURRENT_HEART_RATE.ordinal -> CURRENT_HEART_RATE
                else -> throw IllegalArgumentException("Char1WatchValue must be in the range 0..4")
            }
        }
    }

    enum class Char2WatchValue {
        CURRENT_POWER,
        ELAPSED_DISTANCE,
        ELAPSED_TIME,
        MAX_HEART_RATE,
        MAX_POWER;

        companion object {
            /**
             * For example, 2 gives ELAPSED_TIME, and -1 throws.
             */
            fun fromValue(value: Int) = when(value) {
                CURRENT_POWER.ordinal -> CURRENT_POWER
                ELAPSED_DISTANCE.ordinal -> ELAPSED_DISTANCE
                ELAPSED_TIME.ordinal -> ELAPSED_TIME
                MAX_HEART_RATE.ordinal -> MAX_HEART_RATE
                MAX_POWER.ordinal -> MAX_POWER
                else -> throw IllegalArgumentException("Char2WatchValue must be in the range 0..4")
            }
        }
    }

    /**
     * ERROR is set only by the search timeout in searchWatch.
     */
    enum class WatchConnectionState {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED,
        ERROR
    }

    /**
     * maxValues caps the combined selection. waitForConnectAckDelay is in milliseconds. The two
     * keys name the SharedPreferences entries for the saved config and the connected-once flag.
     */
    private companion object {
        private const val maxValues = 4
        private const val waitForConnectAckDelay = 5000L
        private const val watchConfigPrefKey = "watchConfigPrefKey"
        private const val watchConnectedOncePrefKey = "watchConnectedOncePrefKey"
    }
}
