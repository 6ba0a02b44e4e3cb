/*
 * Koin dependency graph that gives one Bluetooth adapter to the discovery and classic-connection
 * services, and supplies those, date formatting, preferences and Gson to the connections view
 * model.
 */
package tech.raltatec.bto.garmin_companion.common.di

import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.google.gson.Gson
import com.belrevia.bto.lib.bluetooth.async.Bluetooth
import com.belrevia.bto.lib.bluetooth.classic.BluetoothClassic
import com.belrevia.bto.lib.bluetooth.discovery.BluetoothDiscovery
import com.belrevia.bto.lib.bluetooth.discovery.BluetoothDiscoveryReceiver
import com.belrevia.bto.lib.time.DateTimeFormat
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import tech.raltatec.bto.garmin_companion.connectivity.viewmodel.ConnectionsViewModel

val appModule = module {

    // Declared once, so discovery and the classic client both receive this same adapter through
    // get().
    single { BluetoothAdapter.getDefaultAdapter() }

    // Bound under the BluetoothDiscovery interface, so requests for that type resolve to this
    // receiver.
    single<BluetoothDiscovery> {
        BluetoothDiscoveryReceiver(
            appContext = androidContext(),
            bluetoothAdapter = get()
        )
    }

    // Reuses the adapter singleton above.
    single<Bluetooth> { BluetoothClassic(bluetoothAdapter = get()) }

    // Date
    single<DateTimeFormat> { DateTimeFormat }

    // View Models
    viewModel {
        // Arguments: DateTimeFormat, Bluetooth, BluetoothDiscovery, SharedPreferences, Gson
        ConnectionsViewModel(
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // Utils
    single { androidContext().getSharedPreferences("common", Context.MODE_PRIVATE) }
    // One Gson instance shared by every injection.
    single { Gson() }
}
