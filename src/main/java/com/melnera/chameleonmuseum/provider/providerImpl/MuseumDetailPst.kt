package com.melnera.chameleonmuseum.provider.providerImpl

import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.MuseumDetailModel
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.melnera.chameleonmuseum.provider.net.NetUtil
import io.reactivex.functions.Consumer

class MuseumDetailPst: BaseViewPresenter() {

    /**
     * Fetches one museum's detail. Success and failure both reach call through runUI, a failure as
     * the model from NetUtil.buildDefaultErrorModel.
     */
    fun getDetail(id: Int, call: Callback<BaseModel<MuseumDetailModel>>) {
        subscribe(Gist.provideService().getMuseumDetail(id),
                Consumer<BaseModel<MuseumDetailModel>> {
                    runUI(call, it)
                },
                Consumer<Throwable> {
                    runUI(call, NetUtil.buildDefaultErrorModel(it))
                })
    }

}
