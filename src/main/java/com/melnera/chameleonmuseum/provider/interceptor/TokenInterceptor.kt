/*
 * Rewrites the headers of each request passing through it: a fixed Accept, a User-Agent carrying
 * device details and a per-request signature, and the stored login token when the user is logged
 * in. intercept copies the request, sets these headers, logs them through Timber, and then
 * proceeds down the chain. buildUserAgent passes the request's encoded path to signRequest, so the
 * signature binds the device id, the formatted time and the path together.
 */
package com.melnera.chameleonmuseum.provider.interceptor

import com.android.lib2.AppConfig
import com.melnera.chameleonmuseum.ui.base.Common
import com.melnera.chameleonmuseum.ui.base.DeviceUtil
import com.zenmetor.ui.helper.CheckUtil
import com.zenmetor.ui.helper.PrefHelper

import java.nio.charset.Charset

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import timber.log.Timber

class TokenInterceptor : Interceptor {

    private val UTF8: Charset = Charset.forName("UTF-8")

    override fun intercept(chain: Interceptor.Chain): Response {

        val oldRequest = chain.request()

        val newRequest: Request.Builder = oldRequest.newBuilder()

        // Only the encoded path goes into the signature; the host and the query string do not, so
        // query parameters are not covered by it.
        val url: String = oldRequest.url().encodedPath()

        newRequest.header("Accept", "application/json;text/plain;text/json;charset=utf-8")

        newRequest.header("User-Agent", buildUserAgent(url) ?: "")

        val token = PrefHelper.getString("login_token")

        // The header is added only when both conditions hold, but buildUserAgent embeds the stored
        // token whether or not the user is logged in.
        if (Common.isLoggedIn() && CheckUtil.isNotEmpty(token)) {

            newRequest.header("token", token)

        }

        val requestToHeader = newRequest.build()

        Timber.d("TokenInterceptor|-------------------------->")

        // This goes straight to Timber, unlike TimberImpl, which first checks Common.isDebug().
        Timber.d(requestToHeader.headers().toString())

        Timber.d("TokenInterceptor|-------------------------->")

        return chain.proceed(requestToHeader)
    }

    /**
     * Builds the User-Agent value: app and device info, the request signature
     * followed by the hex sign time, and the login token ("NONE" if absent).
     */
    fun buildUserAgent(reqApi: String): String {

        val timestamp = System.currentTimeMillis()

        val app = AppConfig.getApplication()

        val time = DeviceUtil.formatTimestamp(timestamp)

        // parseLong throws NumberFormatException unless formatTimestamp returns only decimal
        // digits. For example, a value of 255 would become the hex text FF.
        val hex = java.lang.Long.toHexString(java.lang.Long.parseLong(time)).uppercase()

        val sign = signRequest(DeviceUtil.getDeviceId(app), time, reqApi)

        // The signature and the hex time are joined with no separator into a single slash-free
        // segment.
        val svid = sign + hex

        // Only null becomes NONE; an empty stored string is embedded as it is.
        val token = PrefHelper.getString("login_token") ?: "NONE"

        val format = "%s/%s_%s/VER_%s/%s/%s/%s"

        // The fields are separated by slashes in this order: MUSEUM_ plus the app version,
        // ANDROID_ plus the device model, VER_ plus the OS version, the device id, the signature
        // with the hex time, and the token.
        return String.format(format,
            "MUSEUM"+"_"+DeviceUtil.getAppVersionName(app),
            "ANDROID", DeviceUtil.getDeviceModel(),
            DeviceUtil.getOsVersion(),
            DeviceUtil.getDeviceId(app),
            svid,
            token
        )
    }

    /**
     * Upper-case MD5 of device id, sign time and request path.
     */
    fun signRequest(deviceId: String, timestamp: String, urlDetail: String): String {

        // The parts are concatenated in this fixed order with no separators, so reordering them or
        // adding separators changes every signature.
        val signature = deviceId + timestamp + urlDetail

        return DeviceUtil.md5(signature).uppercase()

    }

}
