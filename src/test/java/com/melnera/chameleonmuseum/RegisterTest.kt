/*
 * Robolectric tests of RegisterActivity, which is reached through LoginActivity's tvRegister link
 * before each test. One case registers using the SMS code recorded by Backend.server and then logs
 * in separately with seededLogin. The other case shows the order in which the fields are checked.
 */
package com.melnera.chameleonmuseum

import android.view.View
import android.widget.EditText
import com.melnera.chameleonmuseum.ui.login.LoginActivity
import com.melnera.chameleonmuseum.ui.login.RegisterActivity
import com.zenmetor.ui.helper.PrefHelper
import com.zenmetor.ui.widgets.dialog.NetWaitDialog
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    private lateinit var act: RegisterActivity

    @Before fun open() {
        Backend.server
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvRegister).click()
        act = nextActivity(RegisterActivity::class.java)
    }

    private fun type(id: Int, s: String) = act.findViewById<EditText>(id).setText(s)
    private fun click(id: Int) = act.findViewById<View>(id).click()

    @Test
    fun registerThenLogIn() {
        val phone = "13912345678"
        type(R.id.tvPhone, phone)
        click(R.id.tvCode)
        // The code button turns disabled once a code has been sent, and the code itself is read
        // back from the server.
        idleUntil("code sent") { !act.findViewById<View>(R.id.tvCode).isEnabled }
        type(R.id.etCode, Backend.server.lastSmsCode(phone)!!)
        type(R.id.etChildName, "小明")
        type(R.id.etPassword, "123456")
        click(R.id.tvRegister)
        idleUntil("registered") { act.isFinishing }
        // Registering does not log in; login_state stays false until seededLogin runs for the new
        // number.
        assertFalse(PrefHelper.getBoolean("login_state"))
        seededLogin(phone)
        assertTrue(PrefHelper.getBoolean("login_state"))
    }

    @Test
    fun fieldsCheckedInOrder() {
        // A refused submit must toast the given string and leave no NetWaitDialog once pending
        // transactions have run.
        fun refused(res: Int) {
            click(R.id.tvRegister)
            assertEquals(act.getString(res), lastToast())
            act.supportFragmentManager.executePendingTransactions()
            assertTrue(act.supportFragmentManager.fragments.none { it is NetWaitDialog })
        }
        // Each step fills in only the field just refused, so each toast shows the next check:
        // phone, code, child name, password.
        type(R.id.tvPhone, "1390000000")
        refused(R.string.check_input_valid_phone)
        type(R.id.tvPhone, "13900000000")
        refused(R.string.check_input_valid_register_code)
        type(R.id.etCode, "123456")
        refused(R.string.check_input_valid_register_child_name)
        type(R.id.etChildName, "小红")
        refused(R.string.check_input_valid_register_password)
    }
}
