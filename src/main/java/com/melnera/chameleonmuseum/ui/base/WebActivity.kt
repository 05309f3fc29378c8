/*
 * Hosts WebFragment and exchanges messages with it through CCReactManager. On creation it sends
 * the intent's URL as a loadUrl call, and the fragment later calls back with each page title. A
 * title from the intent wins; the page title is used only when none was passed.
 */
package com.melnera.chameleonmuseum.ui.base

import android.os.Bundle
import android.text.TextUtils
import com.melnera.chameleonmuseum.R
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.cc.CCBundle
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.mgr.cc.CCReactManager
import com.zenmetor.ui.base.NavigateBar

/**
 * webView页面
 */
class WebActivity : KKCompatActivity(), CCReactCall<Any> {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        //拿取承载webView的fragment
        val web = supportFragmentManager.findFragmentById(R.id.webFragment)
        //然后去加载
        var request = CCBundle.create("loadUrl").run {
            putString("urlKey",intent?.getStringExtra("urlKey"))
            build()
        }
        //设置加载
        CCReactManager.invokeSafely(this,request, web)
        pageTitle = intent?.getStringExtra("titleKey")
        // The back icon is always shown; the title stays empty until onCall supplies one if the
        // intent had none.
        mNavigateBar = this.createNavigateBar(pageTitle?:"",true)
    }

    lateinit var mNavigateBar: NavigateBar

    /**
     * The action name is ignored, so any call carrying a title renames the bar whenever the intent
     * gave no title.
     */
    override fun onCall(action: String?, data: Bundle?): Any? {
        val title = data?.getString("title")
        if(title != null && TextUtils.isEmpty(pageTitle)){
            //设置传过来的title
            mNavigateBar.setCenterTitle(title)
        }
        return null
    }

    var pageTitle: String? = null

}
