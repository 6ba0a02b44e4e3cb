package tooz.bto.toozifier

import android.content.Context
import android.graphics.Bitmap
import android.util.Pair
import android.view.View
import java.io.IOException
import java.net.URI
import tooz.bto.common.Constants
import tooz.bto.toozifier.registration.RegistrationListener
import tooz.bto.toozifier.sensors.Sensor

/**
 * Frame methods default timeToLive to Constants.FRAME_TIME_TO_LIVE_FOREVER, so a frame sent
 * without a value stays valid indefinitely. The Bitmap overloads declare IOException and callers
 * must handle it; the View overloads declare nothing. Both register overloads return whether the
 * service started, and the outcome arrives later through the RegistrationListener.
 * registerForSensorData pairs each Sensor with its sample rate, while deregisterFromSensorData
 * takes only the sensors. startAudio uses a maximum duration of 10 unless one is given. deregister
 * stops the frame push loop.
 */
@SuppressWarnings("TooManyFunctions")
interface Toozifier {

    /**
     * Returns the state of the Headwear as a State object
     * @return [ToozerState] object
     */
    fun getState(): ToozerState

    /**
     * Indicates whether the Toozifier is currently registered to the service.
     * @return Returns true if the Toozifier object is registered to the service.
     */
    fun isRegistered(): Boolean

    /**
     * Checks whether the connected Tooz application is currently registered for audio stream.
     * @return Returns true if the Toozifier is subscribed to audio.
     */
    fun isSubscribedToAudio(): Boolean

    /**
     * Registers the application on the service.
     * @param context  The context (usually the current activity)
     * @param appName Application name to be identified upon
     * @param registrationListener A listener for the callback
     * @return the tooz service successfully started
     */
    fun register(context: Context, appName: String, registrationListener: RegistrationListener): Boolean

    /**
     * Registers the application on the service.
     * @param context  The context (usually the current activity)
     * @param appName Application name to be identified upon
     * @param registrationListener A listener for the callback
     * @param cardColor A color for the card
     * @return the tooz service successfully started
     */
    fun register(context: Context, appName: String, registrationListener: RegistrationListener, cardColor: Int): Boolean


    /**
     * Stop the push loop of frames and tell the service that this app is no longer available
     */
    fun deregister()

    /**
     * Updates the card with the given views
     * @param promptView the view holding the prompt image
     * @param focusView the view holding the focus image
     * @param timeToLive an optional time to live of the frame in milliseconds
     */
    fun updateCard(promptView: View, focusView: View, timeToLive: Long = Constants.FRAME_TIME_TO_LIVE_FOREVER)


    /**
     * Updates the card with the given images
     * @param promptView the image representing the given prompt
     * @param focusView the image representing the current selected feature
     * @param timeToLive an optional time to live of the frame in milliseconds
     */
    @Throws(IOException::class)
    fun updateCard(promptView: Bitmap, focusView: Bitmap, timeToLive: Long = Constants.FRAME_TIME_TO_LIVE_FOREVER)

    /**
     * Sends a single frame in the form of Bitmap object.
     * @param bitmap A Bitmap to show.
     * @param timeToLive The time in ms. for which the frame stays valid
     */
    @Throws(IOException::class)
    fun sendFrame(bitmap: Bitmap, timeToLive: Long = Constants.FRAME_TIME_TO_LIVE_FOREVER)

    /**
     * Displays a single view (converts into Bitmap automatically).
     * @param view A frame in the form of Android view object.
     * @param timeToLive The time in ms. for which the frame stays valid
     */
    fun sendFrame(view: View, timeToLive: Long = Constants.FRAME_TIME_TO_LIVE_FOREVER)

    /**
     * Adds a new ToozifierListener to the list of entities expecting callbacks.
     * @param listener A ToozifierListener to add here.
     */
    fun addListener(listener: ToozifierListener)

    /**
     * Removes a listener from the Toozifier.
     * @param listener a listener instance to remove
     * @return Returns true if the listener has been removed.
     */
    fun removeListener(listener: ToozifierListener): Boolean

    /**
     * Registers for sensor data
     * @param sensors pairs of sensor and sample rate to register {@see Sensor}
     */
    fun registerForSensorData(vararg sensors: Pair<Sensor, Int>)

    /**
     * Deregisters from sensor data
     * @param sensors vararg sensor variables {@see Sensor}
     */
    fun deregisterFromSensorData(vararg sensors: Sensor)

    /**
     * Runs the feature identified by the given uri
     * @param uri uri of the feature
     */
    fun runFeature(uri: URI)

    /**
     * Removes the card from the headwear
     */
    fun removeCard()

    /**
     * Requests a prompt
     */
    fun requestPrompt()

    /**
     * Enables audio service
     * @param maxDuration max duration of the recording
     */
    fun startAudio(maxDuration: Int = 10)

    /**
     * Disables audio service
     */
    fun stopAudio()
}
