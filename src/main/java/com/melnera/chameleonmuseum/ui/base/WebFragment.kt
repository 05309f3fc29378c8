/*
 * Shows a WebView with JavaScript enabled and talks to its host through CCReactManager. It loads a
 * URL either from its arguments when the view is created or from an onCall message carrying
 * urlKey. After each finished page it sends a setTitle message with the page title, provided the
 * host activity implements CCReactCall.
 */
package com.melnera.chameleonmuseum.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.melnera.chameleonmuseum.R
import com.zenmetor.mgr.cc.CCBundle
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.mgr.cc.CCReactManager
import com.zenmetor.ui.helper.CheckUtil

/**
 * 这个就是作为Web的具体fragment
 */
class WebFragment : Fragment(), CCReactCall<String> {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without a parent, so layout params on the root of fragment_webview are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_webview, null)
    }

    /**
     * 替换fragment的onViewCreated()
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadWebPage()
    }

    // 页面加载完毕后用于回传标题
    private var reactCaller: CCReactCall<*>? = null

    override fun onAttach(context: Context) {
        // The caller is captured at attach time, so a host that does not implement CCReactCall
        // never receives titles.
        super.onAttach(context)
        val activity = activity
        if (activity is CCReactCall<*>) {
            reactCaller = activity
        }
    }

    // 拿到网址去直接加载这个网址
    fun loadWebPage() {
        val webView = requireView().findViewById<WebView>(R.id.webView)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        val web = requireView().findViewById<WebView>(R.id.webView)
        // Returning false keeps link navigation inside this WebView rather than handing it to
        // another app.
        web?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return false
            }

            // Fires after each page finishes, so the host can receive a new title per navigation.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (reactCaller != null) {
                    CCReactManager.invokeSafely(
                        context,
                        CCBundle.create("setTitle").run {
                            putString("title", getPageTitle(view))
                            build()
                        },
                        reactCaller
                    )
                }
            }
        }
        // With no urlKey argument nothing loads until onCall supplies one.
        val urlArg=arguments?.getString("urlKey")
        if(urlArg != null){
            web?.loadUrl(urlArg)
        }
    }

    fun getPageTitle(web: WebView): String? {
        val title = web.title
        // Maps the blank-page title to "", which passes WebActivity's non-null check and sets an
        // empty centre title. A null title stays null and is ignored there.
        return if ("about:blank" == title) "" else title
    }


    override fun onCall(action: String?, data: Bundle?): String? {
        // Any non-empty action triggers a load. A missing urlKey passes an empty string to
        // loadUrl, and nothing happens if the view is gone.
        if (CheckUtil.isNotEmpty(action)) {
            val urlKey = data?.getString("urlKey") ?: ""
            view?.findViewById<WebView>(R.id.webView)?.loadUrl(urlKey)
        }
        return null
    }


}
