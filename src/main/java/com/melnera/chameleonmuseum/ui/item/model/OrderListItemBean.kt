/*
 * A list row for one order: strings for its number, times, amounts, teacher, venue and address,
 * plus two integer status fields.
 */
package com.melnera.chameleonmuseum.ui.item.model

import com.zenmetor.recyceler.list.KKBean

class OrderListItemBean : KKBean() {
    /**
     * Set by the list fragment: 0 unpaid, 1 paid, 2 finished.
     */
    var state: Int? = null
    /**
     * Unlike state, this starts at 0 rather than null.
     */
    var checkStatus: Int? = 0

    var classId: String? = ""
    var orderNo: String? = ""
    var orderTime: String? = ""
    var payAmt: String? = ""
    var price: String? = ""
    var teacherName: String? = ""
    var teacherPortrait: String? = ""
    var venueCover: String? = ""
    var address: String? = ""
    var classTime: String? = ""
}
