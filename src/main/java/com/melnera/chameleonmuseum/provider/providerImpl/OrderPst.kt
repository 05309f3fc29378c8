/*
 * Submits class-apply orders, fetches apply details, requests a payment and reports a payment
 * back, each through one service call wrapped by subscribe. Bodies are built either as a fastjson
 * string or from a map through NetUtil. Errors become NetUtil.buildDefaultErrorModel results, and
 * every method but generateOrder delivers through runUI.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import com.alibaba.fastjson.JSONObject
import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.GenerateOrderModel
import com.melnera.chameleonmuseum.provider.model.PayOrderModel
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.melnera.chameleonmuseum.provider.net.NetUtil
import com.melnera.chameleonmuseum.ui.item.model.ClassApplyDetailModel
import io.reactivex.functions.Consumer

class OrderPst: BaseViewPresenter() {

    fun generateOrder(classId: String, wexin: String, childIds: List<Int>, parentIds: List<Int>, call: Callback<BaseModel<GenerateOrderModel>>) {
        val jsonObj = JSONObject()
        jsonObj["classId"] = classId
        jsonObj["wexin"] = wexin
        // The id lists are put in as arrays, and the key is childrenIds although the parameter is
        // named childIds.
        jsonObj["childrenIds"] = childIds.toTypedArray()
        jsonObj["parentIds"] = parentIds.toTypedArray()
        val jsonStr = jsonObj.toJSONString()
        subscribe(Gist.provideService().submitClassApply(NetUtil.toRequestBody(jsonStr)), Consumer<BaseModel<GenerateOrderModel>> {
            // Unlike the other methods, this result goes straight to onResult without runUI, on
            // whatever thread the consumer runs.
            call?.onResult(it)
        }, Consumer<Throwable> {
            call?.onResult(NetUtil.buildDefaultErrorModel(it))
        })
    }

    fun getCourseApplyDetail(classId: String, call: Callback<BaseModel<ClassApplyDetailModel>>) {
        subscribe(Gist.provideService().getClassApplyDetail(classId), Consumer<BaseModel<ClassApplyDetailModel>> {
            call?.run {
                runUI(this, it)
            }
        }, Consumer<Throwable> {
            call?.run {
                runUI(this, NetUtil.buildDefaultErrorModel(it))
            }
        })
    }

    fun generatePayOrder(orderNo: String, classId: String, payChannel: String, call: Callback<BaseModel<PayOrderModel>>) {
        // The three strings become the JSON body through NetUtil.toJsonRequestBody rather than
        // through a fastjson object.
        val map = mapOf("orderNo" to orderNo, "classId" to classId, "payChannel" to payChannel)
        subscribe(Gist.provideService().submitPayment(NetUtil.toJsonRequestBody(map)), Consumer<BaseModel<PayOrderModel>> {
            call?.run {
                runUI(call, it)
            }
        }, Consumer<Throwable> {
            call?.run {
                runUI(call, NetUtil.buildDefaultErrorModel(it))
            }
        })
    }

    /**
     * call may be null. The request is still sent, and its result or error is then dropped.
     */
    fun feedbackPaySuccess(payId: String, tradeNo: String, call: Callback<BaseModel<String>>?) {
        val map = mapOf("payId" to payId, "tradeNo" to tradeNo)
        subscribe(Gist.provideService().getPayResult(NetUtil.toJsonRequestBody(map)), Consumer<BaseModel<String>> {
            call?.run {
                runUI(call, it)
            }
        }, Consumer<Throwable> {
            call?.run {
                runUI(call, NetUtil.buildDefaultErrorModel(it))
            }
        })
    }

}
