// Stand-in for the glasses SDK's Constants (toozifier), which no registry serves: the frame time to
// live and the glasses' frame sizes in pixels. The sizes are chosen here, not known: portrait
// 400 x 640 for a prompt frame and 400 x 400 for a focus frame.
package tooz.bto.common

object Constants {
    /** A frame sent with this time to live stays valid indefinitely. */
    const val FRAME_TIME_TO_LIVE_FOREVER = -1L

    const val PROMPT_VIEW_WIDTH = 400
    const val PROMPT_VIEW_HEIGHT = 640

    const val FOCUS_VIEW_WIDTH = 400
    const val FOCUS_VIEW_HEIGHT = 400
}
