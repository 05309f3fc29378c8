/*
 * Loads course data from the Gist service in two separate calls: a CourseDetailModel for an Int
 * course id, and a list of CourseClassItemBean for a String course id. Both pass the inherited
 * request helper a success lambda and a failure lambda that end in runUI, so the callback receives
 * a BaseModel in either case.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.CourseDetailModel
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.melnera.chameleonmuseum.provider.net.NetUtil
import com.melnera.chameleonmuseum.ui.item.model.CourseClassItemBean

class MuseumCourseDetailPst(): BaseViewPresenter() {

    /**
     * The callback may be null; in that case the response, success or error, is dropped.
     */
    fun getCourseDetail(courseId: Int, callback: Callback<BaseModel<CourseDetailModel>>?) {
        val applyCall = Gist.provideService().getCourseClassDetail(courseId)
        request(applyCall, { model -> callback?.let { runUI(it, model) } },
            { e -> callback?.let { runUI(it, NetUtil.buildDefaultErrorModel(e)) } })
    }

    /**
     * Unlike getCourseDetail, the course id here is a String and is passed through unchanged;
     * errors arrive as NetUtil.buildDefaultErrorModel(e).
     */
    fun getCourseClasses(courseId: String, callback: Callback<BaseModel<List<CourseClassItemBean>>>) {
        val applyCall = Gist.provideService().getCourseClasses(courseId)
        request(applyCall, { model -> callback?.let { runUI(it, model) } },
            { e -> callback?.let { runUI(it, NetUtil.buildDefaultErrorModel(e)) } })
    }
}
