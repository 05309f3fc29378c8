/*
 * A list header that, on its first bind, fills the shortcut entries inside llShortEnter with
 * titles and icons from two resource arrays and makes them clickable, then asks its presenter for
 * a banner on every bind. The banner result comes back through onResult, the Callback method,
 * which loads the banner URL into one center-cropped ImageView and sets it as the banner's only
 * page. A click on an entry passes that entry's index to setUiAction as a LIST operation. When the
 * view leaves the window, the presenter is detached.
 */
package com.melnera.chameleonmuseum.ui.item.itemview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.MainBannerModel
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.MainBannerPst
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.recyceler.uiinter.UiOperate
import com.zenmetor.ui.widgets.BGABanner

class MainListHeaderView(ctx: Context) : KKView(ctx), View.OnClickListener, Callback<BaseModel<MainBannerModel>> {
  /**
   * Guards the one-time entry setup in dataBind, so later binds keep the tags and listeners
   * already set.
   */
  var isInitial = false
  /**
   * This TypedArray is recycled at the end of the first bind, so nothing may read it after that.
   */
  val iconRes = resources.obtainTypedArray(R.array.main_enter_icoRes)
  val titleRes = resources.getStringArray(R.array.main_enter_titles)
  val mPresenter = MainBannerPst()

  override fun getLayoutId(): Int {
    return R.layout.piece_home_mainheader
  }

  override fun dataBind(bean: KKBean?) {
    if (!isInitial) {
      var llShortEnter = findViewById<LinearLayout>(R.id.llShortEnter)
      var childCount = llShortEnter.childCount
      for (i in 0 until childCount) {
        var child = llShortEnter.getChildAt(i)
        // Entry views are interleaved with separators; their tag is replaced by the entry index used in onClick
        if ("llEnter" == child.tag) {
          // With separators at the odd positions, children 0, 2 and 4 become entries 0, 1 and 2,
          // and the same index picks the title and the icon.
          child.tag = i / 2
          child.setOnClickListener(this)
          var tvTitle = child.findViewWithTag("title") as TextView
          var ivIcon = child.findViewWithTag<ImageView>("image")
          tvTitle.text = titleRes[i / 2]
          ivIcon.setImageDrawable(iconRes.getDrawable(i / 2))
        }
      }
      isInitial = true
      // This is safe only because isInitial keeps the loop from running again.
      iconRes.recycle()
    }
    if (rootView != null) {
      // Every bind requests the banner again, through the view's one presenter.
      mPresenter.getBanner(this)
    }
  }

  override fun getBean(): KKBean? {
    return null
  }

  override fun onClick(v: View?) {
    // The tag is the Int set in dataBind, and only entry views get this listener.
    setUiAction(KKView.ViewBindObjType.BEAN, v!!.tag as Int, UiOperate.Token.LIST)
  }

  override fun onResult(t: BaseModel<MainBannerModel>) {
    var view = ImageView(context)
    view.scaleType = ImageView.ScaleType.CENTER_CROP
    var layoutParams = ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT
      , ViewGroup.LayoutParams.MATCH_PARENT
    )
    view.layoutParams = layoutParams
    // If there is no data or no banner, an empty URL is passed to the loader.
    var bannerUrl = t.data?.banner ?: ""

    GlideUtil.loadDrawable(context, bannerUrl, view)
    // Each result replaces all banner pages with this single view.
    findViewById<BGABanner>(R.id.banner).setViewPagerViews(listOf(view))
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Detaching here stops the presenter from being used after the view is gone.
    mPresenter.detach()
  }
}
