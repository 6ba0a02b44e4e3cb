package tech.raltatec.bto.garmin_companion.connectivity.view

import android.graphics.PointF
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.min
import kotlin.math.sign

/**
 * Vertical list of full-width rows, one slot per item. itemHeightScale is the slot height as a
 * multiple of a row's measured height: 1f stacks rows edge to edge, more leaves space between
 * them, less lets them overlap.
 *
 * The scroll offset is in pixels: an offset of position times the slot height puts that position
 * at the top, its settled place. At most maxItemLayoutCount rows are laid out, starting with the row the
 * offset has reached; the others are recycled.
 */
class BtDevicesLayoutManager(private val itemHeightScale: Float) : RecyclerView.LayoutManager(),
    RecyclerView.SmoothScroller.ScrollVectorProvider {

    /**
     * Lets the user of this layout manager restyle each row after it is laid out.
     */
    interface ChildDecorateHelper {
        /**
         * posOffsetPercent: how far the rows have moved out of their slots towards the slot above,
         * 0 when settled, up to 1. layoutPercent: the row's index among the laid-out rows divided
         * by their count. isBottom: the row fills the last of maxItemLayoutCount slots, so a list
         * shorter than that has no bottom row.
         */
        fun decorateChild(child: View, posOffsetPercent: Float, layoutPercent: Float, isBottom: Boolean)
    }

    private var decorateHelper: ChildDecorateHelper? = null
    private var metrics: DisplayMetrics? = null
    private var maxLayoutCount = Int.MAX_VALUE

    private var scrollOffset = 0
    /**
     * Slot height in pixels, taken from the first row at each layout; 0 until then.
     */
    private var itemHeight = 0

    fun setChildDecorateHelper(helper: ChildDecorateHelper): BtDevicesLayoutManager {
        decorateHelper = helper
        return this
    }

    /**
     * The display the list is shown on; smooth scrolls take their speed per pixel from it.
     */
    fun setDisplayMetrics(dm: DisplayMetrics): BtDevicesLayoutManager {
        metrics = dm
        return this
    }

    /**
     * Until set, every item from the first reached one on is laid out.
     */
    fun setMaxItemLayoutCount(count: Int) {
        maxLayoutCount = count
        requestLayout()
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Lets a list with wrap_content height take the size of its laid-out rows.
     */
    override fun isAutoMeasureEnabled(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            scrollOffset = 0
            return
        }
        // Rows go to scrap first, so the first item's row is measured from there when it exists.
        detachAndScrapAttachedViews(recycler)
        itemHeight = measureItemHeight(recycler)
        scrollOffset = scrollOffset.coerceIn(0, maxScrollOffset())
        layoutRows(recycler)
    }

    override fun canScrollVertically(): Boolean = true

    /**
     * Scrolls by dy pixels, kept within the first and the last position, and returns the pixels
     * actually scrolled.
     */
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (itemCount == 0 || itemHeight <= 0) {
            return 0
        }
        val newOffset = (scrollOffset + dy).coerceIn(0, maxScrollOffset())
        val scrolled = newOffset - scrollOffset
        scrollOffset = newOffset
        layoutRows(recycler)
        return scrolled
    }

    /**
     * Before the first layout the slot height is unknown, so the list then stays at the top.
     */
    override fun scrollToPosition(position: Int) {
        scrollOffset = position * itemHeight
        requestLayout()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // The target always settles at the top, whichever way the list moves.
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return super.calculateSpeedPerPixel(metrics ?: displayMetrics)
            }
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    /**
     * Down the list (y 1) when the position lies below the top, up (y -1) when above.
     */
    override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
        if (childCount == 0) {
            return null
        }
        return PointF(0f, (targetPosition * itemHeight - scrollOffset).sign.toFloat())
    }

    /**
     * Pixels the list must scroll so that position sits at the top; negative scrolls back up.
     */
    fun calculateDistanceToPosition(position: Int): Int {
        return position * itemHeight - scrollOffset
    }

    /**
     * The position to settle on from the current offset. Moving in direction (positive: down the
     * list, negative: up, 0: neither) past fixValue (0..1) of a slot goes on to the next position
     * that way; less goes back to the one it left. NO_POSITION when there are no items.
     */
    fun getFixedScrollPosition(direction: Int, fixValue: Float): Int {
        if (itemCount == 0 || itemHeight <= 0) {
            return RecyclerView.NO_POSITION
        }
        val position = scrollOffset / itemHeight
        // Share of the slot scrolled past position, towards position + 1.
        val fraction = (scrollOffset % itemHeight).toFloat() / itemHeight
        val fixedPosition = if (direction < 0) {
            if (1f - fraction >= fixValue) position else position + 1
        } else {
            if (fraction >= fixValue) position + 1 else position
        }
        return min(fixedPosition, itemCount - 1)
    }

    private fun maxScrollOffset(): Int = (itemCount - 1) * itemHeight

    /**
     * Measures the first item's row and puts it back to scrap for the layout that follows.
     */
    private fun measureItemHeight(recycler: RecyclerView.Recycler): Int {
        val view = recycler.getViewForPosition(0)
        addView(view)
        measureChildWithMargins(view, 0, 0)
        val height = (rowHeight(view) * itemHeightScale).toInt()
        detachAndScrapView(view, recycler)
        return height
    }

    private fun rowHeight(view: View): Int {
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        return getDecoratedMeasuredHeight(view) + layoutParams.topMargin + layoutParams.bottomMargin
    }

    private fun layoutRows(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        if (itemHeight > 0) {
            val firstPosition = scrollOffset / itemHeight
            val firstPositionOffset = scrollOffset % itemHeight
            val posOffsetPercent = firstPositionOffset.toFloat() / itemHeight
            val count = min(maxLayoutCount, itemCount - firstPosition)

            for (index in 0 until count) {
                val view = recycler.getViewForPosition(firstPosition + index)
                addView(view)
                measureChildWithMargins(view, 0, 0)
                val top = paddingTop + index * itemHeight - firstPositionOffset
                layoutDecoratedWithMargins(view, paddingLeft, top, width - paddingRight, top + rowHeight(view))
                decorateHelper?.decorateChild(
                    view,
                    posOffsetPercent,
                    index.toFloat() / count,
                    index == maxLayoutCount - 1
                )
            }
        }
        // Whatever was not laid out again goes back to the pool.
        recycler.scrapList.toList().forEach { recycler.recycleView(it.itemView) }
    }
}
