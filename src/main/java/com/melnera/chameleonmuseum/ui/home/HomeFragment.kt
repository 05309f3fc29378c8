/*
 * Shows the home list: a fixed header row followed by course items fetched through
 * HomepageCoursePst, with pull-to-refresh and load-more. initView builds the adapter and starts a
 * refresh. The refresh layout's begin-refreshing and begin-loading-more callbacks ask the provider
 * for a first or next page, and the provider answers through onResult, which replaces or extends
 * the adapter's items. Tapping a course row opens a detail screen, header actions arrive through
 * operate and open list screens, and the provider is detached in onDestroy.
 */
package com.melnera.chameleonmuseum.ui.home

import android.os.Bundle
import android.view.View
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.alibaba.fastjson.JSON
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.HomepageCoursePst
import com.melnera.chameleonmuseum.ui.base.ResUtil
import com.melnera.chameleonmuseum.ui.item.model.EmptyItemBean
import com.melnera.chameleonmuseum.ui.item.model.MainListHeader
import com.melnera.chameleonmuseum.ui.item.model.MainListItemBean
import com.melnera.chameleonmuseum.ui.museum.MuseumListActivity
import com.melnera.chameleonmuseum.ui.museum.MuseumStudyDetailActivity
import com.melnera.chameleonmuseum.ui.museum.ui.oneaday.CourseStudyListActivity
import com.zenmetor.mgr.UI
import com.zenmetor.recyceler.KKRecyclerFragment
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.recyceler.list.RecyclerUtils
import com.zenmetor.recyceler.uiinter.UiOperate

class HomeFragment : KKRecyclerFragment(), UiOperate,
    Callback<BaseModel<List<MainListItemBean>>> {
  private lateinit var adapter: KKRecyclerAdapter
  private lateinit var baseProvider: HomepageCoursePst

  override fun initView(view: View) {
    adapter = KKRecyclerAdapter(this)
    RecyclerUtils.setupList(recyclerView, activity)
    recyclerView.setAdapter(adapter)
    // The header is added before any data so it shows while the first refresh runs; onResult later
    // replaces it with a fresh header.
    adapter.appendItems(listOf(MainListHeader()))
    adapter.notifyDataSetChanged()
    // The provider must exist before beginRefreshing, because starting the refresh leads to
    // onBGARefreshLayoutBeginRefreshing, which uses baseProvider.
    baseProvider = HomepageCoursePst()
    refreshLayout.beginRefreshing()
    adapter.setOnItemClickListener(object : KKRecyclerAdapter.OnItemClickListener {
      override fun onItemClick(recyclerAdapter: KKRecyclerAdapter?, itemView: KKView, position: Int) {
        val model = itemView.getBean()
        if (model !is MainListItemBean) {
          return
        }
        val args = Bundle()
        // The detail screen receives the whole bean as a JSON string under the "bean" key.
        args.putString("bean", JSON.toJSONString(model))
        UI.startActivity(MuseumStudyDetailActivity::class.java, args)
      }
    })
  }

  override fun operate(token: UiOperate.Token?, operate: UiOperate.Operate?) {
    val currentToken = token as UiOperate.Token
    val currentOperate = operate as UiOperate.Operate
    // Only LIST tokens are handled; other tokens are ignored.
    when (currentToken) {
      UiOperate.Token.LIST -> openListItem(currentOperate)
      else -> {}
    }
  }

  fun openListItem(operate: UiOperate.Operate) {
    val target = operate.getTarget() as Int
    // Targets 0 and 1 open list screens, 2 and 3 only show a toast, and any other value does
    // nothing.
    when (target) {
      //博物馆
      0 -> {
        UI.startActivity(MuseumListActivity::class.java)
      }
      //课程
      1 -> {
        UI.startActivity(CourseStudyListActivity::class.java)
      }
      2,
      3 -> {
        UI.toast(ResUtil.getString(R.string.waiting_for_development))
      }
    }
  }

  /**
   * 下拉刷新
   */
  override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
    baseProvider.getHomeCourses(true, this)
  }

  /**
   * 上拉加载
   */
  override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
    baseProvider.getHomeCourses(false, this)
    // Returning true tells the layout that loading has started; onResult ends it.
    return true
  }

  /**
   * 数据返回结果
   */
  override fun onResult(t: BaseModel<List<MainListItemBean>>) {
    // Both indicators are closed because the same callback serves refresh and load-more.
    this.refreshLayout.endRefreshing()
    this.refreshLayout.endLoadingMore()
    val tmpList: MutableList<KKBean> = ArrayList()
    tmpList.addAll(t.data ?: listOf())
    //list头部 固定view
    if (t.isOKRefresh()) {
      tmpList.add(0, MainListHeader())
      if ((t.data?.size ?: 0) == 0) {
        val empty = EmptyItemBean()
        empty.tips = getString(R.string.list_empty)
        tmpList.add(1, empty)
      }
      adapter.refreshItems(tmpList)
    } else {
      adapter.appendItems(tmpList)
    }
    adapter.notifyDataSetChanged()

    // A failed refresh shows the server message, and a successful load-more that returned no items
    // tells the user there is no more data.
    if (t.listRefresh!! && !t.isOK) {
      UI.toast(t.msg)
    }
    if (!t.listRefresh!! && t.isOK) {
      if ((t.data?.size ?: 0) <= 0) {
        UI.toast(getString(R.string.no_more_data))
      }
    }

  }

  override fun onDestroy() {
    super.onDestroy()
    baseProvider.detach()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

}
