/*
 * Checks that MainActivity on launch shows the glasses connect dialog and registers its app name
 * with the service from ToozifierFactory. It also checks that pause unregisters and resume
 * registers again. removeListener returning true is the proof that the activity was a listener.
 * Because that call also removes the listener, each check is made right after a launch or resume.
 */
package tech.raltatec.bto.garmin_companion

import android.os.Looper.getMainLooper
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import timber.log.Timber
import tooz.bto.toozifier.ToozServiceStandIn
import tooz.bto.toozifier.ToozifierFactory

@RunWith(RobolectricTestRunner::class)
class GlassesOsRegistrationTest {
    @After fun tearDown() { stopKoin(); Timber.uprootAll() }

    @Test fun resumeRegistersAndShowsConnectPopupPauseDeregisters() {
        // The stand-in is shared within the sandbox: pause, then resume again, shows each change.
        val os = ToozifierFactory.getInstance() as ToozServiceStandIn
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs the tasks posted to the main looper during setup before the dialog is looked up.
        shadowOf(getMainLooper()).idle()
        val a = c.get()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        assertEquals(a.getString(R.string.toozos_glasses_connect_message),
            d.findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(a.getString(R.string.app_name), os.registeredAppName)
        assertTrue(os.removeListener(a))
        c.pause()
        assertFalse(os.isRegistered())
        c.resume()
        assertTrue(os.isRegistered())
        assertTrue(os.removeListener(a))
        // The test ends paused, so the service is left unregistered.
        c.pause()
    }
}
