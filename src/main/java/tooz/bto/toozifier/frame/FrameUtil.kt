/*
 * Turns Android views or bitmaps into JPEG byte arrays for the prompt and focus frames. For a
 * view, it sets a default background colour if none is present, forces the view to the exact
 * prompt or focus size through measure and layout, draws it onto a new ARGB_8888 bitmap, then
 * compresses and recycles that bitmap. Bitmap inputs skip sizing and colouring and are compressed
 * at whatever size they already have.
 */
package tooz.bto.toozifier.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.belrevia.bto.lib.R
import java.io.ByteArrayOutputStream
import java.io.IOException
import tooz.bto.common.Constants

object FrameUtil {
    val COMPRESS_FORMAT: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
    /**
     * Passed to Bitmap.compress, where 0 gives the smallest output and 100 the best quality.
     */
    const val COMPRESS_QUALITY = 50

    @Throws(NullPointerException::class, IndexOutOfBoundsException::class, IOException::class)
    fun getPromptFrameBytes(view: View): ByteArray{
        // A view with no background gets the prompt colour, and this change stays on the caller's
        // view.
        if (view.background == null) {
            view.setBackgroundColor(view.context.getColor(R.color.background_prompt))
        }
        return setViewSizeForPrompt(view).run {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).let {
                this.draw(Canvas(it))
                // The temporary bitmap is recycled only after its bytes have been compressed out.
                compress(it).also {_ ->
                    it.recycle()
                }
            }
        }
    }

    @Throws(IOException::class)
    fun getPromptFrameBytes(bitmap: Bitmap): ByteArray = compress(bitmap)

    @Throws(NullPointerException::class, IndexOutOfBoundsException::class, IOException::class)
    fun getFocusFrameBytes(view: View): ByteArray{
        if (view.background == null) {
            view.setBackgroundColor(view.context.getColor(R.color.background_focus))
        }
        return setViewSizeForFocus(view).run {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).let {
                this.draw(Canvas(it))
                compress(it).also {_ ->
                    it.recycle()
                }
            }
        }
    }

    @Throws(IOException::class)
    fun getFocusFrameBytes(bitmap: Bitmap): ByteArray = compress(bitmap)

    @Throws(NullPointerException::class, IndexOutOfBoundsException::class)
    private fun setViewSizeForFocus(view: View) = setViewSize(view,Constants.FOCUS_VIEW_WIDTH,Constants.FOCUS_VIEW_HEIGHT)
    @Throws(NullPointerException::class, IndexOutOfBoundsException::class)
    private fun setViewSizeForPrompt(view: View) = setViewSize(view,Constants.PROMPT_VIEW_WIDTH,Constants.PROMPT_VIEW_HEIGHT)


    @Throws(NullPointerException::class, IndexOutOfBoundsException::class)
    private fun setViewSize(view: View, width: Int, height: Int): View {
        // EXACTLY specs make the measured size equal the given width and height, regardless of the
        // view's layout params.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        // Keeps the current left and top edges and spans the measured size, so the width and
        // height read afterwards match the target.
        view.layout(view.left, view.top, view.left + view.measuredWidth, view.top + view.measuredHeight)
        return view
    }

    @Throws(IOException::class)
    private fun compress(bitmap: Bitmap) = ByteArrayOutputStream().use {
        bitmap.compress(COMPRESS_FORMAT, COMPRESS_QUALITY, it)
        it.toByteArray()
    }
}
