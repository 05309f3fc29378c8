/*
 * Holds one class slot's id, date, start and end as strings.
 */
package com.melnera.chameleonmuseum.provider.model

class ScheduleOrderDate {
    var classId = ""
    var classDate = ""
    var classStart = ""
    var classEnd = ""
}
