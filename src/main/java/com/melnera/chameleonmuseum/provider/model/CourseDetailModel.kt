package com.melnera.chameleonmuseum.provider.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class CourseDetailModel() : Parcelable {

    var courseId: String? = ""
    /**
     * 课程名称
     */
    var courseTitle: String? = ""
    /**
     * 培训时长
     */
    var courseDuration:String? = ""
    /**
     * 培养目标
     */
    var courseContent: List<CourseContent>? = emptyList()
    /**
     * 价格
     */
    var coursePrice: String? = ""
    /**
     * 导览方式
     */
    var courseVisit: String? = ""
    /**
     * 场馆id
     */
    var venueId: String? = ""
    /**
     * 课程id
     */
    var classId: String? = ""
    /**
     * 场馆名称
     */
    var venueName: String? = ""
    var venueCover: String? = ""
    /**
     * 场馆简介
     */
    var venueIntro: String? = ""
    /**
     * 场馆地址
     */
    var venueAddr: String? = ""

    /**
     * 开课时间
     */
    var openDate: String? = ""

    /**
     * 营业时间
     */
    var openingTime: String? = ""

    /**
     * 最晚入馆时间
     */
    var lastEnterTime: String? = ""

    /**
     * 开课时间
     */
    var classStart: String? = ""

    /**
     * 结课时间
     */
    var classEnd: String? = ""

    /**
     * 讲师头像
     */
    var teacherPortrait: String? = ""

    /**
     * 讲师姓名
     */
    var teacherName: String? = ""

    /**
     * 客服电话
     */
    var servicePhone: String? = ""

    /**
     * 场馆标签
     */
    var venueTags: Array<String>? = arrayOf()

    @Parcelize
    class CourseContent() : Parcelable {

        var type: Int? = 0
        var content: String? = ""

    }

}
