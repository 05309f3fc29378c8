package com.melnera.chameleonmuseum.provider.net

import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.runUI
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import net.grandcentrix.thirtyinch.internal.UiThreadExecutor

/**
 * Base of every presenter. Requests are subscribed on NonUIThreadExecutor, their results are handed
 * to the UI thread, and detach() disposes every subscription this presenter started.
 */
open class BaseViewPresenter {

    private val disposables = CompositeDisposable()

    fun <T> request(observable: Observable<T>, onNext: Consumer<in T>, onError: Consumer<in Throwable>) {
        subscribe(observable, onNext, onError)
    }

    /**
     * Errors are swallowed.
     */
    fun <T> request(observable: Observable<T>, onNext: Consumer<in T>) {
        subscribe(observable, onNext, Consumer<Throwable> { })
    }

    fun <T> subscribe(observable: Observable<T>, onNext: Consumer<in T>, onError: Consumer<in Throwable>) {
        disposables.add(observable.subscribeOn(Schedulers.from(NonUIThreadExecutor.getExecutor()))
            .observeOn(Schedulers.from(UiThreadExecutor()))
            .subscribe(onNext, onError))
    }

    fun <T> runUI(callback: Callback<T>?, value: T) {
        callback?.runUI(value)
    }

    fun detach() {
        disposables.clear()
    }
}
