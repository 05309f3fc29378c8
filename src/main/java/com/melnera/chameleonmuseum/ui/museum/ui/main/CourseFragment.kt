/*
 * Lists the courses of one museum, with pull-to-refresh and load-more. Nothing loads until a
 * caller sends action "getDetail" through onCall with an "id", which is stored in currentId and
 * fetched as a refresh. Refresh and load-more then reuse currentId through loadCourses, which
 * replaces the list on refresh and appends on load-more. Taps go to CourseItemClickListener.
 */
package com.melnera.chameleonmuseum.ui.museum.ui.main

import android.os.Bundle
import android.view.View

import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.MuseumCoursePs
import com.melnera.chameleonmuseum.ui.item.model.CourseItemBean
import com.melnera.chameleonmuseum.ui.item.model.EmptyItemBean
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.recyceler.KKRecyclerFragment
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import com.zenmetor.recyceler.list.RecyclerUtils

class CourseFragment : KKRecyclerFragment(), CCReactCall<View?> {
    lateinit var coursePst: MuseumCoursePs
    lateinit var adapter: KKRecyclerAdapter
    /**
     * Starts at -1, so a pull-to-refresh before any "getDetail" requests courses for id -1.
     */
    var currentId: Int? = -1

    override fun initView(view: View) {
        adapter = KKRecyclerAdapter(this)
        RecyclerUtils.setupLinearList(recyclerView, context, 1)
        recyclerView.adapter = adapter
        coursePst = MuseumCoursePs()
        adapter.setOnItemClickListener(CourseItemClickListener)
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        loadCourses(currentId!!, false)
        return true
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        loadCourses(currentId!!, true)
        // The spinner is closed before the result arrives; onResult ends it again.
        refreshLayout?.endRefreshing()
    }

    override fun onCall(action: String?, bundle: Bundle?): View? {
        // A null action throws. Unknown actions are ignored but still return view.
        when (action!!) {
            "getDetail" -> {
                // A null bundle throws; a missing "id" gives 0 from getInt.
                currentId = bundle!!.getInt("id")
                loadCourses(bundle.getInt("id"), true)
            }
        }
        return view
    }

    /**
     * isRefresh is passed both to the presenter and to the callback, which decides whether to
     * replace or append.
     */
    fun loadCourses(id: Int, isRefresh: Boolean) {
        coursePst.getCourses(id, isRefresh, object : Callback<BaseModel<List<CourseItemBean>>> {
            override fun onResult(t: BaseModel<List<CourseItemBean>>) {
                val courseItems: MutableList<KKBean> = ArrayList()
                courseItems.addAll(t.data ?: emptyList())
                if (isRefresh) {
                    // On a refresh with null or empty data the list holds only the empty
                    // placeholder; an empty load-more appends nothing and adds no placeholder.
                    if ((t.data?.size ?: 0) == 0) {
                        val empty = EmptyItemBean()
                        empty.tips = getString(R.string.list_empty)
                        courseItems.add(0, empty)
                    }
                }
                if (isRefresh) {
                    adapter.refreshItems(courseItems)
                } else {
                    adapter.appendItems(courseItems)
                }
                // Both indicators are ended whichever one started the request.
                refreshLayout?.endRefreshing()
                refreshLayout?.endLoadingMore()
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        coursePst.detach()
    }
}
