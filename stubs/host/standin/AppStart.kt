// The start: the host's part of Android, played by Robolectric. It pairs the stand-in glasses,
// launches the manifest's launcher activity (with App as the application, as Android does) and
// prints what each of the three pages shows. Run it with the README's start command.
package standin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val glasses = RfcommGlasses()
        glasses.pair()
        glasses.start()
        try {
            val application = RuntimeEnvironment.getApplication()
            val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
            val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(activityClass, launch).setup().get() as FragmentActivity
            shadowOf(Looper.getMainLooper()).idle()
            val pager = activity.findViewById<ViewPager2>(activity.resources.getIdentifier("view_pager", "id", activity.packageName))
            for (page in 0 until pager.adapter!!.itemCount) {
                pager.setCurrentItem(page, false)
                shadowOf(Looper.getMainLooper()).idle()
                val fragment = activity.supportFragmentManager.findFragmentByTag("f$page")!!
                println("== Page ${page + 1}: ${fragment.javaClass.simpleName}")
                print(fragment.requireView(), "  ")
            }
        } finally {
            glasses.stop()
        }
    }

    /**
     * Prints each shown text and switch, marking what is disabled.
     */
    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val state = if (view.isEnabled) "" else " (disabled)"
        when {
            view is CompoundButton -> println("$indent[${if (view.isChecked) "on" else "off"}]$state")
            view is TextView && view.text.isNotBlank() -> println("$indent${view.text}$state")
        }
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) print(view.getChildAt(index), indent)
        }
    }
}
