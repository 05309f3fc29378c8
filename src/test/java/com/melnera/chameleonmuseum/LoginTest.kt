/*
 * Robolectric tests of LoginActivity's SMS-code and password logins against Backend.server. open()
 * builds a fresh activity before each test, and type, click and refused drive its views by id.
 * assertLoggedIn waits for the activity to finish, then checks RESULT_OK and the login_state,
 * login_token and login_phone preferences.
 */
package com.melnera.chameleonmuseum

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.melnera.chameleonmuseum.ui.login.LoginActivity
import com.zenmetor.ui.helper.PrefHelper
import com.zenmetor.ui.widgets.dialog.NetWaitDialog
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val phone = "13800138000"
    private lateinit var act: LoginActivity

    @Before fun open() {
        Backend.server
        act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun type(id: Int, s: String) = act.findViewById<EditText>(id).setText(s)
    private fun click(id: Int) = act.findViewById<View>(id).click()
    /**
     * A refused tap must toast the given string and leave no NetWaitDialog; pending transactions
     * run first so that a dialog the tap added would be counted.
     */
    private fun refused(id: Int, res: Int) {
        click(id)
        assertEquals(act.getString(res), lastToast())
        act.supportFragmentManager.executePendingTransactions()
        assertTrue(act.supportFragmentManager.fragments.none { it is NetWaitDialog })
    }

    private fun assertLoggedIn() {
        idleUntil("login") { act.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertTrue(PrefHelper.getBoolean("login_state"))
        assertTrue(PrefHelper.getString("login_token")!!.isNotEmpty())
        assertEquals(phone, PrefHelper.getString("login_phone"))
    }

    @Test
    fun smsCodeLogin() {
        type(R.id.etPhone, phone)
        click(R.id.btCode)
        idleUntil("code sent") { !act.findViewById<View>(R.id.btCode).isEnabled }
        // The code is read back from the server's record of codes sent to this number.
        type(R.id.etCode, Backend.server.lastSmsCode(phone)!!)
        click(R.id.tvLogin)
        assertLoggedIn()
    }

    @Test
    fun twoQuickCodeTapsRunOneCountdown() {
        type(R.id.etPhone, phone)
        click(R.id.btCode)
        // Two taps in a row must both send a code and toast, yet after one second of main-looper
        // time the button shows a single countdown whose text contains 59.
        click(R.id.btCode)
        idleUntil("both codes sent") { ShadowToast.shownToastCount() == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(act.text(R.id.btCode), act.text(R.id.btCode).contains("59"))
    }

    @Test
    fun passwordLogin() {
        // tvLoginType switches the form to password mode.
        click(R.id.tvLoginType)
        type(R.id.etPhone, phone)
        type(R.id.etPassword, "123456")
        click(R.id.tvLogin)
        assertLoggedIn()
    }

    @Test
    fun refusesBadInputAndShowsServerError() {
        // Ten digits, one short of a valid number, are refused both by the code button and by the
        // login button.
        type(R.id.etPhone, "1380013800")
        refused(R.id.btCode, R.string.check_input_valid_phone)
        refused(R.id.tvLogin, R.string.check_input_valid_phone)
        type(R.id.etPhone, phone)
        refused(R.id.tvLogin, R.string.check_input_valid_register_code)
        click(R.id.tvLoginType)
        // In password mode an empty password is refused.
        refused(R.id.tvLogin, R.string.check_input_valid_register_password)
        type(R.id.etPassword, "wrong")
        // A wrong password reaches the server, whose error message is shown as the toast, and none
        // of the login preferences may be written.
        click(R.id.tvLogin)
        idleUntil("server answer") { lastToast() == "手机号或密码错误" }
        assertFalse(act.isFinishing)
        assertFalse(PrefHelper.getBoolean("login_state"))
        assertNull(PrefHelper.getString("login_token"))
        assertNull(PrefHelper.getString("login_phone"))
    }
}
