/*
 * Shows the scheduled orders for one date in a refreshable list. initView builds the adapter and
 * presenter and adds a hidden container holding ScheduleDateFilterFragment. It then sets
 * selectedDate to today in GMT+8, moves it to the earliest date that has schedules, and starts a
 * refresh. Every refresh loads selectedDate through loadOrderSchedule. The filter fragment answers
 * through onCall, and EventBus string events toggle the filter, flag a refresh for onResume, or
 * load a given date directly.
 */
package com.melnera.chameleonmuseum.ui.course

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.ScheduleOrderDate
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.OrderSchedulePst
import com.melnera.chameleonmuseum.ui.base.Common
import com.melnera.chameleonmuseum.ui.item.model.EmptyItemBean
import com.melnera.chameleonmuseum.ui.item.model.ScheduleOrderItemBean
import com.zenmetor.mgr.UI
import com.zenmetor.mgr.cc.CCBundle
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.mgr.cc.CCReactManager
import com.zenmetor.recyceler.KKRecyclerFragment
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import com.zenmetor.recyceler.list.RecyclerUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.TypeCastException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderScheduleFragment : KKRecyclerFragment(), CCReactCall<Any> {

    private var parentLayout: RelativeLayout? = null
    private var presenter: OrderSchedulePst? = null
    private var filterFragment: Fragment? = null
    private var filterContainer: FrameLayout? = null
    private lateinit var adapter: KKRecyclerAdapter

    /**
     * Set once any list response arrives; onResume uses it to trigger the first load after login.
     */
    private var dataLoaded = false
    /**
     * Set by the "refresh" event and consumed in onResume.
     */
    var needsRefresh: Boolean? = false

    var viewCache: HashMap<*,*>? = null


    var selectedDate: String = ""

    private val calendar = Calendar.getInstance()

    private var scheduleList = emptyList<ScheduleOrderItemBean>()


    override fun initView(view: View?) {

        adapter = KKRecyclerAdapter(this)
        RecyclerUtils.setupList(recyclerView, requireContext())
        recyclerView.adapter = adapter
        presenter = OrderSchedulePst()

        // Throws if refreshLayout or its parent is null; the parent must also be a RelativeLayout
        // or the cast below throws.
        val parent = refreshLayout?.parent ?: throw TypeCastException("null cannot be cast to non-null type android.widget.RelativeLayout")
        parentLayout = parent as RelativeLayout

        filterContainer = FrameLayout(context!!)
        filterContainer?.visibility = View.INVISIBLE
        // The container takes R.id.content so the transaction below can place the filter fragment
        // in it. The container is added to the parent before the commit runs.
        filterContainer?.setId(R.id.content)
        parentLayout!!.addView(filterContainer)

        filterFragment = ScheduleDateFilterFragment()
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.content, filterFragment!!, "filterFragment")
        transaction.commit()

        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // With the zone fixed to GMT+8, "today" is the date in that zone whatever the device zone
        // is; for example, 20:00 UTC already formats as the next day.
        sdf.timeZone = TimeZone.getTimeZone("GMT+8:00")
        selectedDate = sdf.format(Date(System.currentTimeMillis()))

        calendar?.let {

            presenter?.getScheduleDateList(object : Callback<BaseModel<List<ScheduleOrderDate>>>{
                override fun onResult(result: BaseModel<List<ScheduleOrderDate>>) {
                    // earliest class date, or today when there is none
                    var minDate: Date?=null

                    // When data is null, selectedDate stays today and no refresh is started.
                    if(result?.data!=null) {
                        for (model in result?.data?:emptyList<ScheduleOrderDate>()) {
                            val date  = sdf.parse(model.classDate?:"")
                            if(minDate==null) {
                                minDate = date

                            } else {
                                // Keeps the earliest parsed classDate; with three dated entries
                                // the first calendar day wins, whatever the list order.
                                if(date.before(minDate)) {
                                    minDate = date
                                }
                            }
                        }
                        // An empty list leaves minDate null, so it falls back to the current time.
                        minDate?: let {
                            minDate = Date(System.currentTimeMillis()?:0)
                        }

                        selectedDate = sdf.format(minDate)
                        // Starting the refresh leads to onBGARefreshLayoutBeginRefreshing, which
                        // loads the selectedDate just set.
                        refreshLayout?.beginRefreshing()
                    }
                }
            })


        }
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // Returning false turns off load-more, so each date's list comes from a single request.
        return false
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        super.onBGARefreshLayoutBeginRefreshing(refreshLayout)
        selectedDate?.let {
            loadOrderSchedule(selectedDate)
        }
    }

    fun loadOrderSchedule(date: String) {

        presenter?.getOrderScheduleList(
            date!!,
            object : Callback<BaseModel<List<ScheduleOrderItemBean>>> {
                override fun onResult(result: BaseModel<List<ScheduleOrderItemBean>>) {
                    dataLoaded = true
                    endRefreshing()

                    val items = ArrayList<KKBean>()
                    // Null or empty data gives a single EmptyItemBean carrying the empty-schedule
                    // tip; addAll below then adds nothing after it.
                    if ((result?.data?.size ?: 0) == 0) {
                        val empty = EmptyItemBean()
                        empty.tips = getString(R.string.list_empty_scheduler)
                        items.add(0, empty)
                    }

                    items.addAll(result?.data ?: emptyList())
                    adapter?.refreshItems(items)
                    adapter?.notifyDataSetChanged()

                    // The list is replaced even when the result is not OK; the server message is
                    // also shown as a toast.
                    if (!result.isOK) {
                        UI.toast(result.msg)
                    }
                }

            }
        )
    }


    /**
     * Called back by the filter fragment. "dateSelect" hides the filter, stores the date (empty if
     * none is given) and refreshes; "close" only hides the filter. The return value is null for
     * every action.
     */
    override fun onCall(action: String?, bundle: Bundle?): Any? {

        when (action) {
            "dateSelect" -> {
                hideFilter()
                val date = bundle?.getString("date") ?: ""

                selectedDate = date

                refreshLayout?.beginRefreshing()
            }
            "close" -> hideFilter()
        }
        return null
    }

    override fun onStart() {
        super.onStart()
        // The fragment receives events only between onStart and onStop; strings posted while it is
        // stopped are not seen.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes when a "refresh" event was flagged, or on the first resume after login when
        // nothing has loaded yet.
        if (needsRefresh == true || (!dataLoaded && Common.isLoggedIn())) {
            // 恢复状态
            needsRefresh = false
            refreshLayout?.beginRefreshing()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        when (event) {
            "showFilter" -> toggleFilter()
            "refresh" -> {
                needsRefresh = true
            }
            else -> {
                // Any other event string is treated as a date and loaded directly.
                // 刷新日程列表
                loadScheduleForDate(event)
            }
        }

    }

    /**
     * Loads without the refresh animation, and stores the date so a later pull-to-refresh reloads
     * the same day.
     */
    fun loadScheduleForDate(date: String) {
        loadOrderSchedule(date)

        // 保存当前日期
        selectedDate = date
    }

    private fun toggleFilter() {
        if (filterContainer?.isVisible == true) {
            hideFilter()
        } else {
            showFilter()
        }
    }

    private fun hideFilter() {
        filterContainer?.visibility = View.INVISIBLE
    }

    private fun showFilter() {
        filterContainer?.visibility = View.VISIBLE
        // Each time the filter is shown, it is sent a "refresh" call.
        CCReactManager.invokeSafely(context, CCBundle.create("refresh").build(), filterFragment)

    }

    companion object {}


    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached when the fragment is destroyed.
        presenter?.detach()
    }


    fun clearViewCache() {
        // When viewCache is null, nothing happens.
        if (viewCache != null) viewCache!!.clear()

    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
