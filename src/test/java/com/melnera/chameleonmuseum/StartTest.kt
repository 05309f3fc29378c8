/*
 * Exercises the launch flow under Robolectric: the splash screen, the first-run guide, the main
 * screen's "permissions" dialog and the splash's skip button, plus how the app chains uncaught
 * exceptions. Screens started by the app are caught from the application's started-activity queue
 * with nextActivity and then brought up by hand. The first test runs the splash twice and relies
 * on the guide flag and the first-open flag it wrote the first time. The looper's clock is
 * advanced explicitly, so the splash's delayed hand-off only happens when a test idles.
 */
package com.melnera.chameleonmuseum

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import com.melnera.chameleonmuseum.ui.StartActivity
import com.melnera.chameleonmuseum.ui.login.GuideActivity
import com.melnera.chameleonmuseum.ui.login.SwitchImagesLayout
import com.zenmetor.ui.helper.PrefHelper
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Touching the lazy server starts the loopback backend and sets "gist.baseUrl" before any
     * activity sends a request.
     */
    @Before fun backend() { Backend.server }

    /**
     * Runs setup and then advances the main looper by 2 s of virtual time, so the splash's delayed
     * navigation has fired when this returns.
     */
    private fun splash(): StartActivity {
        val act = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return act
    }

    /**
     * The dialog is looked up by its fragment tag, so the result is null once it has been
     * dismissed and removed.
     */
    private fun privacy(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("permissions") as DialogFragment?

    @Test
    fun firstRunGuideThenMainWithPrivacyOnce() {
        splash()
        val guide = nextActivity(GuideActivity::class.java)
        assertEquals("guide_open", guide.intent.getStringExtra("flagKey"))
        assertEquals("guideYes", guide.intent.getStringExtra("flagValue"))
        // Blank entries, such as one after a trailing comma, are not counted, so this asks for
        // exactly five image names.
        assertEquals(5, guide.intent.getStringExtra("imagesRes")!!.split(",").count { it.isNotEmpty() })
        idleUntil("city cache") { PrefHelper.getString("sys_cities_info") != null }
        val start = guide.findViewById<View>(R.id.start_button)
        assertEquals(View.GONE, start.visibility)
        // The start button shows only on the last page, which is index 4 of the five pages.
        guide.findViewById<SwitchImagesLayout>(R.id.images_layout).viewPager.currentItem = 4
        assertEquals(View.VISIBLE, start.visibility)
        start.click()
        assertEquals("guideYes", PrefHelper.getString("guide_open"))
        assertTrue(guide.isFinishing)
        val main = nextActivity(MainActivity::class.java)
        assertTrue(privacy(main)!!.dialog!!.isShowing)
        // Showing the dialog already marks the first open as done, before the user closes it.
        assertEquals("not_first", PrefHelper.getString("user_first_open"))
        privacy(main)!!.requireView().findViewById<View>(R.id.btnClose).click()
        idleUntil("privacy closed") { privacy(main) == null }

        // Preferences written above persist within the test, so this splash skips the guide, shows
        // the skip text, finishes itself, and the main screen opens without the dialog.
        val later = splash()
        assertEquals(View.VISIBLE, later.findViewById<View>(R.id.tvIgnore).visibility)
        assertTrue(later.isFinishing)
        assertNull(privacy(nextActivity(MainActivity::class.java)))
    }

    @Test
    fun skipOpensMainOnceAndClosesTheSplash() {
        // With the guide flag already set, the splash heads for MainActivity instead of the guide.
        PrefHelper.put("guide_open", "guideYes")
        // No idling after setup, so the skip tap lands before the splash's own timer runs.
        val act = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        act.findViewById<View>(R.id.tvIgnore).click()
        assertTrue(act.isFinishing)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // Once the timer's time has passed it must not start MainActivity a second time; reading
        // nextStartedActivity consumes the queue, so null means only the tap started it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun uncaughtExceptionsGoOnToThePreviousHandler() {
        // The previous handler is restored in the finally block so later tests see the usual one.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        var seen: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen = e }
        try {
            // Running onCreate again installs the app's handler on top of the recording one set
            // above.
            RuntimeEnvironment.getApplication().onCreate()
            val boom = IllegalStateException("boom")
            // The app's handler must pass this very instance on to the handler that was in place
            // before it.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
            assertSame(boom, seen)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
