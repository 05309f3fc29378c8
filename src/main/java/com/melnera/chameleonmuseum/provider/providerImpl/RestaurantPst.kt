/*
 * Fetches a paged restaurant list and a single restaurant's detail through Gist's service, and
 * hands each response, or an error model built from the failure, to the callback through runUI.
 * The list call keeps its page position in indicator, which is shared across calls: a refresh
 * resets it, and a non-empty page advances it, so each later call without refresh asks for the
 * next page. Both list paths set listRefresh on the model, so the callback can tell whether to
 * replace or append.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.RestaurantDetailModel
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.melnera.chameleonmuseum.provider.net.NetUtil
import com.melnera.chameleonmuseum.ui.item.model.RestaurantItemBean
import com.zenmetor.recyceler.list.ListIndicator

import io.reactivex.functions.Consumer

public class RestaurantPst : BaseViewPresenter() {
    public val indicator: ListIndicator = ListIndicator.create()
    public fun getRestaurantList(refresh: Boolean, callback: Callback<BaseModel<List<RestaurantItemBean>>>) {
        // The reset happens before indicator.asString() is read, so a refresh asks for the first
        // position.
        if (refresh) this.indicator.reset()
        subscribe<BaseModel<List<RestaurantItemBean>>>(Gist.provideService().getRestaurantList(indicator.asString()), Consumer<BaseModel<List<RestaurantItemBean>>> { response ->
            val size: Int = if (response?.data != null) response.data!!.size else 0
            // A null or empty page leaves the indicator where it was, so the next call asks for
            // the same position again.
            if (size > 0) this@RestaurantPst.indicator.increment()
            response!!.listRefresh = refresh
            callback?.run { runUI(callback, response) }
        }, Consumer<Throwable> { error ->
            val response: BaseModel<List<RestaurantItemBean>>? = NetUtil.buildDefaultErrorModel(error)
            response!!.listRefresh = refresh
            callback?.run { runUI(callback, response) }
        } )
    }
    public fun getRestaurantDetail(id: String, callback: Callback<BaseModel<RestaurantDetailModel>>) {
        subscribe<BaseModel<RestaurantDetailModel>>(Gist.provideService().getRestaurantDetail(id), Consumer<BaseModel<RestaurantDetailModel>> { response ->
            callback?.run { runUI(callback, response) }
        }, Consumer<Throwable> { error ->
            callback?.run { runUI(callback, NetUtil.buildDefaultErrorModel(error)) }
        } )
    }
}
