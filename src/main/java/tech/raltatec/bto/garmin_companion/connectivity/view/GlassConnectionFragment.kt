/*
 * Shows Bluetooth scan results for glasses in a snapping RecyclerView and lets the user start a
 * scan, connect or disconnect. Clicks on the scan button and on adapter rows go to the
 * activity-shared ConnectionsViewModel. Four LiveData observers send results back: scan lists,
 * connection state and errors update the adapter, and discovery status swaps the scan button for
 * the loader. The fragment keeps the connected device so each new scan list can still mark it. The
 * observers are bound to the view lifecycle, so they stop at onDestroyView and are added again on
 * each onViewCreated.
 */
package tech.raltatec.bto.garmin_companion.connectivity.view

import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.BluetoothDiscoveryStatus
import com.belrevia.bto.lib.bluetooth.model.ConnectionState

import kotlin.LazyThreadSafetyMode

import tech.raltatec.bto.garmin_companion.MainActivity
import tech.raltatec.bto.garmin_companion.common.fadeIn
import tech.raltatec.bto.garmin_companion.common.fadeOut
import tech.raltatec.bto.garmin_companion.common.gone
import tech.raltatec.bto.garmin_companion.common.setupLoadingAnimation
import tech.raltatec.bto.garmin_companion.common.visible
import tech.raltatec.bto.garmin_companion.connectivity.viewmodel.ConnectionsViewModel
import tech.raltatec.bto.garmin_companion.databinding.FragmentGlassConnectionBinding

import timber.log.Timber

class GlassConnectionFragment : Fragment(),
    FoundDevicesAdapter.ItemClickListener {
    /**
     * The lazy does no locking and is first read from lifecycle callbacks and listeners. The
     * provider returns the instance shared with the host activity, so this fragment and
     * WatchConnectionFragment see the same state.
     */
    private val viewModel: ConnectionsViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        GlassConnectionViewModelProvider(this, null, null)
    )

    /**
     * Null until onCreateView and after onDestroyView. Every use goes through let, so calls made
     * without a view do nothing.
     */
    private var binding: FragmentGlassConnectionBinding? = null
    private val foundDevicesAdapter = FoundDevicesAdapter()

    /**
     * Set on Connected and cleared on Disconnected; it is passed with every scan list so a fresh
     * list keeps the connected row marked.
     */
    private var currentlyConnectedDevice: BluetoothDevice? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentGlassConnectionBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUi()
        // Starts in the idle state with the scan button showing; the discovery observer switches
        // to the loader once a DISCOVERY_STARTED status arrives.
        setUiScanForDevicesState(false)
        observeScanResults()
        observeErrorEvents()
        observeConnectionState()
        observeDiscoveryState()
    }

    /**
     * Drops the destroyed view's binding; onCreateView makes a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so it is detached from the RecyclerView as well.
        binding?.scanResultRecyclerview?.adapter = null
        binding = null
    }

    private fun setupUi() {
        foundDevicesAdapter.itemClickListener = this
        binding?.let {
            it.buttonScan.setOnClickListener {
                viewModel.scan()
            }

            setupRecyclerView(it.scanResultRecyclerview)

            it.loader.setupLoadingAnimation()
        }
    }


    private fun setupRecyclerView(recyclerView: RecyclerView) {


        val dm = DisplayMetrics()
        // Uses real metrics from the activity's display on API 30 and up, and the default
        // display's metrics below that; with no activity attached, dm is left unfilled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.display?.getRealMetrics(dm)
        } else {
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        }
        val layoutManager = BtDevicesLayoutManager(1f)
        layoutManager.setChildDecorateHelper(VerticalSampleChildDecorateHelper())
            .setDisplayMetrics(dm)
        layoutManager.setMaxItemLayoutCount(4)

        val simpleSnapHelper = SimpleSnapHelper()

        simpleSnapHelper.attachToRecyclerView(recyclerView)
        recyclerView.layoutManager = layoutManager

        // Turns off the overscroll edge effect at the list ends.
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        recyclerView.adapter = foundDevicesAdapter
    }

    private fun observeScanResults() {
        viewModel.scanResults().observe(viewLifecycleOwner, { devices ->
            foundDevicesAdapter.setDevices(devices, currentlyConnectedDevice)
        })
    }

    private fun observeConnectionState() {
        viewModel.glassesConnectionState().observe(viewLifecycleOwner, {
            Timber.d("OBSERVE:: observeConnectionState $it")
            // Connection states other than these two change neither the adapter nor the stored
            // device.
            when (it) {
                is ConnectionState.Connected -> {
                    foundDevicesAdapter.setDeviceConnected(it.remoteDevice.address)
                    currentlyConnectedDevice = it.remoteDevice
                }
                is ConnectionState.Disconnected -> {
                    currentlyConnectedDevice = null
                    foundDevicesAdapter.setDisconnected()
                }
            }
        })
    }

    private fun observeErrorEvents() {
        viewModel.connectionError().observe(viewLifecycleOwner, {
            foundDevicesAdapter.setDeviceError(it)
        })
    }

    private fun observeDiscoveryState() {
        viewModel.discoveryState().observe(viewLifecycleOwner, {
            Timber.d("LOADING:: observeDiscoveryState:: $it")
            // Every status other than DISCOVERY_STARTED shows the scan button again.
            setUiScanForDevicesState(it == BluetoothDiscoveryStatus.DISCOVERY_STARTED)
        })

    }

    private fun setUiScanForDevicesState(loadingState: Boolean) {
        binding?.let {
            Timber.d("LOADING:: setUiScanForDevicesState:: $loadingState")
            // Each branch starts the fade animations and then sets the final visibility directly.
            if (loadingState) {
                it.buttonScan.fadeOut()
                it.loader.fadeIn()

                it.buttonScan.gone()
                it.loader.visible()

            } else {
                it.buttonScan.fadeIn()
                it.loader.fadeOut()

                it.buttonScan.visible()
                it.loader.gone()

            }
        }
    }

    override fun onConnectButtonClicked(device: BluetoothDevice) {
        (activity as? MainActivity)?.run {
            deregisterFromToozOs()
            registerWithToozOs()
        }

        viewModel.connect(device.address)
        // The row is marked as connecting at once; the connection and error observers update it
        // afterwards.
        foundDevicesAdapter.setDeviceConnecting(device.address)
    }

    override fun onDisconnectButtonClicked(device: BluetoothDevice) {
        // The adapter is not changed here; only the Disconnected branch of the connection observer
        // resets it, through setDisconnected.
        viewModel.disconnect()
    }


}
