/*
 * Robolectric tests of SettingActivity and the screens it leads to, run after seededLogin against
 * Backend.server: avatar upload, nickname edits through EditNameActivity, the about pages, and
 * logout. Results are checked both on screen and on the server through backendProfile, and a test
 * that renames the user sets the old name back afterwards. The last steps remove a WebFragment
 * before calling onPageFinished on its WebView.
 */
package com.melnera.chameleonmuseum

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.melnera.chameleonmuseum.ui.base.WebActivity
import com.melnera.chameleonmuseum.ui.base.WebFragment
import com.melnera.chameleonmuseum.ui.login.LoginActivity
import com.melnera.chameleonmuseum.ui.set.AboutUsActivity
import com.melnera.chameleonmuseum.ui.set.EditNameActivity
import com.melnera.chameleonmuseum.ui.set.SettingActivity
import com.yuyh.library.imgsel.ui.ISListActivity
import com.zenmetor.ui.helper.PrefHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun login() = seededLogin()

    private fun settings() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /**
     * The nickname row is the first child of topInfoLL.
     */
    private fun nameRow(s: SettingActivity) = s.findViewById<ViewGroup>(R.id.topInfoLL).getChildAt(0)

    private fun save(act: EditNameActivity, name: String) {
        act.findViewById<TextView>(R.id.etName).text = name
        act.findViewById<View>(R.id.vOperate).click()
    }

    @Test
    fun avatarUploadedAndShown() {
        val s = settings()
        val photo = s.findViewById<ImageView>(R.id.userPhoto)
        photo.click()
        // The photo tap must ask for the ISListActivity picker, whose result is fed back with the
        // path of the cached PNG.
        val pick = shadowOf(s).nextStartedActivityForResult
        assertEquals(ISListActivity::class.java.name, pick.intent.component!!.className)
        val before = photo.drawable
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, pickerResult(pngFile().path))
        // The wait ends when the view holds a different drawable object, which must then be a
        // bitmap 1 pixel wide.
        idleUntil("avatar shown") { photo.drawable !== before }
        assertEquals(1, (photo.drawable as BitmapDrawable).bitmap.width)
        assertTrue(backendProfile().getString("userPortrait").startsWith(Backend.server.baseUrl() + "upload/"))
    }

    @Test
    fun nicknameSaved() {
        // The server's current name is copied into user_name so EditNameActivity opens showing it.
        val old = backendProfile().getString("userName")
        PrefHelper.put("user_name", old)
        val s = settings()
        nameRow(s).click()
        val asked = shadowOf(s).nextStartedActivityForResult
        val ctl = Robolectric.buildActivity(EditNameActivity::class.java, asked.intent).setup()
        assertEquals(old, ctl.get().text(R.id.etName))
        val name = "昵称" + System.nanoTime() % 100000
        save(ctl.get(), name)
        idleUntil("saved") { ctl.get().isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(ctl.get()).resultCode)
        assertEquals(name, PrefHelper.getString("user_name"))
        assertEquals(name, backendProfile().getString("userName"))
        // Handing RESULT_OK back to settings makes the nickname row show the new name.
        shadowOf(s).receiveResult(asked.intent, Activity.RESULT_OK, null)
        assertEquals(name, nameRow(s).findViewWithTag<TextView>("desc").text.toString())
        // Sets the server name back so later tests start from the old one.
        backendCall("user/modify/nickname", """{"name":"$old"}""")
    }

    @Test
    fun nicknameRules() {
        val old = backendProfile().getString("userName")
        PrefHelper.put("user_name", old)
        val act = Robolectric.buildActivity(EditNameActivity::class.java).setup().get()
        save(act, "")
        assertEquals("请输入昵称", lastToast())
        // Fifteen characters is the limit and this name has sixteen, so it is refused and the
        // activity stays open.
        save(act, "一二三四五六七八九十一二三四五六")
        assertEquals("请输入长度15位之内的昵称", lastToast())
        assertFalse(act.isFinishing)
        // The old name padded with spaces counts as unchanged: the activity finishes with
        // RESULT_CANCELED and the server keeps the old name.
        save(act, " $old ")
        assertTrue(act.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).resultCode)
        // The pause and the idle pass give any request the save might have started time to land
        // before the server name is read.
        Thread.sleep(300)
        idleUntil("idle") { true }
        assertEquals(old, backendProfile().getString("userName"))
    }

    @Test
    fun aboutPagesAndLogout() {
        val s = settings()
        s.findViewById<View>(R.id.llAbout).click()
        val about = nextActivity(AboutUsActivity::class.java)
        // Logout finishes the settings screen, clears login_state and login_token, and opens
        // LoginActivity, while the about screen opened earlier stays in use.
        s.findViewById<View>(R.id.tvLogout).click()
        assertTrue(s.isFinishing)
        assertFalse(PrefHelper.getBoolean("login_state"))
        assertNull(PrefHelper.getString("login_token"))
        nextActivity(LoginActivity::class.java)
        // Each about row opens WebActivity, whose WebView loads user/publicity/ plus that row's
        // path on the server.
        for ((row, path) in listOf(R.id.llPrivate to "privacy-policy", R.id.llContactUs to "about-us")) {
            about.findViewById<View>(row).click()
            val web = nextActivity(WebActivity::class.java)
            val url = Backend.server.baseUrl() + "user/publicity/" + path
            assertEquals(url, shadowOf(all(web.window.decorView, WebView::class.java).first()).lastLoadedUrl)
        }
        // a page that finishes loading once the user has left it
        about.findViewById<View>(R.id.llContactUs).click()
        val web = nextActivity(WebActivity::class.java)
        val page = all(web.window.decorView, WebView::class.java).first()
        // The WebFragment is removed first, then onPageFinished is called by hand on its WebView;
        // the test passes as long as that call does not throw.
        web.supportFragmentManager.beginTransaction().remove(web.supportFragmentManager.fragments.filterIsInstance<WebFragment>().single()).commitNow()
        shadowOf(page).webViewClient.onPageFinished(page, page.url)
    }
}
