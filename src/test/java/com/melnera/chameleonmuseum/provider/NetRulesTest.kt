/*
 * Checks network rules without any screen: the error models NetUtil builds, the headers
 * TokenInterceptor adds, the signed User-Agent, the default base URL scheme and phone-number
 * checking. send makes a real call to the loopback backend and captures the request as it leaves
 * the interceptor chain. The token header depends on two preferences together, login_token and
 * login_state, which the token test sets one at a time. The signature test brackets the request
 * with two timestamps so that the time embedded in the User-Agent can be bounded.
 */
package com.melnera.chameleonmuseum.provider

import com.melnera.chameleonmuseum.Backend
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.interceptor.TokenInterceptor
import com.melnera.chameleonmuseum.provider.net.NetUtil
import com.melnera.chameleonmuseum.ui.base.DeviceUtil
import com.zenmetor.ui.helper.CheckUtil
import com.zenmetor.ui.helper.PrefHelper
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NetRulesTest {
    @Before
    fun backend() { Backend.server }

    /**
     * Returns the request as sent, after TokenInterceptor has added its headers.
     */
    private fun send(path: String): Request {
        var seen: Request? = null
        // A network interceptor runs after every application interceptor, so seen holds the final
        // headers; the call proceeds unchanged.
        val client = OkHttpClient.Builder().addInterceptor(TokenInterceptor())
            .addNetworkInterceptor { seen = it.request(); it.proceed(it.request()) }.build()
        client.newCall(Request.Builder().url(Backend.server.baseUrl() + path).build()).execute().close()
        return seen!!
    }

    /**
     * Formats t as yyyyMMddHHmmss in GMT+8 and reads the digits as one number, so later times give
     * larger numbers and a range check works.
     */
    private fun gmt8(t: Long) = SimpleDateFormat("yyyyMMddHHmmss").apply { timeZone = TimeZone.getTimeZone("GMT+8") }.format(Date(t)).toLong()

    @Test
    fun errorModel() {
        // A list error keeps an empty code, takes the exception's message and carries the refresh
        // flag through to listRefresh.
        val list = NetUtil.buildErrorModel<Any>(true, RuntimeException("boom"))
        assertEquals("", list.code)
        assertEquals("boom", list.msg)
        assertEquals(true, list.listRefresh)
        assertFalse(list.isOK)
        val plain = NetUtil.buildDefaultErrorModel<Any>(IOException())
        // An exception without a message falls back to the app's req_error string, and the next
        // line shows that an empty message falls back the same way.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.req_error), plain.msg)
        assertEquals(false, plain.listRefresh)
        assertEquals(plain.msg, NetUtil.buildDefaultErrorModel<Any>(IOException("")).msg)
    }

    @Test
    fun tokenHeaderOnlyWhenLoggedInWithToken() {
        // When the user is not logged in there is no token header, and the User-Agent ends in
        // "/NONE".
        val out = send("user/info")
        assertEquals("application/json;text/plain;text/json;charset=utf-8", out.header("Accept"))
        assertNull(out.header("token"))
        assertTrue(out.header("User-Agent")!!.endsWith("/NONE"))
        // A stored token alone is not enough; the header also needs login_state set to true.
        PrefHelper.put("login_token", "tk1")
        assertNull(send("user/info").header("token"))
        PrefHelper.put("login_state", true)
        val inn = send("user/info")
        assertEquals("tk1", inn.header("token"))
        assertTrue(inn.header("User-Agent")!!.endsWith("/tk1"))
        // An empty token counts as no token, even though login_state is still true.
        PrefHelper.put("login_token", "")
        assertNull(send("user/info").header("token"))
    }

    @Test
    fun userAgentSignature() {
        val app = RuntimeEnvironment.getApplication()
        val before = gmt8(System.currentTimeMillis())
        val ua = send("museum/list").header("User-Agent")!!
        val after = gmt8(System.currentTimeMillis())
        // The first three "/" segments are app version, device model and OS release; the segments
        // counted from the end are the device id, the signature and the token.
        val p = ua.split("/")
        assertEquals("MUSEUM_" + DeviceUtil.getAppVersionName(app), p[0])
        assertEquals("ANDROID_" + android.os.Build.MODEL, p[1])
        assertEquals("VER_" + android.os.Build.VERSION.RELEASE, p[2])
        val id = p[p.size - 3]
        assertEquals(DeviceUtil.getDeviceId(app), id)
        val svid = p[p.size - 2]
        // The signature is 32 hex digits of MD5 followed by the request time written as uppercase
        // hex of the gmt8-style number.
        val hex = svid.substring(32)
        assertEquals(hex.uppercase(), hex)
        val time = hex.toLong(16)
        assertTrue("$time not in [$before, $after]", time in before..after)
        // The hashed text is the device id, the time in decimal and the path with its leading
        // slash, for example id + time + "/museum/list".
        val md5 = MessageDigest.getInstance("MD5").digest("$id$time/museum/list".toByteArray())
            .joinToString("") { "%02X".format(it) }
        assertEquals(md5, svid.substring(0, 32))
    }

    @Test
    fun backendIsReachedOverHttpsUnlessSetOtherwise() {
        // clearProperty returns the previous value, which the finally block puts back; with the
        // property cleared, Gist uses its own default.
        val set = System.clearProperty("gist.baseUrl")
        try {
            assertTrue(Gist.baseUrl.startsWith("https://"))
        } finally {
            System.setProperty("gist.baseUrl", set)
        }
    }

    @Test
    fun isPhone() {
        assertTrue(CheckUtil.isPhone("13800138000"))
        // Each of these must be rejected: a leading 2, ten digits, twelve digits, a letter, a
        // leading space, an empty string and null.
        listOf("23800138000", "1380013800", "138001380001", "1380013800a", " 13800138000", "", null)
            .forEach { assertFalse("$it", CheckUtil.isPhone(it)) }
    }
}
