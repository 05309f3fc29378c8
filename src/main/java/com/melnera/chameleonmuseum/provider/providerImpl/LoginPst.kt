/*
 * Builds the authentication requests for one presenter: registration, sending a registration or
 * login code, password login and code login. The methods that carry a body put their fields into a
 * map, serialize it with fastjson, and wrap it in a RequestBody typed by
 * GistService.jsonContentType. Each call from Gist.provideService() then goes to the inherited
 * request helper. Every method sends both success and failure back through runUI, so callers
 * handle one BaseModel<String> type. The presenter keeps no state between calls, so the methods
 * can be called in any order.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import com.alibaba.fastjson.JSON
import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.GistService
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.melnera.chameleonmuseum.provider.net.NetUtil
import com.zenmetor.ui.helper.CheckUtil
import okhttp3.MediaType
import okhttp3.RequestBody

class LoginPst() : BaseViewPresenter() {

    fun register(mobile: String, code: String, nickName: String, pwd: String,
                 familyCode: String, inviteCode: String,
                 callback: Callback<BaseModel<String>>?) {
        // Optional fields are added first, and only when CheckUtil.isNotEmpty accepts them;
        // because this is a HashMap, the JSON key order does not follow insertion order.
        val listMap: MutableMap<String, String?> = hashMapOf()
        if (CheckUtil.isNotEmpty(familyCode)) {
            listMap["familyCode"] = familyCode
        }
        if (CheckUtil.isNotEmpty(inviteCode)) {
            // The inviteCode parameter is sent under the key inviterCode, the same key codeLogin
            // uses.
            listMap["inviterCode"] = inviteCode
        }
        listMap["mobile"] = mobile
        listMap["code"] = code
        listMap["nickName"] = nickName
        listMap["pwd"] = pwd

        val requestBody = RequestBody.create(
            MediaType.parse(GistService.jsonContentType), JSON.toJSONString(listMap)
        )
        val applyCall = Gist.provideService().register(requestBody)

        // Errors are turned into a BaseModel by NetUtil.buildDefaultErrorModel, so the callback gets one type
        // either way, delivered through runUI.
        request(applyCall, { model -> callback?.let { runUI(it, model) } },
            { e -> callback?.let { runUI(it, NetUtil.buildDefaultErrorModel(e)) } })
    }

    /**
     * No body is built here; the phone string goes to sendRegisterCode as given.
     */
    fun registerCode(phone: String, callback: Callback<BaseModel<String>>) {
        val applyCall = Gist.provideService().sendRegisterCode(phone)
        request(applyCall, { model -> callback?.let { runUI(it, model) } },
            { e -> callback?.let { runUI(it, NetUtil.buildDefaultErrorModel(e)) } })
    }

    fun loginCode(phone: String, callback: Callback<BaseModel<String>>) {
        val applyCall = Gist.provideService().sendLoginCode(phone)
        request(applyCall, { model -> callback?.let { runUI(it, model) } },
            { e -> callback?.let { runUI(it, NetUtil.buildDefaultErrorModel(e)) } })
    }

    fun login(phone: String, password: String, callback: Callback<BaseModel<String>>?) {
        // Both fields are always sent, and mapOf keeps insertion order, so the body reads
        // {"mobile":…,"pwd":…}.
        val listMap = mapOf(
            "mobile" to phone,
            "pwd" to password,
        )
        val json = JSON.toJSONString(listMap)
        val requestBody = RequestBody.create(
            MediaType.parse(GistService.jsonContentType), json
        )
        val applyCall = Gist.provideService().login(requestBody)
        request(applyCall, { model -> callback?.let { runUI(it, model) } },
            { e -> callback?.let { runUI(it, NetUtil.buildDefaultErrorModel(e)) } })
    }

    fun codeLogin(phone: String, code: String, inviteCode: String,
                  callback: Callback<BaseModel<String>>?) {
        // 使用可变map来动态添加字段
        val listMap = mutableMapOf(
            "mobile" to phone,
            "code" to code
        )
        // Same rule as in register: an invite code that CheckUtil.isNotEmpty rejects leaves
        // inviterCode out of the body entirely.
        if (CheckUtil.isNotEmpty(inviteCode)) {
            listMap["inviterCode"] = inviteCode
        }
        val json = JSON.toJSONString(listMap)
        val requestBody = RequestBody.create(
            MediaType.parse(GistService.jsonContentType), json
        )
        val applyCall = Gist.provideService().loginWithCode(requestBody)
        request(applyCall, { model -> callback?.let { runUI(it, model) } },
            { e -> callback?.let { runUI(it, NetUtil.buildDefaultErrorModel(e)) } })
    }
}
