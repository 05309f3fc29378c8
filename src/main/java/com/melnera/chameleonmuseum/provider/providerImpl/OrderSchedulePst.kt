/*
 * Fetches the list of schedule dates and, for one date, its schedule orders, as two separate
 * service calls. The class keeps no state of its own, so either method can be called at any time
 * and in any order.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.ScheduleOrderDate
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.melnera.chameleonmuseum.provider.net.NetUtil
import com.melnera.chameleonmuseum.ui.item.model.ScheduleOrderItemBean
import io.reactivex.functions.Consumer

/**
 * Both methods hand successes to the callback through runUI, and failures as NetUtil.buildDefaultErrorModel
 * results.
 */
class OrderSchedulePst: BaseViewPresenter() {

    /**
     * date is passed unchanged to getScheduleDetail.
     */
    fun getOrderScheduleList(date: String, callback: Callback<BaseModel<List<ScheduleOrderItemBean>>>) {
        subscribe(Gist.provideService().getScheduleDetail(date), Consumer<BaseModel<List<ScheduleOrderItemBean>>> {
            // run makes the callback the receiver, so this in runUI(this, it) is the callback, not
            // the presenter.
            callback?.run {
                runUI(this, it)
            }
        }, Consumer<Throwable> {
            callback?.run {
                runUI(this, NetUtil.buildDefaultErrorModel(it))
            }
        })
    }

    fun getScheduleDateList(callback: Callback<BaseModel<List<ScheduleOrderDate>>>) {
        // getClassSchedule takes no arguments, so every call sends the same request.
        subscribe(Gist.provideService().getClassSchedule(), Consumer<BaseModel<List<ScheduleOrderDate>>> {
            callback?.run {
                runUI(this, it)
            }
        }, Consumer<Throwable> {
            callback?.run {
                runUI(this, NetUtil.buildDefaultErrorModel(it))
            }
        })
    }

}
