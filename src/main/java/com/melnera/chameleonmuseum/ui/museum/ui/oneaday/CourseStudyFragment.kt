/*
 * Shows a paged list of course items fetched through CourseStudyListPst. Pull-to-refresh and
 * load-more both call getCoursesList and get the reply back in onResult, which either replaces or
 * extends the adapter's items; an empty first page gets a placeholder row. Tapping a row
 * serializes its bean to JSON and opens MuseumStudyDetailActivity. A main-thread EventBus
 * subscription lets a refresh event change cityId and restart the refresh, so later requests use
 * that city.
 */
package com.melnera.chameleonmuseum.ui.museum.ui.oneaday

import android.os.Bundle
import android.view.View
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.alibaba.fastjson.JSON
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.CourseStudyListPst
import com.melnera.chameleonmuseum.ui.item.model.EmptyItemBean
import com.melnera.chameleonmuseum.ui.item.model.MainListItemBean
import com.melnera.chameleonmuseum.ui.museum.MuseumStudyDetailActivity
import com.zenmetor.mgr.UI
import com.zenmetor.recyceler.KKRecyclerFragment
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.recyceler.list.RecyclerUtils
import com.zenmetor.ui.helper.CheckUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 每日一课列表页：刷新列表并关联详情页跳转。
 */
class CourseStudyFragment : KKRecyclerFragment() , Callback<Any?> {

    lateinit var adapter: KKRecyclerAdapter

    lateinit var baseProvider: CourseStudyListPst;

    /**
     * Empty until a refresh event supplies a non-empty city id; each request passes the current
     * value, so a change only affects the next fetch.
     */
    var cityId: String = "";

    override fun initView(view: View?) {
        adapter = KKRecyclerAdapter(this)
        RecyclerUtils.setupList(recyclerView, context)
        recyclerView.adapter = adapter

        baseProvider = CourseStudyListPst()

        // Starts the first load through the same callback as pull-to-refresh; it must come after
        // baseProvider is created, because that callback calls getCoursesList on it.
        refreshLayout.beginRefreshing()

        adapter.setOnItemClickListener(object :KKRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(
                recyclerAdapter: KKRecyclerAdapter,
                itemView: KKView,
                position: Int
            ) {
                val bundle: Bundle = Bundle()
                // Rows of another bean type, such as the EmptyItemBean placeholder, give null
                // here.
                val item: MainListItemBean? = itemView.bean as? MainListItemBean
                val itemJson: String = JSON.toJSONString(item)
                // The detail activity receives the item as a JSON string under the key bean.
                bundle.putString("bean", itemJson)
                UI.startActivity(MuseumStudyDetailActivity::class.java, bundle)
            }

        })

        // Paired with unregister in onDestroy, so refresh events reach the fragment between
        // initView and onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        // Same request as load-more but with true; both replies come back to onResult through this
        // Callback.
        baseProvider.getCoursesList(true, cityId, this)
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        baseProvider.getCoursesList(false, cityId, this)
        // Returning true tells the layout a load-more is under way; onResult ends it.
        return true
    }

    override fun onResult(o: Any?) {
        // Narrows the untyped callback value to the typed overload below.
        onResult(o as BaseModel<List<MainListItemBean>>)
    }

    fun onResult(t: BaseModel<List<MainListItemBean>>) {
        // Both indicators are stopped, whichever request this reply answers.
        refreshLayout.endRefreshing()
        refreshLayout.endLoadingMore()

        val items = mutableListOf<KKBean>()
        items.addAll(t.data ?: emptyList())

        // Example: a refresh reply with data null or empty gives items = [EmptyItemBean], while a
        // load-more reply with no data adds nothing.
        if (t.isOKRefresh() && (t.data?.size ?: 0) == 0) {
            val item: EmptyItemBean = EmptyItemBean()
            item.tips = getString(R.string.list_empty)
            items.add(0, item)
        }

        // isOKRefresh picks replace versus append, so a reply for which it is false, including an
        // empty one, only extends the current list.
        if (t.isOKRefresh()) {
            adapter.refreshItems(items)
        } else {
            adapter.appendItems(items)
        }

        adapter.notifyDataSetChanged()

        // listRefresh must be non-null or this throws. A failed refresh shows the server
        // message and skips the end-of-list check.
        if (t.listRefresh!! && !t.isOK) {
            UI.toast(t.msg)
            return
        }
        // Example: a load-more reply with isOK and zero items shows no_more_data; a refresh reply
        // never reaches this toast.
        if (!t.listRefresh!! && t.isOK && (t.data?.size ?: 0) <= 0) {
            UI.toast(getString(R.string.no_more_data))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(args: Bundle) {
        // A Bundle without an action becomes an empty string and matches no branch, so it is
        // ignored.
        val action = args.getString("ccBundle_action") ?: ""
        when (action) {
            "refresh" -> {
                val cityId: String? = args.getString("cityId")
                // An empty or missing city id keeps the previous one, and the refresh below reuses
                // it.
                if (CheckUtil.isNotEmpty(cityId)) {
                    this.cityId = cityId!!
                }

                // Reloads through onBGARefreshLayoutBeginRefreshing with the updated cityId.
                refreshLayout?.beginRefreshing()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        baseProvider.detach()

        EventBus.getDefault().unregister(this)
    }
}
