/*
 * Shows the watch connection screen and drives it from the same activity-shared
 * ConnectionsViewModel as the glasses screen. Button clicks ask the view model to search for the
 * watch or disconnect from it. One observer maps the watch state to the visible icon, spinner and
 * buttons, and another dims and disables the controls while the glasses are not connected. The two
 * observers set separate properties, visibility on one side and alpha and enabled on the other, so
 * their results combine in either order. Both are bound to the view lifecycle and registered again
 * on each onViewCreated.
 */
package tech.raltatec.bto.garmin_companion.connectivity.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.belrevia.bto.lib.bluetooth.model.ConnectionState

import kotlin.LazyThreadSafetyMode

import tech.raltatec.bto.garmin_companion.R
import tech.raltatec.bto.garmin_companion.common.disabledAlpha
import tech.raltatec.bto.garmin_companion.common.enabledAlpha
import tech.raltatec.bto.garmin_companion.common.gone
import tech.raltatec.bto.garmin_companion.common.visible
import tech.raltatec.bto.garmin_companion.connectivity.viewmodel.ConnectionsViewModel
import tech.raltatec.bto.garmin_companion.connectivity.viewmodel.ConnectionsViewModel.WatchConnectionState
import tech.raltatec.bto.garmin_companion.databinding.FragmentWatchConnectionBinding

import timber.log.Timber

class WatchConnectionFragment : Fragment() {
    /**
     * An unsynchronized lazy, resolved on first use through the provider, which asks Koin for the
     * activity-shared instance.
     */
    private val viewModel: ConnectionsViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        WatchConnectionViewModelProvider(this, null, null)
    )

    private var binding: FragmentWatchConnectionBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentWatchConnectionBinding.inflate(inflater, container, false)
        return binding?.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUi()
        observeWatchConnectionState()
        observeGlassConnection()
    }

    /**
     * Drops the destroyed view's binding; onCreateView makes a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Observers tied to viewLifecycleOwner are removed along with the view, and every later
        // use of binding goes through let.
        binding = null
    }

    private fun observeWatchConnectionState() {
        viewModel.watchConnectionState().observe(viewLifecycleOwner, {
            setLayout(it)
        })
    }

    private fun observeGlassConnection() {
        viewModel.glassesConnectionState().observe(viewLifecycleOwner, {
            Timber.d("BLE::: onConnectionStateChanged in WatchConnectionFragment $it viewModel: ${viewModel.hashCode()}")
            // Only Connected enables the controls; any other glasses state dims them.
            setLayoutEnabled(it is ConnectionState.Connected)
        })
    }

    private fun setupUi() {
        binding?.let {
            it.buttonConnect.setOnClickListener {
                viewModel.searchWatch()
            }

            it.buttonDisconnect.setOnClickListener {
                viewModel.disconnectFromWatch()
            }

            // Try again runs the same search as the connect button.
            it.buttonTryAgain.setOnClickListener {
                viewModel.searchWatch()
            }
        }
    }

    private fun setLayout(watchConnectionState: WatchConnectionState) {
        binding?.let {
            // Each state leaves exactly one of iconState and progressState visible and at most one
            // button; CONNECTING hides all three buttons, so no action can start while connecting.
            when (watchConnectionState) {
                WatchConnectionState.NOT_CONNECTED -> {
                    it.iconState.setImageResource(R.drawable.ic_paired)
                    it.iconState.visibility = View.VISIBLE
                    it.progressState.visibility = View.GONE
                    it.buttonConnect.visibility = View.VISIBLE
                    it.buttonDisconnect.visibility = View.GONE
                    it.buttonTryAgain.visibility = View.GONE
                }
                WatchConnectionState.CONNECTING -> {
                    it.iconState.visibility = View.GONE
                    it.progressState.visibility = View.VISIBLE
                    it.buttonConnect.visibility = View.GONE
                    it.buttonDisconnect.visibility = View.GONE
                    it.buttonTryAgain.visibility = View.GONE
                }
                WatchConnectionState.ERROR -> {
                    it.iconState.setImageResource(R.drawable.ic_alert)
                    it.iconState.visibility = View.VISIBLE
                    it.progressState.visibility = View.GONE
                    it.buttonConnect.visibility = View.GONE
                    it.buttonDisconnect.visibility = View.GONE
                    it.buttonTryAgain.visibility = View.VISIBLE
                }
                WatchConnectionState.CONNECTED -> {
                    it.iconState.setImageResource(R.drawable.ic_active)
                    it.iconState.visibility = View.VISIBLE
                    it.progressState.visibility = View.GONE
                    it.buttonConnect.visibility = View.GONE
                    it.buttonDisconnect.visibility = View.VISIBLE
                    it.buttonTryAgain.visibility = View.GONE
                    // Called on every delivery of CONNECTED while a view exists, including the
                    // latest value LiveData replays when the observer is added again after the
                    // view is recreated, so the view model sees repeated calls.
                    viewModel.setWatchConnectedOnce()
                }
            }
        }
    }

    private fun setLayoutEnabled(isEnabled: Boolean) {
        // Dim and disable the watch controls while the glasses are not connected
        val alpha = if (isEnabled) enabledAlpha else disabledAlpha
        // The same alpha and enabled flag go to all eight views below, so the whole block changes
        // together.
        binding?.let {
            it.explanationTextView.alpha = alpha
            it.explanationTextView.isEnabled = isEnabled

            it.textName.alpha = alpha
            it.textName.isEnabled = isEnabled

            it.imageGlasses.alpha = alpha
            it.imageGlasses.isEnabled = isEnabled

            it.iconState.alpha = alpha
            it.iconState.isEnabled = isEnabled

            it.progressState.alpha = alpha
            it.progressState.isEnabled = isEnabled

            it.buttonConnect.alpha = alpha
            it.buttonConnect.isEnabled = isEnabled

            it.buttonDisconnect.alpha = alpha
            it.buttonDisconnect.isEnabled = isEnabled

            it.buttonTryAgain.alpha = alpha
            it.buttonTryAgain.isEnabled = isEnabled

            // This one view is handled through visibility instead: it is shown only while the
            // glasses are not connected and is gone once they connect.
            if (isEnabled) it.connectionExplanationTextview.gone() else it.connectionExplanationTextview.visible()
        }
    }
}
