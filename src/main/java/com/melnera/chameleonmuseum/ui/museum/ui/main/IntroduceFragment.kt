/*
 * Shows a museum's introduction page: a 16:9 photo, a description, and info sections for opening
 * hours, contact, address, shop, restaurant and tickets. Once the activity is created, it sizes
 * the photo, loads the "pic" argument image and binds a null detail. The real MuseumDetailModel
 * arrives later through onCall with action "getDetail", which rebinds every section. Rows and
 * section titles are found by view tags ("llDotCtr", "llTitleDescCtl", "llWightTitleDescCtl",
 * "title", "desc"), so the layout must carry those tags. Sections with nothing to show are set
 * GONE, and a later bind with content makes them VISIBLE again.
 */
package com.melnera.chameleonmuseum.ui.museum.ui.main

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.children
import androidx.fragment.app.Fragment

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.MuseumDetailModel
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.ui.base.ResUtil
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.ui.base.DensityUtils
import com.zenmetor.ui.helper.CheckUtil

class IntroduceFragment : Fragment(), CCReactCall<View> {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_introduce, null)
    }

    /**
     * Runs after onCreateView, so requireView() in the setup calls has a view to return.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupPhotoView()
    }

    private fun setupPhotoView() {
        val pl = requireView().findViewById<ImageView>(R.id.ivMuseumPhoto)?.layoutParams
        // Photo keeps a 16:9 ratio of the screen width
        if (pl != null) {
            // Integer math drops the fraction: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px.
            pl.height = DensityUtils.getScreenWidth(context) * 9 / 16
            requireView().findViewById<ImageView>(R.id.ivMuseumPhoto).layoutParams = pl
        }
        // A missing "pic" argument becomes "", which skips the image load.
        val url = arguments?.getString("pic") ?: ""
        // context!! throws if the fragment is no longer attached.
        if (CheckUtil.isNotEmpty(url)) GlideUtil.loadImg(context!!, url, requireView().findViewById<ImageView>(R.id.ivMuseumPhoto))
        // Binding null first clears the description and hides the contact and ticket sections
        // until a detail arrives; bindDetail shows again each section the detail fills.
        bindDetail(null)
    }

    /**
     * Rebuilds every section from detail, and a null detail takes the empty branch of each one.
     * The cover picture replaces the photo only when coverPic is non-empty, so otherwise the "pic"
     * image stays.
     */
    private fun bindDetail(detail: MuseumDetailModel?) {
        val url = detail?.coverPic ?: ""
        if (CheckUtil.isNotEmpty(url)) GlideUtil.loadImg(context!!, url, requireView().findViewById<ImageView>(R.id.ivMuseumPhoto))
        val intro = detail?.intro ?: ""
        requireView().findViewById<TextView>(R.id.tvMuseumDesc)?.text = intro
        requireView().findViewById<TextView>(R.id.tvMuseumDesc).visibility = if (CheckUtil.isEmpty(intro)) View.GONE else View.VISIBLE
        setSectionTitle(requireView().findViewById<LinearLayout>(R.id.llOpenTime), "开馆时间")
        // The titles list always has four entries, so this section stays visible even for a null
        // detail, and null times show as empty text.
        fillInfoRows(requireView().findViewById<LinearLayout>(R.id.llOpenTime),
                listOf(detail?.timeInfo?.openDate, detail?.timeInfo?.closeDate, detail?.timeInfo?.openingTime, detail?.timeInfo?.lastEnterTime),
                listOf("开馆时间", "闭馆时间", "开馆时间", "最后进馆"))

        setSectionTitle(requireView().findViewById<LinearLayout>(R.id.llContactInfo), "联系信息")
        // findViewWithTag returns the first match, so only one row of the contact section is
        // filled.
        val root = requireView().findViewById<LinearLayout>(R.id.llContactInfo).findViewWithTag<View>("llTitleDescCtl")
        if (root != null && CheckUtil.isNotEmpty(detail?.tel)) {
            val desc = root.findViewWithTag<TextView>("desc")
            val title = root.findViewWithTag<TextView>("title")
            title?.text = "场馆电话"
            desc?.text = detail?.tel.toString()
            val drawable: Drawable = ResUtil.getDrawable(R.mipmap.icon_phone)
            val dp = DensityUtils.dp2px(context, 1f)
            // setCompoundDrawables draws with the drawable's current bounds, so they are set
            // first. With dp = 3 px, the icon is 60 x 60 px and the padding is 24 px.
            drawable.setBounds(0, 0, 20 * dp, 20 * dp)
            desc?.setCompoundDrawables(null, null, drawable, null)
            desc?.compoundDrawablePadding = 8 * dp
            requireView().findViewById<Space>(R.id.spaceContact)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llContactInfo)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<Space>(R.id.spaceContact)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llContactInfo)?.visibility = View.GONE
        }

        setSectionTitle(requireView().findViewById<LinearLayout>(R.id.llAddressInfo), "地址信息")
        // Three fixed titles keep the address section visible for any detail, including null.
        fillInfoRows(requireView().findViewById<LinearLayout>(R.id.llAddressInfo),
                listOf(detail?.addrInfo?.address, detail?.addrInfo?.traffic, detail?.addrInfo?.park),
                listOf("地址信息", "公交信息", "附近停车"))

        setSectionTitle(requireView().findViewById<LinearLayout>(R.id.llShoppingInfo), "商店信息")
        val ctl = TextView(ContextThemeWrapper(context, R.style.text_style_7_black))
        ctl.text = detail?.shop ?: ""
        // Clearing first stops repeated binds from stacking shop TextViews.
        requireView().findViewById<LinearLayout>(R.id.llShoppingInfoCtl).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.llShoppingInfoCtl).addView(ctl)
        if (CheckUtil.isEmpty(detail?.shop)) {
            ctl.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llShoppingInfo).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llShoppingInfo).visibility = View.VISIBLE
        }

        setSectionTitle(requireView().findViewById<LinearLayout>(R.id.llRestaurantInfo), "餐饮信息")
        val ctl2 = TextView(ContextThemeWrapper(context, R.style.text_style_7_black))
        ctl2.text = detail?.repast ?: ""
        requireView().findViewById<LinearLayout>(R.id.llRestaurantCtl).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.llRestaurantCtl).addView(ctl2)
        // Unlike the shop section, the restaurant section also hides its spacer.
        if (CheckUtil.isEmpty(detail?.repast)) {
            ctl2.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llRestaurantInfo).visibility = View.GONE
            requireView().findViewById<Space>(R.id.spaceRestaurant).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llRestaurantInfo).visibility = View.VISIBLE
            requireView().findViewById<Space>(R.id.spaceRestaurant).visibility = View.VISIBLE
        }

        setSectionTitle(requireView().findViewById<LinearLayout>(R.id.llTicketInfo), "门票信息")
        var priceList = ArrayList<String>()
        var titles = ArrayList<String>()
        // Categories and prices stay paired by index. A null ticket list leaves both lists empty,
        // which hides the ticket section.
        detail?.ticketInfoList?.forEach {
            titles.add(it.category ?: "")
            priceList.add(it.price ?: "")
        }
        fillInfoRows(requireView().findViewById<LinearLayout>(R.id.llTicketInfo), priceList, titles)

    }

    /**
     * Does nothing when the "llDotCtr" group or its "title" TextView is missing.
     */
    private fun setSectionTitle(ctl: View, title: String) {
        val ll = ctl.findViewWithTag<ViewGroup>("llDotCtr")
        val tv = ll?.findViewWithTag<TextView>("title")
        tv?.text = title
    }

    // Fills the tagged title/desc rows inside ctl in order; hides ctl when there are no titles
    @Synchronized
    private fun fillInfoRows(ctl: View, values: List<String?>?, titles: List<String?>?) {
        // Visibility depends only on the number of titles; a shorter values list leaves the extra
        // rows' desc text unchanged.
        ctl.visibility = if (titles?.size ?: 0 == 0) View.GONE else View.VISIBLE
        var index = 0
        // Only direct children of ctl are scanned, and ctl must be a ViewGroup or the cast throws.
        // Untagged children don't advance index. For example, three titles and four tagged rows
        // leave the fourth row's title text unchanged.
        for (it in (ctl as ViewGroup).children) {
            val tag = it.tag
            if (tag == "llTitleDescCtl" || tag == "llWightTitleDescCtl") {
                val desc = it.findViewWithTag<TextView>("desc")
                val title = it.findViewWithTag<TextView>("title")
                if (index < (titles?.size ?: 0) && title != null) title.text = titles?.get(index) ?: ""
                if (index < (values?.size ?: 0) && desc != null) desc.text = values?.get(index) ?: ""
                index++
            }
        }
    }

    /**
     * Only "getDetail" with a created view rebinds. The current view is returned either way, and
     * it is null before creation or after destruction.
     */
    override fun onCall(action: String, params: Bundle?): View? {
        if ("getDetail" == action && view != null) {
            // The detail is read as a Parcelable under "detail". A missing key or null params
            // binds null and empties the sections.
            val detail: MuseumDetailModel? = params?.getParcelable("detail")
            bindDetail(detail)
        }
        return view
    }
}
