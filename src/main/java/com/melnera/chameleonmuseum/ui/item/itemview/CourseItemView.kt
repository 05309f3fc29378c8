/*
 * Binds a course row: the teacher portrait, the teacher name and course title joined by a dash,
 * the intro with spaces stripped, and a duration line.
 */
package com.melnera.chameleonmuseum.ui.item.itemview

import android.content.Context
import android.widget.TextView

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.ui.item.model.CourseItemBean
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.ui.widgets.FakeBoldTextView

class CourseItemView(ctx: Context) : KKView(ctx) {

    var mBean: CourseItemBean? = null
    override fun getBean(): KKBean? {
        return mBean
    }

    override fun dataBind(bean: KKBean?) {
        mBean = bean as CourseItemBean


        // The !! throws when the bean has no teacher portrait, so every bound course needs one.
        GlideUtil.loadImg(context, mBean?.teacherPortrait!!, findViewById(R.id.ivPhoto))

        findViewById<FakeBoldTextView>(R.id.tvTeacherInfo)?.let {
            it.text = "${mBean?.teacherName}-${mBean?.courseTitle}"
        }
        val tvInfo = findViewById<TextView>(R.id.tvCourseInfo)
        // Only plain space characters are removed. A null intro leaves the text null.
        tvInfo?.text = mBean?.courseIntro?.replace(" ", "")
        findViewById<TextView>(R.id.tvDuration)?.text = "时长：${mBean?.courseDuration}"
    }


    override fun getLayoutId(): Int {
        return R.layout.item_view_museum_teacher
    }


}
