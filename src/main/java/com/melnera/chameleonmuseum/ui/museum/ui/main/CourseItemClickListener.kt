package com.melnera.chameleonmuseum.ui.museum.ui.main

import android.os.Bundle

import com.alibaba.fastjson.JSON
import com.melnera.chameleonmuseum.ui.item.itemview.CourseItemView
import com.melnera.chameleonmuseum.ui.item.model.CourseItemBean
import com.melnera.chameleonmuseum.ui.item.model.MainListItemBean
import com.melnera.chameleonmuseum.ui.museum.MuseumStudyDetailActivity
import com.zenmetor.mgr.UI
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import com.zenmetor.recyceler.list.KKView

/**
 * Stateless singleton shared by all course lists. It turns a tapped course row into a
 * MainListItemBean holding only classId and teacherName, sends it as JSON under the "bean" key,
 * and opens MuseumStudyDetailActivity, whose onCreate parses it back.
 */
object CourseItemClickListener : KKRecyclerAdapter.OnItemClickListener {
    override fun onItemClick(adapter: KKRecyclerAdapter?, itemView: KKView?, position: Int) {
        // Throws if the tapped view is not a CourseItemView or its bean is not a CourseItemBean.
        val itemBean = (itemView as CourseItemView).bean as CourseItemBean

        val bean = MainListItemBean()
        // A null classId throws here, and the detail screen never opens.
        bean.classId = itemBean.classId!!
        bean.teacherName = itemBean.teacherName
        val beanJson = JSON.toJSONString(bean)
        val bundle = Bundle()
        bundle.putString("bean", beanJson)

        UI.startActivity(MuseumStudyDetailActivity::class.java, bundle)
    }
}
