package tech.raltatec.bto.garmin_companion

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import tech.raltatec.bto.garmin_companion.common.di.appModule
import timber.log.Timber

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
            // Koin 3.1 times module loading at the default INFO level with an API that newer Kotlin
            // runtimes no longer have, so only errors are logged.
            androidLogger(Level.ERROR)
            androidContext(this@App)
            modules(appModule)
        }
    }

    private fun setupTimber() {
        Timber.plant(Timber.DebugTree())
    }
}
