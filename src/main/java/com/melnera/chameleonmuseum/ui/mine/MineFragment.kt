/*
 * Renders the "mine" profile screen and sends its taps to the child editor, settings, the order
 * list, or a placeholder toast. Through onCall it takes the summary bundle that ChildrenFragment
 * sends to a CCReactCall parent. It shows the name and portrait from that bundle and caches the
 * non-empty values in PrefHelper.
 */
package com.melnera.chameleonmuseum.ui.mine

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.ui.base.ResUtil
import com.melnera.chameleonmuseum.ui.family.EditChildActivity
import com.melnera.chameleonmuseum.ui.order.OrderListActivity
import com.melnera.chameleonmuseum.ui.set.SettingActivity
import com.zenmetor.mgr.UI
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.ui.helper.CheckUtil
import com.zenmetor.ui.helper.PrefHelper
import com.zenmetor.ui.widgets.FakeBoldTextView

class MineFragment : Fragment(), View.OnClickListener, CCReactCall<Any> {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is CCReactCall<*>) {
            val reactCall = activity as CCReactCall<*>
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each listener is set only when its view exists in the layout, and all four go through
        // onClick.
        view.findViewById<FakeBoldTextView>(R.id.tvAddBaby)?.setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.llSquadOrder)?.setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.llCourseStudy)?.setOnClickListener(this)
        view.findViewById<ImageView>(R.id.tvPhoto)?.setOnClickListener(this)
        childFragmentManager.findFragmentById(R.id.fragmentChildren)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Starts with no extras, unlike the edit path in ChildrenFragment, which passes the
            // EDIT action and the child's fields.
            R.id.tvAddBaby -> {
                UI.startActivity(EditChildActivity::class.java)

            }
            R.id.tvPhoto -> {
                UI.startActivity(SettingActivity::class.java)
            }
            R.id.llCourseStudy -> {
                // Course study has no screen and only shows a toast.
                UI.toast(ResUtil.getString(R.string.waiting_for_development))
            }
            R.id.llSquadOrder -> {
                UI.startActivity(OrderListActivity::class.java)
            }
        }
    }


    override fun onCall(key: String?, bundle: Bundle?): Any? {
        // The key is ignored, so any call updates the header. A missing name clears the label to
        // an empty string.
        val name = bundle?.getString("name") ?: ""
        view?.findViewById<TextView>(R.id.tvName)?.text = name
        // The key spelling matches what ChildrenFragment writes.
        val userPortrait = bundle?.getString("userPortait") ?: ""
        // After onDestroyView the view is null and no photo is loaded.
        view?.findViewById<ImageView>(R.id.tvPhoto)?.let { GlideUtil.loadImg(requireContext(), userPortrait, it) }
        // Empty values are not stored, so a blank response keeps the previously cached photo and
        // name.
        if (CheckUtil.isNotEmpty(userPortrait)) PrefHelper.putString("user_photo", userPortrait)
        if (CheckUtil.isNotEmpty(name)) PrefHelper.putString("user_name", name)
        val childCount = bundle?.getInt("childCount") ?: 0
        // Returns null for every key.
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
