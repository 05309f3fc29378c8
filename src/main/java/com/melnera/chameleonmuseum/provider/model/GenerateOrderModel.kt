/*
 * Order number and price returned by submitClassApply when a class application is submitted.
 */
package com.melnera.chameleonmuseum.provider.model

class GenerateOrderModel {
    var orderNo: String? = ""
    var price: Float? = 0F
}
