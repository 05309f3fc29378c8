/*
 * Holds a payment order's amounts and signing parameters as strings, all defaulting to empty.
 */
package com.melnera.chameleonmuseum.provider.model

class PayOrderModel {
    var payId = ""
    var orderAmt = ""
    var payAmt = ""
    var notifyUrl = ""
    var appId = ""
    var nonceStr = ""
    var packageValue = ""
    var partnerId = ""
    var prepayId = ""
    var sign = ""
    var timeStamp = ""
}
