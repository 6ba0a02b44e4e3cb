package tech.raltatec.bto.garmin_companion

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import tech.raltatec.bto.garmin_companion.common.di.appModule

/**
 * Koin is started in Application.onCreate, before any activity, so later components can resolve
 * appModule dependencies.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        initKoin()
        setupTimber()
    }

    private fun initKoin() {
        startKoin {
            androidLogger()
            androidContext(this@App)
            modules(appModule)
        }
    }

    private fun setupTimber() {
    }
}
