/*
 * A list row for a booked class: its price, place, time, order number and time, and two image
 * strings.
 */
package com.melnera.chameleonmuseum.ui.item.model

import com.zenmetor.recyceler.list.KKBean

class ScheduleOrderItemBean : KKBean() {
    var price: String? = ""
    var classAddress: String? = ""
    var classTime: String? = ""
    var orderNo: String? = ""
    var orderTime: String? = ""
    var teacherPortrait: String? = ""
    var venueCover: String? = ""
}
