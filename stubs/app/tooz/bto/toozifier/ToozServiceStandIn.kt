// Stand-in for the glasses' OS service behind the glasses SDK (toozifier), which no registry
// serves: it registers and deregisters at once, answering the RegistrationListener, and keeps the
// ToozifierListeners. Members no caller uses do nothing and return defaults.
package tooz.bto.toozifier

import android.content.Context
import android.graphics.Bitmap
import android.util.Pair
import android.view.View
import java.net.URI
import tooz.bto.toozifier.registration.RegistrationListener
import tooz.bto.toozifier.sensors.Sensor

class ToozServiceStandIn : Toozifier {

    /** The app name of the last registration; kept after deregistering. */
    var registeredAppName: String? = null
        private set

    private var registered = false
    private var registrationListener: RegistrationListener? = null
    private val listeners = mutableSetOf<ToozifierListener>()

    override fun getState(): ToozerState = ToozerState.DISCONNECTED

    override fun isRegistered(): Boolean = registered

    override fun isSubscribedToAudio(): Boolean = false

    /**
     * Registers at once and answers [RegistrationListener.onRegisterSuccess].
     * @return always true, the service is always there
     */
    override fun register(context: Context, appName: String, registrationListener: RegistrationListener): Boolean {
        registeredAppName = appName
        registered = true
        this.registrationListener = registrationListener
        registrationListener.onRegisterSuccess()
        return true
    }

    override fun register(
        context: Context,
        appName: String,
        registrationListener: RegistrationListener,
        cardColor: Int
    ): Boolean = register(context, appName, registrationListener)

    /**
     * Answers the last registration listener with [RegistrationListener.onDeregisterSuccess].
     * Without any registration before, there is no listener and it throws NullPointerException.
     */
    override fun deregister() {
        registered = false
        registrationListener!!.onDeregisterSuccess()
    }

    override fun updateCard(promptView: View, focusView: View, timeToLive: Long) {
    }

    override fun updateCard(promptView: Bitmap, focusView: Bitmap, timeToLive: Long) {
    }

    override fun sendFrame(bitmap: Bitmap, timeToLive: Long) {
    }

    override fun sendFrame(view: View, timeToLive: Long) {
    }

    override fun addListener(listener: ToozifierListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: ToozifierListener): Boolean = listeners.remove(listener)

    override fun registerForSensorData(vararg sensors: Pair<Sensor, Int>) {
    }

    override fun deregisterFromSensorData(vararg sensors: Sensor) {
    }

    override fun runFeature(uri: URI) {
    }

    override fun removeCard() {
    }

    override fun requestPrompt() {
    }

    override fun startAudio(maxDuration: Int) {
    }

    override fun stopAudio() {
    }
}
