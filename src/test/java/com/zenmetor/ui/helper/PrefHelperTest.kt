/*
 * Checks, under Robolectric, the preference round trip behind the login state: unset keys read as
 * null or false, storing the state, token and phone makes Common.isLoggedIn true, and
 * clearLoginState is expected to turn the token back to null while the phone reads as an empty
 * string.
 */
package com.zenmetor.ui.helper

import com.melnera.chameleonmuseum.ui.base.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefHelperTest {
    @Test
    fun absentValuesAndLoginStateRoundTrip() {
        assertNull(PrefHelper.getString("login_token"))
        assertFalse(PrefHelper.getBoolean("login_state"))
        assertFalse(Common.isLoggedIn())
        PrefHelper.put("login_state", true)
        PrefHelper.put("login_token", "tk")
        PrefHelper.put("login_phone", "13800138000")
        assertTrue(Common.isLoggedIn())
        assertEquals("tk", PrefHelper.getString("login_token"))
        Common.clearLoginState()
        assertFalse(Common.isLoggedIn())
        assertNull(PrefHelper.getString("login_token"))
        assertEquals("", PrefHelper.getString("login_phone"))
    }
}
