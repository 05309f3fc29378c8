/*
 * Shows the signed-in user's children as a list and keeps it current. Data comes from
 * FamilyPst.getUserInfo in loadChildList, which runs on each resume and from the refresh callback.
 * A good result fills the adapter with the child beans, or with one empty-tip row, and sends a
 * name, child count and portrait bundle to the parent fragment when that parent implements
 * CCReactCall. The parent's "refresh" call and an OK result from the edit screen both restart the
 * refresh, and a tap on a child opens that child for editing.
 */
package com.melnera.chameleonmuseum.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.android.lib2.helper.Bundler
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.UserProfile
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.FamilyPst
import com.melnera.chameleonmuseum.ui.family.EditChildActivity
import com.melnera.chameleonmuseum.ui.item.itemview.ChildItemView
import com.melnera.chameleonmuseum.ui.item.model.ChildItemBean
import com.melnera.chameleonmuseum.ui.item.model.EmptyItemBean
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.recyceler.KKRecyclerFragment
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.recyceler.list.RecyclerUtils

class ChildrenFragment : KKRecyclerFragment(), CCReactCall<Any> {
    /**
     * Created in initView and detached in onDestroy; the null-safe calls make any load before
     * initView a no-op.
     */
    private var familyPst: FamilyPst? = null
    private var adapter: KKRecyclerAdapter? = null
    /**
     * Stays null unless the parent fragment implements CCReactCall, and then no summary is sent.
     */
    private var reactCall: CCReactCall<Any>? = null
    /**
     * Only results carrying this code, from edits started here, trigger a reload.
     */
    private val editRequestCode = 10020

    override fun initView(view: View?) {
        familyPst = FamilyPst()
        adapter = KKRecyclerAdapter(this)
        RecyclerUtils.setupLinearList(recyclerView, context, 1)
        recyclerView.adapter = adapter
        adapter?.setOnItemClickListener(object : KKRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(adapter: KKRecyclerAdapter?, itemView: KKView?, pos: Int) {
                // The empty-list tip row is not a child and opens nothing.
                val itemBean = (itemView as? ChildItemView)?.bean as? ChildItemBean ?: return
                // Null fields become empty strings, and the EDIT action goes in as its string
                // form.
                val bundle = EditChildActivity.buildArguments(
                    itemBean.childPortrait ?: "",
                    EditChildActivity.Action.EDIT.toString(),
                    itemBean.childIdNum ?: "",
                    itemBean.childName ?: "",
                    itemBean.childId ?: ""
                )
                val intent = Intent(context, EditChildActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, editRequestCode)
            }
        })
        // Starts the pull-to-refresh state as soon as the list is set up.
        refreshLayout.beginRefreshing()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The generic type is erased at runtime, so only the interface is checked before the
        // unchecked cast.
        if (parentFragment is CCReactCall<*>) {
            @Suppress("UNCHECKED_CAST")
            reactCall = parentFragment as CCReactCall<Any>
        }
    }

    override fun onResume() {
        super.onResume()
        loadChildList()
    }

    private fun loadChildList() {
        familyPst?.getUserInfo(object : Callback<BaseModel<UserProfile>> {
            override fun onResult(t: BaseModel<UserProfile>) {
                // Called before the isOK check, so the refresh indicator stops on failed responses
                // too.
                endRefreshing()
                if (t.isOK) {
                    val childsBeans = ArrayList<KKBean>()
                    val childList = t.data?.childList
                    // A null list and an empty list both count as size 0. Three children give
                    // three rows; none gives a single tip row, and the reported childCount is 0.
                    // The !! holds because a size above 0 means the list is non-null.
                    if ((childList?.size ?: 0) > 0) {
                        childsBeans.addAll(childList!!)
                    } else {
                        val emptyItem = EmptyItemBean()
                        emptyItem.tips = getString(R.string.list_empty_child)
                        childsBeans.add(0, emptyItem)
                    }
                    adapter?.refreshItems(childsBeans)
                    adapter?.notifyDataSetChanged()
                    // The key is empty, and "userPortait" must stay spelled as MineFragment reads
                    // it.
                    reactCall?.let { call ->
                        val bundler = Bundler.create()
                        bundler.putString("name", t.data?.userName ?: "")
                        bundler.putInt("childCount", childList?.size ?: 0)
                        bundler.putString("userPortait", t.data?.userPortrait ?: "")
                        call.onCall("", bundler.build())
                    }
                }
            }
        })

    }

    /**
     * Returning false turns off load-more, because one call returns the whole list.
     */
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        return false
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        loadChildList()
    }


    /**
     * Only "refresh" has an effect. The return value is the root view, which is null once the view
     * is destroyed.
     */
    override fun onCall(key: String?, bundle: Bundle?): Any? {
        when (key) {
            "refresh" -> {
                refreshLayout?.beginRefreshing()
            }
        }
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled edits and other request codes leave the list unchanged.
        if (requestCode == editRequestCode && resultCode == Activity.RESULT_OK) {
            refreshLayout?.beginRefreshing()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        familyPst?.detach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
