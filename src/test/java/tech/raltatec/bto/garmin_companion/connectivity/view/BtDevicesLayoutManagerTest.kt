/*
 * Drives BtDevicesLayoutManager inside a real RecyclerView of six 100 px rows in a 400 x 300 list,
 * scrolls by set amounts and checks the distances to items and the positions
 * getFixedScrollPosition returns. Each scroll starts from the previous offset, so the assertions
 * hold only in this order.
 */
package tech.raltatec.bto.garmin_companion.connectivity.view

import android.app.Activity
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class BtDevicesLayoutManagerTest {
    @After fun tearDown() { stopKoin(); Timber.uprootAll() }

    @Test fun snapDistanceAndSettlePosition() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val lm = BtDevicesLayoutManager(1f).apply { setMaxItemLayoutCount(4) }
        val list = RecyclerView(a)
        list.layoutManager = lm
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 6
            override fun onBindViewHolder(h: RecyclerView.ViewHolder, p: Int) {}
            override fun onCreateViewHolder(p: ViewGroup, t: Int) =
                object : RecyclerView.ViewHolder(View(a).apply { layoutParams = RecyclerView.LayoutParams(-1, 100) }) {}
        }
        // Measure and layout must run before any scroll so the manager has a height and children;
        // 300 px holds three full rows.
        list.measure(makeMeasureSpec(400, EXACTLY), makeMeasureSpec(300, EXACTLY))
        list.layout(0, 0, 400, 300)
        fun fixed() = listOf(lm.getFixedScrollPosition(1, .8f), lm.getFixedScrollPosition(0, .5f),
            lm.getFixedScrollPosition(-1, .8f), lm.getFixedScrollPosition(-1, .5f))

        // Scrolling up at the top is expected not to move the list, so the distance to item 0
        // stays 0.
        list.scrollBy(0, -50)
        assertEquals(listOf(4, 0, 0, 0, 0), listOf(list.childCount, lm.calculateDistanceToPosition(0)) + fixed().drop(1))
        list.scrollBy(0, 130)
        // At offset 130, item 1 starts at 100, giving 100 - 130 = -30, and item 2 at 200 gives 70.
        assertEquals(listOf(-30, 70), listOf(lm.calculateDistanceToPosition(1), lm.calculateDistanceToPosition(2)))
        assertEquals(listOf(1, 1, 2, 1), fixed())
        list.scrollBy(0, 55)
        // At offset 185, item 2 is 15 px away, and every call is expected to return it.
        assertEquals(listOf(2, 2, 2, 2), fixed())
        // An oversized scroll is expected to stop at the end, leaving the last item, 5, at
        // distance 0.
        list.scrollBy(0, 10_000)
        assertEquals(0, lm.calculateDistanceToPosition(5))
        assertEquals(5, lm.getFixedScrollPosition(1, 0f))
    }
}
