/*
 * Shows an about screen with two menu rows, privacy terms and contact us, and each row opens a web
 * page. initView finds both rows through getCachedView, styles each row's tagged title and arrow
 * children with setupMenuItem, and registers the activity as the rows' click listener. onClick
 * turns the clicked row's id into a URL made of Gist.baseUrl plus a GistService path. It then
 * starts WebActivity with that URL under the key "urlKey". initView depends on the content view
 * already being set, because getCachedView uses findViewById.
 */
package com.melnera.chameleonmuseum.ui.set

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.lib2.helper.Bundler
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.GistService
import com.melnera.chameleonmuseum.ui.base.WebActivity
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.UI

class AboutUsActivity : KKCompatActivity(), View.OnClickListener {

    /**
     * Maps a view id to the view found for it. The map is created lazily on the first
     * getCachedView call.
     */
    private val viewCache by lazy { HashMap<Int, View?>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        createNavigateBar("关于我们", true)
        // Has to come after setContentView. Without the layout, findViewById returns null and the
        // cast to LinearLayout throws.
        initView()
    }

    /**
     * 初始化视图
     */
    fun initView() {
        // 隐私条款
        run {
            // findViewWithTag searches the row for the child tagged "title" (and "arrow" below).
            // The layout must supply both tags, because a null result passed into setupMenuItem's
            // non-null parameters throws.
            val title = (this.getCachedView(R.id.llPrivate) as LinearLayout).findViewWithTag<TextView>("title")
            val arrow = (this.getCachedView(R.id.llPrivate) as LinearLayout).findViewWithTag<View>("arrow")
            setupMenuItem(title, "隐私条款", arrow)
            (this.getCachedView(R.id.llPrivate) as LinearLayout).setOnClickListener(this)
        }

        // 联系我们
        run {
            val title = (this.getCachedView(R.id.llContactUs) as LinearLayout).findViewWithTag<TextView>("title")
            val arrow = (this.getCachedView(R.id.llContactUs) as LinearLayout).findViewWithTag<View>("arrow")
            setupMenuItem(title, "联系我们", arrow)
            (this.getCachedView(R.id.llContactUs) as LinearLayout).setOnClickListener(this)
        }
    }

    /**
     * 设置菜单项
     */
    fun setupMenuItem(
        title: TextView,
        content: String,
        arrow: View
    ) {
        title.setTextAppearance(R.style.text_style_8_black)
        val paint = title.paint
        // Fake bold thickens the stroke when drawing, whatever typeface the text appearance
        // applied.
        paint.isFakeBoldText = true
        title.text = content
        arrow.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        // A null view or an unmatched id falls through both branches, so nothing happens.
        when (v?.id) {
            R.id.llPrivate -> {  // 隐私政策
                val bundler = Bundler.create()
                bundler.putString("urlKey", Gist.baseUrl + GistService.privacyPolicyPath)
                UI.startActivity(WebActivity::class.java, bundler.build())
            }
            R.id.llContactUs -> {  // 联系我们
                val bundler = Bundler.create()
                bundler.putString("urlKey", Gist.baseUrl + GistService.aboutUsPath)
                UI.startActivity(WebActivity::class.java, bundler.build())
            }
        }
    }

    /**
     * 带缓存的 findViewById
     */
    fun getCachedView(id: Int): View? {
        // A stored null looks the same as a missing entry, so an id that is absent from the layout
        // is searched again on every call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache[id] = view
        }
        return view
    }

}
