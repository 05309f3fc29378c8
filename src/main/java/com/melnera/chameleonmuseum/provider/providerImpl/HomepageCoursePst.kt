/*
 * Loads the home course list one page at a time, and the indicator field holds the page value
 * shared across calls. A refresh resets it before the request, and each successful non-empty page
 * advances it, so the next non-refresh call asks for the following page. Both results and errors
 * are tagged with the refresh flag.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.melnera.chameleonmuseum.provider.net.NetUtil
import com.melnera.chameleonmuseum.ui.item.model.MainListItemBean
import com.zenmetor.recyceler.list.ListIndicator

import io.reactivex.functions.Consumer

class HomepageCoursePst : BaseViewPresenter() {

    /**
     * The indicator's value is read when each request is built.
     */
    val indicator = ListIndicator.create()

    fun getHomeCourses(refresh: Boolean, call: Callback<BaseModel<List<MainListItemBean>>>) {
        if (refresh) {
            indicator.reset()
        }
        request(
                Gist.provideService().getHomeCourses(indicator.value),
                Consumer { result ->
                    result.listRefresh = refresh
                    // After a failure or an empty page the indicator stays put, so the next call
                    // asks for the same page again.
                    if (result.isOK) {
                        // Advance to the next page only when this page returned items
                        if ((result.data?.size ?: 0) > 0) {
                            indicator.increment()
                        }
                    }
                    runUI(call, result)
                },
                Consumer { error -> runUI(call, NetUtil.buildErrorModel(refresh, error)) }
        )
    }
}
