/*
 * Supplies the lazy view model for GlassConnectionFragment by asking Koin for the
 * ConnectionsViewModel shared with the fragment's activity, passing on the optional qualifier and
 * parameters.
 */
package tech.raltatec.bto.garmin_companion.connectivity.view

import androidx.fragment.app.Fragment

import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import tech.raltatec.bto.garmin_companion.connectivity.viewmodel.ConnectionsViewModel

class GlassConnectionViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<ConnectionsViewModel> {
    override fun invoke(): ConnectionsViewModel = fragment.getSharedViewModel(qualifier, ConnectionsViewModel::class, parameters)
}
