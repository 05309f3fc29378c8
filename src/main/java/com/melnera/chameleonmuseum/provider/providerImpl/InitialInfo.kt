/*
 * Fetches region info and stores its data in preferences under "sys_cities_info" only when the
 * result is OK and the data is non-empty. With no error consumer and no callback, failures leave
 * the stored value unchanged.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.zenmetor.ui.helper.CheckUtil
import com.zenmetor.ui.helper.PrefHelper

import io.reactivex.functions.Consumer

class InitialInfo : BaseViewPresenter() {

    fun getCityCode() {
        request(
                Gist.provideService().getRegionInfo(),
                Consumer { result ->
                    if (result.isOK && CheckUtil.isNotEmpty(result.data)) {
                        PrefHelper.put("sys_cities_info", result.data)
                    }
                }
        )
    }
}
