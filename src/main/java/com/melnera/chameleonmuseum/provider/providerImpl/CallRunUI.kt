/*
 * Posts a callback's result to the UI thread through a new UiThreadExecutor.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import net.grandcentrix.thirtyinch.internal.UiThreadExecutor

fun <T> Callback<T>.runUI(t: T) {
    UiThreadExecutor().execute { this.onResult(t) }
}
