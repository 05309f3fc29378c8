/*
 * Declares the backend endpoints as a Retrofit interface; Gist.provideService turns it into a
 * working client. Each call returns an RxJava Observable of a BaseModel envelope, so callers
 * subscribe to it and then check the envelope code before reading data. With the Retrofit RxJava
 * adapter, nothing is sent until something subscribes. POST endpoints take a caller-built
 * RequestBody, and the multipart uploads take RequestBody parts plus a MultipartBody.Part. Paths
 * are written both with and without a leading slash, and the two forms resolve differently against
 * the base URL.
 */
package com.melnera.chameleonmuseum.provider

import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.CourseDetailModel
import com.melnera.chameleonmuseum.provider.model.GenerateOrderModel
import com.melnera.chameleonmuseum.provider.model.MainBannerModel
import com.melnera.chameleonmuseum.provider.model.MuseumDetailModel
import com.melnera.chameleonmuseum.provider.model.PayOrderModel
import com.melnera.chameleonmuseum.provider.model.RestaurantDetailModel
import com.melnera.chameleonmuseum.provider.model.ScheduleOrderDate
import com.melnera.chameleonmuseum.provider.model.UserProfile
import com.melnera.chameleonmuseum.ui.item.model.ClassApplyDetailModel
import com.melnera.chameleonmuseum.ui.item.model.CourseClassItemBean
import com.melnera.chameleonmuseum.ui.item.model.CourseItemBean
import com.melnera.chameleonmuseum.ui.item.model.MainListItemBean
import com.melnera.chameleonmuseum.ui.item.model.MuseumAliasItemBean
import com.melnera.chameleonmuseum.ui.item.model.MuseumItemBean
import com.melnera.chameleonmuseum.ui.item.model.OrderListItemBean
import com.melnera.chameleonmuseum.ui.item.model.RestaurantItemBean
import com.melnera.chameleonmuseum.ui.item.model.ScheduleOrderItemBean

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface GistService {


    /**
     * The login, code-login and registration calls take a caller-built RequestBody, so the body
     * fields and content type are fixed by the caller, not here.
     */
    @POST("user/login")
    fun login(@Body body: RequestBody): Observable<BaseModel<String>>

    @POST("user/login-code")
    fun loginWithCode(@Body body: RequestBody): Observable<BaseModel<String>>

    @POST("user/registration")
    fun register(@Body body: RequestBody): Observable<BaseModel<String>>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path segment
     * in the base URL is dropped. Paths without the slash are appended to the base URL instead.
     */
    @GET("/sys/sms/verify-code/user/login")
    fun sendLoginCode(@Query("mobile") mobile: String): Observable<BaseModel<String>>

    /**
     * This has the same shape as sendLoginCode but no leading slash, so it is appended to the base
     * URL's path.
     */
    @GET("sys/sms/verify-code/user/registration")
    fun sendRegisterCode(@Query("mobile") mobile: String): Observable<BaseModel<String>>

    @GET("user/homepage/banner")
    fun getBanners(): Observable<BaseModel<MainBannerModel>>

    /**
     * Here and in getOpenCities, data is declared String?, so a null payload parses without error
     * and callers receive raw text to interpret.
     */
    @GET("sys/region/info")
    fun getRegionInfo(): Observable<BaseModel<String?>>

    @GET("user/course/open-city")
    fun getOpenCities(): Observable<BaseModel<String?>>

    /**
     * pageNum is an Int here, while getOrderList and getRestaurantList pass it as a String; both
     * end up as the same decimal text in the query.
     */
    @GET("user/homepage/course")
    fun getHomeCourses(@Query("pageNum") pageNum: Int): Observable<BaseModel<List<MainListItemBean>>>


    /**
     * This yields a PayOrderModel, whereas getPayResult returns only a String payload.
     */
    @POST("user/course/pay/submission")
    fun submitPayment(@Body body: RequestBody): Observable<BaseModel<PayOrderModel>>

    @GET("user/course/order/list")
    fun getOrderList(
        @Query("pageNum") pageNum: String,
        @Query("status") status: Int,
    ): Observable<BaseModel<List<OrderListItemBean>>>

    @POST("user/course/pay/result")
    fun getPayResult(@Body body: RequestBody): Observable<BaseModel<String>>

    /**
     * These are plain values kept beside the endpoints: a content type for JSON bodies and
     * user/publicity paths without a leading slash, which resolve relative to the base URL.
     */
    companion object {

        // This is the media type text to use when building JSON RequestBody objects for the POST
        // endpoints.
        val jsonContentType: String get() = "application/json;charset=UTF-8"

        val privacyPolicyPath: String get() = "user/publicity/privacy-policy"

        val aboutUsPath: String get() = "user/publicity/about-us"

        val changeBackPath: String get() = "user/publicity/change-back"

        val termsOfServicePath: String get() = "user/publicity/terms-of-service"

    }

    //获取课程详情页信息
    @GET("user/course/class/detail")
    fun getCourseClassDetail(@Query("classId") classId:Int): Observable<BaseModel<CourseDetailModel>>

    //获取场馆详情信息
    @GET("user/venue/detail")
    fun getMuseumDetail(@Query("venueId") venueId: Int): Observable<BaseModel<MuseumDetailModel>>

    //获取场馆相册
    @GET("user/venue/album")
    fun getMuseumAlbum(@Query("venueId") venueId: Int): Observable<BaseModel<List<MuseumAliasItemBean>>>


    //分页获取场馆列表
    @GET("user/venue/list")
    fun getMuseumList(
        @Query("cityId") cityId: String,
        @Query("sort") sort: String,
        @Query("tag") tag: String,
        @Query("pageNum") pageNum: Int
    ): Observable<BaseModel<List<MuseumItemBean>>>

    /**
     * 获取课程列表
     */
    @GET("user/course/class/list")
    fun getCourseClassList(
        @Query("pageNum") pageNum: Int,
        @Query("cityId") cityId: String,
    ): Observable<BaseModel<List<MainListItemBean>>>

    /**
     * 分页获取场馆课程列表
     */
    @GET("user/venue/class/list")
    fun getMuseumCourses(
        @Query("venueId") venueId: Int,
        @Query("pageNum") pageNum: Int,
    ): Observable<BaseModel<List<CourseItemBean>>>

    /**
     * 获取课程班级列表
     */
    @GET("/user/course/classes-info")
    fun getCourseClasses(
        @Query("courseId") courseId: String,
    ): Observable<BaseModel<List<CourseClassItemBean>>>

    /**
     * 更新孩子信息
     */
    @POST("/user/child/update")
    fun updateChild(@Body body: RequestBody): Observable<BaseModel<String>>


    /**
     * 用户活动报名详情
     */
    @GET("user/course/class/apply")
    fun getClassApplyDetail(
        @Query("classId") classId: String,
    ): Observable<BaseModel<ClassApplyDetailModel>>

    /**
     * 提交活动报名
     */
    @POST("user/course/class/apply/submit")
    fun submitClassApply(@Body body: RequestBody): Observable<BaseModel<GenerateOrderModel>>

    /**
     * 孩子添加
     */
    @POST("user/child/add")
    fun addChild(@Body body: RequestBody): Observable<BaseModel<String>>


    /**
     * 获取指定日期的排课详情
     */
    @GET("/user/course/class/schedule/detail")
    fun getScheduleDetail(
        @Query("date") date: String,
    ): Observable<BaseModel<List<ScheduleOrderItemBean>>>

    /**
     * 获取我的排课
     */
    @GET("/user/course/class/schedule")
    fun getClassSchedule(): Observable<BaseModel<List<ScheduleOrderDate>>>

    /**
     * 根据孩子ID上传头像
     */
    @Multipart
    @POST("/user/fileupload/portrait/child")
    fun uploadChildPortrait(
        @Part("childId")body: RequestBody,
        @Part img: MultipartBody.Part
        ): Observable<BaseModel<String>>

    /**
     * 用户上传头像
     */
    @Multipart
    @POST("/user/fileupload/portrait/user")
    fun uploadUserPortrait(@Part img: MultipartBody.Part): Observable<BaseModel<String>>


    /**
     * 获取个人详情
     */
    @GET("/user/profile")
    fun getUserProfile(): Observable<BaseModel<UserProfile>>

    /**
     * 修改个人呢称
     */
    @POST("/user/modify/nickname")
    fun modifyNickname(@Body body: RequestBody): Observable<BaseModel<String>>

    /**
     * 分页获取资讯
     */
    @GET("/user/infomation/list")
    fun getRestaurantList(@Query("pageNum") pageNum: String): Observable<BaseModel<List<RestaurantItemBean>>>

    /**
     * 获取资讯详情
     */
    @GET("/user/infomation/detail")
    fun getRestaurantDetail(@Query("id") id: String): Observable<BaseModel<RestaurantDetailModel>>

}
