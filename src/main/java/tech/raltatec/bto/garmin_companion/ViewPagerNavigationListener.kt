/*
 * Contract for stepping a pager one page forward or back.
 */
package tech.raltatec.bto.garmin_companion

interface ViewPagerNavigationListener {

    enum class ViewPagerDirection {
        NEXT,
        PREVIOUS
    }

    fun moveViewPager(direction: ViewPagerDirection)
}
