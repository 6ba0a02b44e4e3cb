/*
 * Shows nine switch rows, one per value the watch can display, and lets the user pick which ones
 * to send through the activity-shared ConnectionsViewModel. onCreateView inflates the binding,
 * then onViewCreated gives each row its title, icon and toggle listener before attaching four
 * LiveData observers tied to viewLifecycleOwner. Two of those observers combine the glasses and
 * watch connection states to enable or dim the rows, one passes the view model's selection
 * allowance to every row, and one switches on the rows the view model reports as already selected.
 * onDestroyView clears the binding, so every access goes through a safe call and does nothing once
 * the view is gone.
 */
package tech.raltatec.bto.garmin_companion.watch_config.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tech.raltatec.bto.garmin_companion.R
import tech.raltatec.bto.garmin_companion.common.disabledAlpha
import tech.raltatec.bto.garmin_companion.common.enabledAlpha
import tech.raltatec.bto.garmin_companion.common.gone
import tech.raltatec.bto.garmin_companion.common.visible
import tech.raltatec.bto.garmin_companion.connectivity.viewmodel.ConnectionsViewModel
import tech.raltatec.bto.garmin_companion.databinding.FragmentWatchConfigurationBinding

class WatchConfigurationFragment : Fragment() {
    /**
     * Backing field for the view binding; it is non-null only between onCreateView and
     * onDestroyView.
     */
    private var _binding: FragmentWatchConfigurationBinding? = null
    /**
     * The getter returns the nullable field, so callers must use safe calls, and a late callback
     * after the view is destroyed skips its UI work instead of throwing.
     */
    private val binding get() = _binding

    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so this fragment reads and
     * writes the same connection and selection state as other fragments of that activity.
     */
    private val viewModel: ConnectionsViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentWatchConfigurationBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupUi runs first so each row already has its title, icon and listener before any
        // observer updates it; the observers' current values then arrive once the view lifecycle
        // reaches STARTED.
        setupUi()
        observeWatchConnectionState()
        observeGlassConnection()
        observeValueSelectionAllowance()
        observeSelectedValues()
    }

    /**
     * Drops the destroyed view's binding; onCreateView makes a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setupUi() {
        // If the binding is null, the whole setup block is skipped.
        binding?.apply {
            // The first five rows report through onChar1ValueCheckChanged with a Char1WatchValue
            // and the last four through onChar2ValueCheckChanged with a Char2WatchValue. A new row
            // must use the group whose enum declares its value, and it must also be added to
            // setLayoutEnabled, observeValueSelectionAllowance and observeSelectedValues.
            switchCurrentSpeed.apply {
                this.title.text = getString(R.string.current_speed)
                this.icon.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_current_speed),
                )
                // The lambda's single argument is forwarded unchanged as the checked flag for this
                // value.
                this.setOnCheckedChangeListener {
                    viewModel.onChar1ValueCheckChanged(
                        ConnectionsViewModel.Char1WatchValue.CURRENT_SPEED,
                        it,
                    )
                }
            }
            switchMaxSpeed.apply {
                this.title.text = getString(R.string.max_speed)
                this.icon.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_max_speed),
                )
                this.setOnCheckedChangeListener {
                    viewModel.onChar1ValueCheckChanged(
                        ConnectionsViewModel.Char1WatchValue.MAX_SPEED,
                        it,
                    )
                }
            }
            switchAverageSpeed.apply {
                this.title.text = getString(R.string.average_speed)
                this.icon.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_average_speed),
                )
                this.setOnCheckedChangeListener {
                    viewModel.onChar1ValueCheckChanged(
                        ConnectionsViewModel.Char1WatchValue.AVERAGE_SPEED,
                        it,
                    )
                }
            }
            switchCurrentCadence.apply {
                this.title.text = getString(R.string.current_cadence)
                this.icon.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_cadence),
                )
                this.setOnCheckedChangeListener {
                    viewModel.onChar1ValueCheckChanged(
                        ConnectionsViewModel.Char1WatchValue.CURRENT_CADENCE,
                        it,
                    )
                }
            }
            switchCurentHeartRate.apply {
                this.title.text = getString(R.string.current_heart_rate)
                this.icon.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_current_hr),
                )
                this.setOnCheckedChangeListener {
                    viewModel.onChar1ValueCheckChanged(
                        ConnectionsViewModel.Char1WatchValue.CURRENT_HEART_RATE,
                        it,
                    )
                }
            }
            // Max heart rate is in the second group even though current heart rate is in the
            // first, because the listener follows the enum that declares the value.
            switchMaxHeartRate.apply {
                this.title.text = getString(R.string.max_heart_rate)
                this.icon.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_max_hr),
                )
                this.setOnCheckedChangeListener {
                    viewModel.onChar2ValueCheckChanged(
                        ConnectionsViewModel.Char2WatchValue.MAX_HEART_RATE,
                        it,
                    )
                }
            }
            switchCurrentPower.apply {
                this.title.text = getString(R.string.current_power)
                this.icon.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_current_power),
                )
                this.setOnCheckedChangeListener {
                    viewModel.onChar2ValueCheckChanged(
                        ConnectionsViewModel.Char2WatchValue.CURRENT_POWER,
                        it,
                    )
                }
            }
            switchMaxPower.apply {
                this.title.text = getString(R.string.max_power)
                this.icon.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_max_power),
                )
                this.setOnCheckedChangeListener {
                    viewModel.onChar2ValueCheckChanged(
                        ConnectionsViewModel.Char2WatchValue.MAX_POWER,
                        it,
                    )
                }
            }
            switchElapsedDistance.apply {
                this.title.text = getString(R.string.elapsed_distance)
                this.icon.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_elapsed_distance),
                )
                this.setOnCheckedChangeListener {
                    viewModel.onChar2ValueCheckChanged(
                        ConnectionsViewModel.Char2WatchValue.ELAPSED_DISTANCE,
                        it,
                    )
                }
            }
        }
    }

    /**
     * Sets alpha and isEnabled on all nine rows together. For example, enabled = false gives every
     * row disabledAlpha and isEnabled = false, dims both headings, and shows the explanation text.
     */
    private fun setLayoutEnabled(enabled: Boolean) {
        // At disabledAlpha the switches stay faintly visible as a preview rather than disappearing.
        val alpha = if (enabled) enabledAlpha else disabledAlpha

        binding?.apply {
            listOf(
                switchCurrentSpeed,
                switchMaxSpeed,
                switchAverageSpeed,
                switchCurrentCadence,
                switchCurentHeartRate,
                switchMaxHeartRate,
                switchCurrentPower,
                switchMaxPower,
                switchElapsedDistance,
            ).forEach {
                it.alpha = alpha
                it.isEnabled = enabled
            }

            // The two headings only get the alpha change; their enabled state is not touched.
            chooseAttributesTextview1.alpha = alpha
            chooseAttributesTextview2.alpha = alpha
            // The explanation text is visible exactly when the rows are disabled.
            if (enabled) {
                connectionExplanationTextview.gone()
            } else {
                connectionExplanationTextview.visible()
            }
        }
    }

    /**
     * This observer and observeGlassConnection both call setLayoutEnabled, so whichever emits last
     * decides the state. Like that one, it asks for the glasses Connected and the watch CONNECTED.
     */
    private fun observeWatchConnectionState() {
        // The glasses state is read as a snapshot via value, which is null before that LiveData
        // first emits. In that case the `is ConnectionState.Connected` check is false and the
        // layout stays disabled until a later emission from either observer.
        viewModel.watchConnectionState().observe(viewLifecycleOwner) { watchState ->
            setLayoutEnabled(
                watchState == ConnectionsViewModel.WatchConnectionState.CONNECTED &&
                    viewModel.glassesConnectionState().value is ConnectionState.Connected,
            )
        }
    }

    private fun observeGlassConnection() {
        // A glasses emission is combined with the current watch state from watchIsConnected(). For
        // example, if the glasses report Connected while the watch is not yet connected, the rows
        // stay disabled, and a later watch emission of CONNECTED enables them.
        viewModel.glassesConnectionState().observe(viewLifecycleOwner) { glassesConnectionState ->
            setLayoutEnabled(
                glassesConnectionState is ConnectionState.Connected && viewModel.watchIsConnected(),
            )
        }
    }

    /**
     * This allowance is applied separately from the connection gating above, and all nine rows
     * receive the same flag through handleSelectionAllowance.
     */
    private fun observeValueSelectionAllowance() {
        viewModel.allowValueSelection().observe(viewLifecycleOwner) {allowSelection ->
            binding?.apply {
                switchCurrentSpeed.handleSelectionAllowance(allowSelection)
                switchMaxSpeed.handleSelectionAllowance(allowSelection)
                switchAverageSpeed.handleSelectionAllowance(allowSelection)
                switchCurrentCadence.handleSelectionAllowance(allowSelection)
                switchCurentHeartRate.handleSelectionAllowance(allowSelection)
                switchMaxHeartRate.handleSelectionAllowance(allowSelection)
                switchCurrentPower.handleSelectionAllowance(allowSelection)
                switchMaxPower.handleSelectionAllowance(allowSelection)
                switchElapsedDistance.handleSelectionAllowance(allowSelection)
            }
        }
    }

    /**
     * The emitted value is a Pair: first holds the selected Char1WatchValue entries and second the
     * Char2WatchValue entries. Each listed value switches its matching row on through
     * setSwitchEnabled(true).
     */
    private fun observeSelectedValues() {
        viewModel.selectedValuesLiveData
            .observe(viewLifecycleOwner) { selectedValues ->
                val char1Values = selectedValues.first
                // For example, first = [CURRENT_SPEED, MAX_SPEED] calls setSwitchEnabled(true) on
                // switchCurrentSpeed and switchMaxSpeed and leaves the other three first-group
                // rows to this loop's other iterations.
                char1Values.forEach {
                    when (it) {
                        ConnectionsViewModel.Char1WatchValue.CURRENT_SPEED ->
                            binding?.switchCurrentSpeed?.setSwitchEnabled(true)
                        ConnectionsViewModel.Char1WatchValue.MAX_SPEED ->
                            binding?.switchMaxSpeed?.setSwitchEnabled(true)
                        ConnectionsViewModel.Char1WatchValue.AVERAGE_SPEED ->
                            binding?.switchAverageSpeed?.setSwitchEnabled(true)
                        ConnectionsViewModel.Char1WatchValue.CURRENT_CADENCE ->
                            binding?.switchCurrentCadence?.setSwitchEnabled(true)
                        ConnectionsViewModel.Char1WatchValue.CURRENT_HEART_RATE ->
                            binding?.switchCurentHeartRate?.setSwitchEnabled(true)
                    }
                }

                val char2Values = selectedValues.second
                // Second-group values are matched the same way; any value not listed below falls
                // through to the empty else and has no effect.
                char2Values.forEach {
                    when (it) {
                        ConnectionsViewModel.Char2WatchValue.CURRENT_POWER ->
                            binding?.switchCurrentPower?.setSwitchEnabled(true)
                        ConnectionsViewModel.Char2WatchValue.MAX_POWER ->
                            binding?.switchMaxPower?.setSwitchEnabled(true)
                        // MAX_HEART_RATE is handled here rather than in the first loop because the
                        // Char2WatchValue enum declares it.
                        ConnectionsViewModel.Char2WatchValue.MAX_HEART_RATE ->
                            binding?.switchMaxHeartRate?.setSwitchEnabled(true)
                        ConnectionsViewModel.Char2WatchValue.ELAPSED_DISTANCE ->
                            binding?.switchElapsedDistance?.setSwitchEnabled(true)
                        else -> {}
                    }
                }
            }
    }
}
