/*
 * Builds network helper values: failure results wrapped in BaseModel, and OkHttp request bodies
 * using GistService's JSON content type. buildDefaultErrorModel is buildErrorModel with
 * listRefresh false.
 */
package com.melnera.chameleonmuseum.provider.net

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.GistService
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.ui.base.ResUtil
import okhttp3.MediaType
import okhttp3.RequestBody

class NetUtil {

    companion object {

        fun <T> buildDefaultErrorModel(error: Throwable): BaseModel<T> =
                buildErrorModel<T>(false, error)

        /**
         * 构造错误请求结果
         */
        fun <T> buildErrorModel(listRefresh: Boolean, error: Throwable) =
                BaseModel<T>().apply {
                    this.listRefresh = listRefresh
                    var msg = ResUtil.getString(R.string.req_error)
                    // TextUtils.isEmpty counts both null and "" as empty, so those fall back to
                    // the req_error resource string.
                    if (!TextUtils.isEmpty(error.message)) {
                        msg = error.message.toString()
                    }
                    this.msg = msg
                }

        fun toJsonRequestBody(params: Map<String, String>): RequestBody {
            // Copying into a LinkedHashMap keeps the input map's iteration order, so the JSON keys
            // are serialized in that order.
            val hashMap = LinkedHashMap<String, String>()
            hashMap.putAll(params)
            val content = JSON.toJSONString(hashMap)
            return RequestBody.create(MediaType.parse(GistService.jsonContentType), content)
        }
        fun toRequestBody(jsonStr: String): RequestBody {
            return RequestBody.create(MediaType.parse(GistService.jsonContentType), jsonStr)
        }
    }

}
