/*
 * Snaps a RecyclerView driven by BtDevicesLayoutManager onto one item once scrolling settles.
 * findTargetSnapPosition only records the fling velocity and returns NO_POSITION, so SnapHelper
 * lets the fling run unchanged. When scrolling stops, SnapHelper calls findSnapView, which reads
 * and clears that velocity, and then calculateDistanceToFinalSnap to get the offset to scroll by.
 */
package tech.raltatec.bto.garmin_companion.connectivity.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class SimpleSnapHelper extends SnapHelper {

    /**
     * Velocity of the latest fling along the scroll axis, passed as-is to getFixedScrollPosition,
     * and reset to 0 once a snap view has been chosen.
     */
    private int mDirection;

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (layoutManager instanceof BtDevicesLayoutManager) {
            // Only the entry for the scrolling axis is set, and the other stays 0, so the snap
            // moves along one axis only.
            int[] out = new int[2];

            if (layoutManager.canScrollHorizontally()) {
               out[0] = ((BtDevicesLayoutManager) layoutManager).calculateDistanceToPosition(layoutManager.getPosition(targetView));
            } else {
                out[1] = ((BtDevicesLayoutManager) layoutManager).calculateDistanceToPosition(layoutManager.getPosition(targetView));
            }

            return out;
        } else {
            // Together with the null from findSnapView, this means no snapping happens with any
            // other layout manager.
            return null;
        }
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (layoutManager.canScrollHorizontally()) {
            mDirection = velocityX;
        } else {
            mDirection = velocityY;
        }

        // NO_POSITION leaves the fling to finish normally, and the snap is handled later by
        // findSnapView.
        return RecyclerView.NO_POSITION;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {

        if (layoutManager instanceof BtDevicesLayoutManager) {
            BtDevicesLayoutManager btDevicesLayoutManager = (BtDevicesLayoutManager) layoutManager;
            float percent = 0.8f;
            // Use a lower threshold when no fling direction was recorded.
            if (mDirection == 0) {
                percent = .5f;
            }
            final int centeredPosition =
                    btDevicesLayoutManager.getFixedScrollPosition(mDirection, percent);
            // Cleared so a later settle with no fling in between uses the 0.5 threshold instead of
            // an old velocity.
            mDirection = 0;

            if (centeredPosition == RecyclerView.NO_POSITION) {
                return null;
            }

            return layoutManager.findViewByPosition(centeredPosition);

        } else {
            return null;
        }
    }

}
