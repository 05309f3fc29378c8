/*
 * Shows a dialog whose description contains two tappable protocol names, each opening WebActivity,
 * plus a close button that reports back to the host. onAttach picks the host callback, preferring
 * a parent fragment over the activity when either implements CCReactCall. onCreateView inflates
 * the layout, and onViewCreated wires the close button and builds the linked text. onStart sizes
 * the window to 7/9 of the screen width. onDestroyView empties the view cache, because the cached
 * views belong to the view tree that was just destroyed.
 */
package com.melnera.chameleonmuseum.ui.set

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.lib2.helper.Bundler
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.GistService
import com.melnera.chameleonmuseum.ui.base.ResUtil
import com.melnera.chameleonmuseum.ui.base.WebActivity
import com.zenmetor.mgr.UI
import com.zenmetor.mgr.cc.CCBundle
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.mgr.cc.CCReactManager
import com.zenmetor.ui.base.DensityUtils
import com.zenmetor.ui.widgets.dialog.BaseDialog
import java.lang.ref.WeakReference

/**
 * 提示隐私协议弹窗
 */
class AndroidPermissionDialogFragment : BaseDialog(), View.OnClickListener {

    /**
     * Cleared in onDestroyView so that a recreated view never gets views from the old tree.
     */
    private val viewCache by lazy { HashMap<Int, View?>() }

    /**
     * Held weakly so the dialog does not keep its host alive. It stays null when neither host
     * implements CCReactCall, and then the close click passes a null callback.
     */
    private var callbackRef: WeakReference<CCReactCall<Any>>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating with a null parent drops the root's layout params, so the width is set in
        // onStart instead.
        return inflater.inflate(R.layout.fragment_dialog_permission, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    fun setupViews(){
        // The !! throws if the layout has no btnClose. The call is safe from the cache's null path
        // only because onViewCreated runs after the fragment's view is set.
        this.getCachedView(R.id.btnClose)!!.setOnClickListener(this)
        setupProtocolText()
    }

    /**
     * 设置协议内容
     */
    fun setupProtocolText(){
        val userProtocol = this.getString(R.string.protocol_user)
        val privateProtocol = this.getString(R.string.protocol_private)
        // The tvDesc layout text serves as a format template with two %s slots: first the user
        // protocol name, then the privacy one. For example, "Read %s and %s" with "Terms" and
        // "Privacy" becomes "Read Terms and Privacy".
        val string = String.format((this.getCachedView(R.id.tvDesc) as TextView?)!!.text.toString(), userProtocol, privateProtocol)
        // Spans go on this copy, which later replaces the text. The LinkMovementMethod installed
        // after that is what delivers taps to the ClickableSpans.
        val wordToSpan = SpannableString(string)
        // The first occurrence is used. In the example it is 5, so the span covers 5 to 10. Both
        // names must appear, because an indexOf of -1 makes setSpan throw.
        var indexOf = wordToSpan.toString().indexOf(userProtocol)
        wordToSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundler = Bundler.create()
                bundler.putString("titleKey", userProtocol)
                bundler.putString("urlKey", Gist.baseUrl + GistService.termsOfServicePath)
                UI.startActivity(WebActivity::class.java, bundler.build())
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Replaces the ClickableSpan default look: links are drawn in the app blue without
                // an underline.
                ds.color = ResUtil.getColor(R.color.blue)
                ds.isUnderlineText = false
            }
        }, indexOf, indexOf + userProtocol.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The search starts again from the beginning. In the example, "Privacy" is found at 15,
        // giving a span from 15 to 22.
        indexOf = wordToSpan.toString().indexOf(privateProtocol)
        wordToSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundler = Bundler.create()
                bundler.putString("titleKey", privateProtocol)
                bundler.putString("urlKey", Gist.baseUrl + GistService.privacyPolicyPath)
                UI.startActivity(WebActivity::class.java, bundler.build())
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ResUtil.getColor(R.color.blue)
                ds.isUnderlineText = false
            }
        }, indexOf, indexOf + privateProtocol.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (this.getCachedView(R.id.tvDesc) as TextView).text = wordToSpan
        (this.getCachedView(R.id.tvDesc) as TextView).movementMethod = LinkMovementMethod()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked first, so it wins when both it and the activity implement
        // CCReactCall.
        if (this.parentFragment is CCReactCall<*>){
            callbackRef = WeakReference(this.parentFragment as CCReactCall<Any>)
        } else if (this.activity is CCReactCall<*>){
            callbackRef = WeakReference(this.activity as CCReactCall<Any>)
        }
    }

    override fun onStart() {
        // Runs before super.onStart. Any failure is swallowed, and the dialog then keeps its
        // default window size and background.
        try {
            val dialog: Dialog? = this.dialog
            // dialog is null when the fragment is not shown as a dialog, and then the window is
            // left alone.
            if (dialog != null) {
                val window = dialog.window!!
                window.setBackgroundDrawableResource(R.color.transparent)
                val lp = window.attributes
                // The multiply comes before the divide so 7/9 is not truncated to 0. For example,
                // a 1080 px screen gives 7560 / 9 = 840 px.
                lp.width = DensityUtils.getScreenWidth(this.context) * 7 / 9
                this.applyWindowParams(lp)
                window.attributes = lp
            }
        } catch (e: Exception) {
            // 窗口设置失败时忽略
        }
        super.onStart()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnClose -> {
                val callback = callbackRef?.get()
                // Sends a bundle created from "close" to the weakly held host. The reference
                // yields null if the host is gone or never implemented CCReactCall.
                CCReactManager.invokeSafely(this.context, CCBundle.create("close").build(), callback)
            }
        }
    }

    fun clearViewCache(){
        viewCache.clear()
    }

    /**
     * 带缓存的 findViewById，根视图不存在时返回 null
     */
    fun getCachedView(id: Int): View?{
        var view = viewCache[id]
        if (view == null){
            // Before onCreateView or after onDestroyView there is no root view. The method then
            // returns null and caches nothing.
            val root = this.view ?: return null
            view = root.findViewById<View>(id)
            viewCache[id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViewCache()
    }

}
