/*
 * Generic response envelope parsed by fastjson, where code "0000" marks success and listRefresh is
 * a client-only flag excluded from serialization.
 */
package com.melnera.chameleonmuseum.provider.model

import com.alibaba.fastjson.annotation.JSONField

class BaseModel<T> {

    var code: String = ""

    var msg: String? = ""

    var data: T? = null

    @JSONField(serialize = false)
    var listRefresh: Boolean? = false

    val isOK: Boolean
        get() = code == "0000"

    fun isOKRefresh(): Boolean {
        return isOK && listRefresh!!
    }
}
