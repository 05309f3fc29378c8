/*
 * Fetches paged course class lists for a city and delivers each result to the callback on the UI
 * thread. A per-instance ListIndicator is reset on refresh and advanced after each OK non-empty
 * page.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.melnera.chameleonmuseum.provider.net.NetUtil
import com.melnera.chameleonmuseum.ui.item.model.MainListItemBean
import com.zenmetor.recyceler.list.ListIndicator
import io.reactivex.functions.Consumer

class CourseStudyListPst : BaseViewPresenter() {

    private val indicator = ListIndicator.create()

    fun getCoursesList(refresh: Boolean, cityId: String, call: Callback<BaseModel<List<MainListItemBean>>>) {
        if (refresh) indicator.reset()
        // Sends indicator.value directly, where the order list sends asString().
        subscribe(Gist.provideService().getCourseClassList(indicator.value, cityId),
                Consumer {
                    it.listRefresh = refresh
                    if (it.isOK) {
                        val count = it?.data?.size ?: 0
                        if (count > 0) indicator.increment()
                    }
                    call.runUI(it)
                },
                Consumer {
                    // Errors reach the callback as the model NetUtil.buildErrorModel returns for
                    // the refresh flag and the throwable.
                    call.runUI(NetUtil.buildErrorModel(refresh, it))
                }
        )
    }

}
