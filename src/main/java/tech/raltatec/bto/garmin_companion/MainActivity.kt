/*
 * Main screen that shows three pages in a ViewPager2 with matching tabs: glasses connection, watch
 * connection and watch configuration. It registers with tooz OS through the Toozifier singleton on
 * every resume and deregisters on every pause. On every resume it also asks for location
 * permission if that is missing. moveViewPager steps the pager forward or back and wraps at either
 * end. The help button opens a small menu that leads to a help dialog or to bundled HTML pages
 * shown in WebView dialogs.
 */
package tech.raltatec.bto.garmin_companion

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
import android.view.WindowManager
import android.webkit.WebView
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import tech.raltatec.bto.garmin_companion.common.hasLocationPermission
import tech.raltatec.bto.garmin_companion.common.permissionGranted
import tech.raltatec.bto.garmin_companion.common.setButtonTextColor
import tech.raltatec.bto.garmin_companion.common.showPopup
import tech.raltatec.bto.garmin_companion.common.view.ViewPagerDepthTransformer
import tech.raltatec.bto.garmin_companion.connectivity.view.GlassConnectionFragment
import tech.raltatec.bto.garmin_companion.connectivity.view.WatchConnectionFragment
import tech.raltatec.bto.garmin_companion.databinding.ActivityMainBinding
import tech.raltatec.bto.garmin_companion.watch_config.view.WatchConfigurationFragment
import timber.log.Timber
import tooz.bto.toozifier.ToozifierFactory
import tooz.bto.toozifier.ToozifierListener
import tooz.bto.toozifier.error.ErrorCause
import tooz.bto.toozifier.registration.RegistrationListener

class MainActivity : AppCompatActivity(), ViewPagerNavigationListener, RegistrationListener, ToozifierListener {

    /**
     * Set in bindView during onCreate, so touching it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityMainBinding

    companion object {
        /**
         * Matched in onRequestPermissionsResult to pick out the answer to the location request.
         */
        private const val requestLocationPermissionCode = 101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ?. call does nothing when getDefaultAdapter returns null, as on devices without
        // Bluetooth.
        BluetoothAdapter.getDefaultAdapter()?.enable()
        bindView()
    }

    /**
     * Both steps run on every return to the foreground, so a permission denied earlier is asked
     * for again, and registration pairs with the deregistration in onPause.
     */
    override fun onResume() {
        super.onResume()
        handleLocationPermission()
        registerWithToozOs()
    }

    override fun onPause() {
        super.onPause()
        deregisterFromToozOs()
    }

    override fun onDeregisterFailure(errorCause: ErrorCause) {
        Timber.d("toozifier:: onDeregisterFailure ${errorCause}")
    }

    override fun onDeregisterSuccess() {
        Timber.d("toozifier:: onDeregisterSuccess")
    }

    override fun onRegisterFailure(errorCause: ErrorCause) {
        Timber.d("toozifier:: onRegisterFailure ${errorCause}")
    }

    /**
     * Shows an attention dialog once tooz OS accepts the registration.
     */
    override fun onRegisterSuccess() {
        Timber.d("toozifier:: onRegisterSuccess")
        showPopup(
            context = this,
            title = getString(R.string.attention),
            message = getString(R.string.toozos_glasses_connect_message),
            positiveButtonText = getString(R.string.ok)
        )
    }

    private fun bindView() {
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.viewPager.setPageTransformer(
            ViewPagerDepthTransformer()
        )
        binding.viewPager.adapter = ViewPagerAdapter(
            activity = this
        )
        // The empty configuration lambda gives the tabs no text or icons. The mediator only keeps
        // the selected tab and the pager page in step.
        TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager
        ) { _, _ -> }.attach()

        binding.buttonHelp.setOnClickListener { showInfoPopup() }

        setupWindow()
    }

    private fun setupWindow() {
        window.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    this,
                    R.color.background
                )
            )
        )
        // The window must draw its own system bar backgrounds for the statusBarColor below to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.background)
        // API 30 and up use the insets controller, and older versions use the systemUiVisibility
        // flag. Both select the light status bar appearance, which gives dark icons on the
        // background color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController?.setSystemBarsAppearance(
                APPEARANCE_LIGHT_STATUS_BARS,
                APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    fun registerWithToozOs() {
        // The activity serves as the RegistrationListener for the register result and as a
        // ToozifierListener.
        ToozifierFactory.getInstance().register(this, getString(R.string.app_name), this)
        ToozifierFactory.getInstance().addListener(this)
    }

    fun deregisterFromToozOs() {
        // A NullPointerException from deregister is caught and dropped, so onPause still
        // completes.
        try {
            ToozifierFactory.getInstance().deregister()
        } catch (exception: NullPointerException) {
        }
    }

    private fun handleLocationPermission() {
        // Requests fine and coarse location together. The answer arrives in
        // onRequestPermissionsResult with requestLocationPermissionCode.
        if (!this.hasLocationPermission()) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                requestLocationPermissionCode
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes are ignored. On denial it only explains; the next onResume asks
        // again.
        if (requestCode == requestLocationPermissionCode) {
            if (!grantResults.permissionGranted()) {
                showPopup(
                    context = this,
                    title = getString(R.string.alert_title_attention),
                    message = getString(R.string.location_permission_not_granted_explanation),
                    positiveButtonText = getString(R.string.ok)
                )
            }
        }
    }

    /**
     * Wraps around at both ends. With 3 pages, NEXT from 2 goes to 0 and PREVIOUS from 0 goes to
     * 2. Other moves change the position by one.
     */
    override fun moveViewPager(direction: ViewPagerNavigationListener.ViewPagerDirection) {
        val currentItem = binding.viewPager.currentItem
        // Returns without moving if no adapter is attached.
        val pageCount = binding.viewPager.adapter?.itemCount ?: return
        val newItem = when (direction) {
            ViewPagerNavigationListener.ViewPagerDirection.NEXT -> {
                if (currentItem >= pageCount - 1) {
                    0
                } else {
                    currentItem + 1
                }
            }

            ViewPagerNavigationListener.ViewPagerDirection.PREVIOUS -> {
                if (currentItem == 0) {
                    pageCount - 1
                } else {
                    currentItem - 1
                }
            }
        }
        binding.viewPager.setCurrentItem(newItem)
    }

    private fun showInfoPopup() {
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The menu layout is inflated without a parent and sized to its content. Each item
        // dismisses the menu before opening its own dialog.
        val popupWindow = PopupWindow(
            layoutInflater.inflate(R.layout.popup_info, null),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        val popupView = popupWindow.contentView
        popupView.findViewById<AppCompatTextView>(R.id.textViewHelp)?.setOnClickListener {
            popupWindow.dismiss()
            showPopup(
                context = this,
                title = getString(R.string.help),
                message = getString(R.string.help_text),
                positiveButtonText = getString(R.string.ok)
            )
        }
        popupView.findViewById<AppCompatTextView>(R.id.textViewLicense)?.setOnClickListener {
            popupWindow.dismiss()
            showWebViewPopup(
                getString(R.string.ok),
                "file:///android_asset/eula.html"
            )
        }
        popupView.findViewById<AppCompatTextView>(R.id.textViewPrivacy)?.setOnClickListener {
            popupWindow.dismiss()
            showWebViewPopup(
                getString(R.string.ok),
                "file:///android_asset/privacy.html"
            )
        }

        val location = IntArray(2)
        binding.buttonHelp.getLocationOnScreen(location)

        // The x offset is negated, so the menu shifts left of the button's left edge by
        // info_popup_x_offset.
        popupWindow.showAsDropDown(
            binding.buttonHelp,
            -resources.getDimensionPixelSize(R.dimen.info_popup_x_offset),
            resources.getDimensionPixelSize(R.dimen.info_popup_y_offset),
        )
    }

    /**
     * Shows the page at webViewDataPath, here an HTML file from the app assets, in a dialog with a
     * single dismiss button.
     */
    private fun showWebViewPopup(
        positiveButtonText: String,
        webViewDataPath: String
    ) {
        val dialog = AlertDialog.Builder(this).create()
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.popup_webview, null)
        dialog.setView(view)
        view.findViewById<WebView>(R.id.popupWebView)?.loadUrl(webViewDataPath)
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText) { dialog, _ -> dialog?.dismiss() }

        dialog.show()
        // Called after show(), since an AlertDialog's buttons exist only once it is shown.
        dialog.setButtonTextColor(ContextCompat.getColor(this, R.color.default_text_color))
    }

    /**
     * Each value equals the pager position of that page, and fromInt turns a position back into a
     * Page.
     */
    enum class Page(val value: Int) {
        CONNECT_GLASSES(value = 0),
        CONNECT_WATCH(value = 1),
        CONFIGURE_WATCH(value = 2);

        companion object {
            fun fromInt(value: Int): Page {
                // first throws NoSuchElementException when no Page has the value, so any position
                // outside 0 to 2 fails.
                return values().first { it.value == value }
            }
        }
    }

    private class ViewPagerAdapter(
        activity: AppCompatActivity
    ) : FragmentStateAdapter(activity) {

        /**
         * Only the size of this list is used, as the item count. createFragment maps positions
         * through Page values, so the size must match the values 0 to size minus 1.
         */
        private val pages = arrayListOf<Page>(
            Page.CONNECT_GLASSES, Page.CONNECT_WATCH, Page.CONFIGURE_WATCH
        )

        override fun getItemCount(): Int = pages.size

        override fun createFragment(position: Int): Fragment {
            return when (Page.fromInt(value = position)) {
                Page.CONNECT_GLASSES -> GlassConnectionFragment()
                Page.CONNECT_WATCH -> WatchConnectionFragment()
                Page.CONFIGURE_WATCH -> WatchConfigurationFragment()
            }
        }
    }
}
