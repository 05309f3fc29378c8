/*
 * Loads the museum list for a city, sort and type, keeping a ListIndicator whose value is sent
 * with each request and reset when refresh is true. Every result and every error is handed to call
 * through runUI, tagged with the refresh flag.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.melnera.chameleonmuseum.provider.net.NetUtil
import com.melnera.chameleonmuseum.ui.item.model.MuseumItemBean
import com.zenmetor.recyceler.list.ListIndicator
import io.reactivex.functions.Consumer

class MuseumListPst: BaseViewPresenter() {

    private val listIndicator = ListIndicator.create()

    fun getMainList(cityId: String, sort: String, type: String, refresh: Boolean,
                    call: Callback<BaseModel<List<MuseumItemBean>>>) {
        if (refresh) {
            listIndicator.reset()
        }
        subscribe(Gist.provideService().getMuseumList(cityId, sort, type, listIndicator.value),
                Consumer<BaseModel<List<MuseumItemBean>>> {
                    it.listRefresh = refresh
                    if (it.isOK) {
                        // Null data counts as zero items, so only an OK, non-empty page advances
                        // the indicator. Otherwise the next request reuses the same value.
                        if ((it.data?.size ?: 0) > 0) {
                            listIndicator.increment()
                        }
                    }
                    runUI(call, it)
                }, Consumer<Throwable> {
            // Errors go through buildErrorModel with the refresh flag, not through buildDefaultErrorModel.
            runUI(call, NetUtil.buildErrorModel(refresh, it))
        })
    }

}
