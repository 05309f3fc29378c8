/*
 * Opens one restaurant article, reading "id" and "title" from the intent extras that the
 * restaurant list puts there. RestaurantPst fetches the detail, and its callback hands the result
 * to showDetail. showDetail turns each content block into a view, in order.
 */
package com.melnera.chameleonmuseum.ui.restaurant

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.RestaurantDetailModel
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.RestaurantPst
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.zenmetor.mgr.KKCompatActivity

class RestaurantDetailActivity : KKCompatActivity() {

    var pst: RestaurantPst ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restaurant_detail)
        // With no "title" extra, the bar falls back to a fixed article-detail caption.
        val title = intent?.extras ?.getString("title") ?: "文章详情"
        createNavigateBar(title,true)

        pst = RestaurantPst()
        pst?.getRestaurantDetail(intent?.extras ?.getString("id") ?: "", object : Callback<BaseModel<RestaurantDetailModel>> {
            override fun onResult(t: BaseModel<RestaurantDetailModel>) {
                showDetail(t)
            }
        })
    }


    fun showDetail(detail : BaseModel<RestaurantDetailModel> ?) {
        // Blocks are appended in list order to the same LinearLayout: type 1 becomes a styled
        // TextView and type 2 an image, and any other type adds nothing. A null detail, data or
        // infoContent leaves the layout empty.
        detail?.data?.infoContent?.forEach {
            if (it.type == 1) {
                val tv = TextView(this)
                tv.setTextAppearance(R.style.text_style_7_black)
                tv.text = it.content
                findViewById<LinearLayout>(R.id.llInfCtl).addView(tv)
            }

            if (it.type == 2) {
                val iv = ImageView(this)
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the image spans the width and
                // its height follows the loaded picture.
                iv.layoutParams = ViewGroup.LayoutParams(-1,-2)
                // Image blocks need non-null content, because the !! throws on null.
                GlideUtil.loadImageWithRealSize(this,it.content !!,iv)
                findViewById<LinearLayout>(R.id.llInfCtl).addView(iv)
            }
        }
    }

}
