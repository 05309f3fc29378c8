/*
 * Holds course class details as returned by getCourseClassDetail and makes them Parcelable. All
 * fields are mutable body properties behind a no-arg constructor, which lets fastjson fill them by
 * name. Because @Parcelize ignores body properties, custom Parceler companions instead write the
 * whole object as one JSON string and parse it back. This includes the nested CourseContent list
 * and the venueTags array.
 */
package com.melnera.chameleonmuseum.provider.model

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.JSON
import kotlinx.parcelize.Parceler
import kotlinx.android.parcel.Parcelize

@Parcelize
class CourseDetailModel() : Parcelable {

    /**
     * courseId is separate from classId: getCourseClasses takes a course id, while
     * getCourseClassDetail takes a class id.
     */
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

    /**
     * Each item pairs a numeric type with its text. Its own Parceler lets it be parcelled alone,
     * while inside the parent it travels as part of the parent's JSON.
     */
    @Parcelize
    class CourseContent() : Parcelable {

        var type: Int? = 0
        var content: String? = ""

        // @Parcelize writes only primary-constructor properties, so the block travels as its JSON.
        companion object : Parceler<CourseContent> {
            override fun CourseContent.write(parcel: Parcel, flags: Int) = parcel.writeString(JSON.toJSONString(this))
            override fun create(parcel: Parcel): CourseContent = JSON.parseObject(parcel.readString(), CourseContent::class.java)
        }
    }

    // @Parcelize writes only primary-constructor properties, so the detail travels as its JSON.
    companion object : Parceler<CourseDetailModel> {
        override fun CourseDetailModel.write(parcel: Parcel, flags: Int) = parcel.writeString(JSON.toJSONString(this))
        /**
         * The round trip keeps only properties that fastjson both writes and reads, so a new field
         * needs to be a public var to survive parcelling.
         */
        override fun create(parcel: Parcel): CourseDetailModel = JSON.parseObject(parcel.readString(), CourseDetailModel::class.java)
    }

}
