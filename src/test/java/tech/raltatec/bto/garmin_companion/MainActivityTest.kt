/*
 * Robolectric tests of MainActivity's launch and navigation. They cover the Koin bindings and
 * Timber logging set up at launch, the header, the three pages in tab bar and pager, and turning
 * Bluetooth on. They also cover asking for fine location and explaining a denial, the help popup's
 * three entries, and pager moves that wrap around. Each test builds its own activity, and tearDown
 * stops Koin and removes Timber trees so the next launch can set them up again.
 */
package tech.raltatec.bto.garmin_companion

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.belrevia.bto.lib.bluetooth.async.Bluetooth
import com.belrevia.bto.lib.bluetooth.classic.BluetoothClassic
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tech.raltatec.bto.garmin_companion.ViewPagerNavigationListener.ViewPagerDirection.NEXT
import tech.raltatec.bto.garmin_companion.ViewPagerNavigationListener.ViewPagerDirection.PREVIOUS
import tech.raltatec.bto.garmin_companion.connectivity.view.GlassConnectionFragment
import tech.raltatec.bto.garmin_companion.connectivity.view.WatchConnectionFragment
import tech.raltatec.bto.garmin_companion.connectivity.viewmodel.ConnectionsViewModel
import tech.raltatec.bto.garmin_companion.watch_config.view.WatchConfigurationFragment
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After fun tearDown() { stopKoin(); Timber.uprootAll() }

    private fun start(): MainActivity {
        // setup() drives create, start and resume, and idling then runs what those steps posted.
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(getMainLooper()).idle()
        return a
    }

    /**
     * Reads a view's text from the most recently shown dialog.
     */
    private fun latestText(id: Int) =
        ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    @Test fun launchShowsPagesTurnsBluetoothOnAndExplainsLocationDenial() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Bluetooth is off before launch, so adapter.isEnabled below shows that the launch turned
        // it on.
        shadowOf(adapter).setEnabled(false)
        val a = start()
        val koin = GlobalContext.get()
        assertTrue(koin.get<Bluetooth>() is BluetoothClassic)
        // Only checks that the view model resolves from Koin.
        koin.get<ConnectionsViewModel>()
        assertTrue(Timber.treeCount() > 0)
        assertEquals(a.getString(R.string.app_name), a.findViewById<TextView>(R.id.title).text)
        assertTrue(a.findViewById<View>(R.id.button_help).isShown)
        assertEquals(3, a.findViewById<TabLayout>(R.id.tab_layout).tabCount)
        assertEquals(3, a.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount)
        assertTrue(adapter.isEnabled)
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(a).lastRequestedPermission.requestedPermissions[0])
        // Feeds a denial back through the callback with request code 101. The expected result is a
        // dialog titled with the attention string, with the explanation as its message.
        a.onRequestPermissionsResult(101, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_DENIED))
        assertEquals(a.getString(R.string.location_permission_not_granted_explanation), latestText(android.R.id.message))
        assertEquals(a.getString(R.string.alert_title_attention), latestText(androidx.appcompat.R.id.alertTitle))
    }

    /**
     * Opens the help popup from its button and clicks one entry, and the popup must close itself
     * on that click. Idling then lets the resulting dialog appear.
     */
    private fun menu(a: MainActivity, item: Int) {
        a.findViewById<View>(R.id.button_help).performClick()
        val popup = shadowOf(a.application).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(item).performClick()
        assertFalse(popup.isShowing)
        shadowOf(getMainLooper()).idle()
    }

    @Test fun helpMenuOpensHelpLicenseAndPrivacy() {
        val a = start()
        menu(a, R.id.textViewHelp)
        assertEquals(a.getString(R.string.help_text), latestText(android.R.id.message))
        // License and privacy each open a dialog whose WebView loads a page from the app's assets,
        // eula.html or privacy.html.
        for ((item, page) in listOf(R.id.textViewLicense to "eula", R.id.textViewPrivacy to "privacy")) {
            menu(a, item)
            val web = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.popupWebView)
            assertEquals("file:///android_asset/$page.html", shadowOf(web).lastLoadedUrl)
        }
    }

    @Test fun pagerMovesOnePageAndWrapsAround() {
        val a = start()
        val pager = a.findViewById<ViewPager2>(R.id.view_pager)
        val pages = listOf(GlassConnectionFragment::class, WatchConnectionFragment::class, WatchConfigurationFragment::class)
        // Starting on page 0, PREVIOUS wraps to 2 and NEXT from 2 wraps to 0. Two more NEXT moves
        // give 1 and 2, and PREVIOUS goes back to 1.
        for ((dir, want) in listOf(PREVIOUS to 2, NEXT to 0, NEXT to 1, NEXT to 2, PREVIOUS to 1)) {
            a.moveViewPager(dir)
            shadowOf(getMainLooper()).idle()
            assertEquals(want, pager.currentItem)
            // ViewPager2's FragmentStateAdapter tags each fragment "f" plus its item id. The test
            // expects that id to equal the position and the fragment to be of the listed class.
            assertTrue(pages[want].isInstance(a.supportFragmentManager.findFragmentByTag("f$want")))
        }
    }
}
