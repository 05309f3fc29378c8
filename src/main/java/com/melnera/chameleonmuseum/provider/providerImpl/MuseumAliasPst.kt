/*
 * Loads a list of MuseumAliasItemBean entries for a numeric id through the Gist service, with the
 * inherited request helper driving the call.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.melnera.chameleonmuseum.provider.net.NetUtil
import com.melnera.chameleonmuseum.ui.item.model.MuseumAliasItemBean

/**
 * The class has no fields, so one instance can handle repeated getAlbum calls.
 */
class MuseumAliasPst : BaseViewPresenter() {
    /**
     * id goes to getMuseumAlbum unchanged; failures reach call as NetUtil.buildDefaultErrorModel(e) through
     * runUI.
     */
    fun getAlbum(id: Int, call: Callback<BaseModel<List<MuseumAliasItemBean>>>) {
        request(Gist.provideService().getMuseumAlbum(id),
            { result: BaseModel<List<MuseumAliasItemBean>> -> runUI(call, result) },
            { e -> runUI(call, NetUtil.buildDefaultErrorModel(e)) })
    }
}
