/*
 * Renders views and bitmaps through FrameUtil's prompt and focus frame methods and checks the JPEG
 * bytes they return, both the frame size and the colour at its centre. NATIVE graphics mode gives
 * Robolectric real drawing and JPEG decoding, which the pixel checks need.
 */
package tooz.bto.toozifier.frame

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.belrevia.bto.lib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import timber.log.Timber
import tooz.bto.common.Constants.FOCUS_VIEW_HEIGHT
import tooz.bto.common.Constants.FOCUS_VIEW_WIDTH
import tooz.bto.common.Constants.PROMPT_VIEW_HEIGHT
import tooz.bto.common.Constants.PROMPT_VIEW_WIDTH
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FrameUtilTest {
    @After fun tearDown() { stopKoin(); Timber.uprootAll() }

    private val ctx: Context = RuntimeEnvironment.getApplication()

    /** Asserts a JPEG of size [w] x [h] whose centre is within 10 per channel of [color]. */
    private fun check(bytes: ByteArray, w: Int, h: Int, color: Int) {
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertTrue(bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte())
        val b = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(w to h, b.width to b.height)
        val p = b.getPixel(w / 2, h / 2)
        // Shifts 16, 8 and 0 take the red, green and blue bytes of the ARGB pixel, and alpha is
        // not checked. The tolerance of 10 allows for JPEG compression loss.
        for (s in listOf(16, 8, 0)) assertTrue(abs((p shr s and 255) - (color shr s and 255)) <= 10)
    }

    /**
     * A bare View has no background, so each frame is expected to be filled with its own colour
     * resource at its fixed size.
     */
    @Test fun viewBecomesFrameFilledWithBackgroundColour() {
        check(FrameUtil.getPromptFrameBytes(View(ctx)), PROMPT_VIEW_WIDTH, PROMPT_VIEW_HEIGHT,
            ctx.getColor(R.color.background_prompt))
        check(FrameUtil.getFocusFrameBytes(View(ctx)), FOCUS_VIEW_WIDTH, FOCUS_VIEW_HEIGHT,
            ctx.getColor(R.color.background_focus))
    }

    @Test fun viewIsResizedAndKeepsOwnBackgroundBitmapKeepsItsSize() {
        // Although it is laid out at 1000 x 50, the view is expected at the fixed frame size with
        // its red background kept.
        val v = View(ctx).apply { setBackgroundColor(Color.RED); layout(0, 0, 1000, 50) }
        check(FrameUtil.getPromptFrameBytes(v), PROMPT_VIEW_WIDTH, PROMPT_VIEW_HEIGHT, Color.RED)
        check(FrameUtil.getFocusFrameBytes(v), FOCUS_VIEW_WIDTH, FOCUS_VIEW_HEIGHT, Color.RED)
        // A bitmap is expected unscaled, at 10 x 20, for both frame types.
        val bmp = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        check(FrameUtil.getPromptFrameBytes(bmp), 10, 20, Color.BLUE)
        check(FrameUtil.getFocusFrameBytes(bmp), 10, 20, Color.BLUE)
    }
}
