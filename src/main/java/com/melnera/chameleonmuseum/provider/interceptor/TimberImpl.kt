/*
 * Sends OkHttp logging-interceptor output to Timber at debug level, and drops it whenever
 * Common.isDebug() is false.
 */
package com.melnera.chameleonmuseum.provider.interceptor

import com.melnera.chameleonmuseum.ui.base.Common

import okhttp3.logging.HttpLoggingInterceptor

import timber.log.Timber

class TimberImpl : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        if (Common.isDebug()) {
            Timber.d(message)
        }
    }
}
