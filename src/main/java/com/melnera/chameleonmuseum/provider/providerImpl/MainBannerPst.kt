package com.melnera.chameleonmuseum.provider.providerImpl

import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.MainBannerModel
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.melnera.chameleonmuseum.provider.net.NetUtil

class MainBannerPst : BaseViewPresenter() {

    /**
     * Both outcomes reach call through runUI; a failure arrives as NetUtil.buildDefaultErrorModel(e), not as
     * an exception.
     */
    fun getBanner(call: Callback<BaseModel<MainBannerModel>>) {
        request(Gist.provideService().getBanners(),
            { result: BaseModel<MainBannerModel> -> runUI(call, result) },
            { e -> runUI(call, NetUtil.buildDefaultErrorModel(e)) })
    }

}
