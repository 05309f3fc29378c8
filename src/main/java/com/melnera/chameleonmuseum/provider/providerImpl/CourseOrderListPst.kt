/*
 * Fetches paged order lists filtered by state and hands each page to a callback on the UI thread.
 * A per-instance ListIndicator tracks the paging position. A refresh resets it before the request,
 * and each OK non-empty page advances it, so the next non-refresh call asks for the following
 * page.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.melnera.chameleonmuseum.provider.net.NetUtil
import com.melnera.chameleonmuseum.ui.item.model.OrderListItemBean
import com.zenmetor.recyceler.list.ListIndicator
import io.reactivex.functions.Consumer

class CourseOrderListPst : BaseViewPresenter() {

    /**
     * Paging position sent as asString(); reset whenever a refresh is requested.
     */
    private val indicator = ListIndicator.create()

    fun getOrderList(refresh: Boolean, state: Int, call: Callback<BaseModel<List<OrderListItemBean>>>) {
        if (refresh) indicator.reset()
        subscribe(Gist.provideService().getOrderList(indicator.asString(), state),
                Consumer {
                    it.listRefresh = refresh
                    if (it.isOK) {
                        // An OK but empty page leaves the indicator unchanged, so a repeat call
                        // asks for the same position again.
                        if ((it.data?.size ?: 0) > 0) indicator.increment()
                    }
                    call?.let { callback -> callback.runUI(it) }
                },
                Consumer {
                    // Failures reach the callback as a model from NetUtil.buildDefaultErrorModel, not as an
                    // exception.
                    call?.let { callback -> callback.runUI(NetUtil.buildDefaultErrorModel(it)) }
                }
        )
    }


}
