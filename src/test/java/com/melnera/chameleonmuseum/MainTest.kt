/*
 * Robolectric test of MainActivity's four bottom tabs. The course tab opens without login. The
 * order tab instead asks for LoginActivity with request code 10010 and keeps the current page
 * until a login result comes back. shows() checks that a view with a given text is on screen.
 */
package com.melnera.chameleonmuseum

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.melnera.chameleonmuseum.ui.login.LoginActivity
import com.zenmetor.ui.helper.PrefHelper
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainTest {
    /**
     * Marks the app as already opened before MainActivity is built.
     */
    @Before fun backend() { Backend.server; PrefHelper.put("user_first_open", "not_first") }

    @Test
    fun tabsNeedLoginForScheduleAndProfile() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val titles = main.resources.getStringArray(R.array.main_titles)
        assertEquals(4, main.viewPager.adapter!!.count)
        main.findViewById<View>(R.id.navigation_course).click()
        assertEquals(1, main.viewPager.currentItem)
        assertTrue(main.shows(titles[1]))
        main.findViewById<View>(R.id.navigation_order).click()
        val asked = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, asked.intent.component!!.className)
        assertEquals(10010, asked.requestCode)
        assertEquals(1, main.viewPager.currentItem)

        // The login runs with the very intent main asked for, and its result code is handed back
        // to main, which then moves to page 3.
        val login = Robolectric.buildActivity(LoginActivity::class.java, asked.intent).setup().get()
        login.findViewById<View>(R.id.tvLoginType).click()
        login.findViewById<EditText>(R.id.etPhone).setText("13800138000")
        login.findViewById<EditText>(R.id.etPassword).setText("123456")
        login.findViewById<View>(R.id.tvLogin).click()
        idleUntil("login") { login.isFinishing }
        shadowOf(main).receiveResult(asked.intent, shadowOf(login).resultCode, null)
        assertEquals(3, main.viewPager.currentItem)
        assertTrue(main.shows(titles[3]))
        // Once logged in, the order tab opens page 2 directly and asks for no login.
        main.findViewById<View>(R.id.navigation_order).click()
        assertEquals(2, main.viewPager.currentItem)
        assertNull(shadowOf(main).nextStartedActivityForResult)
    }
}

/**
 * True when any view under the window's decor view carries that text and is shown.
 */
private fun Activity.shows(text: String) =
    ArrayList<View>().also { window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.any { it.isShown }
