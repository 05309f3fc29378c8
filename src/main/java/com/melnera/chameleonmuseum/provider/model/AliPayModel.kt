package com.melnera.chameleonmuseum.provider.model

/**
 * The Alipay SDK result JSON; names stay snake_case because fastjson maps them by name.
 */
class AliPayModel {
    var alipay_trade_app_pay_response: Response? = null

    class Response {
        var trade_no: String? = ""
    }
}
