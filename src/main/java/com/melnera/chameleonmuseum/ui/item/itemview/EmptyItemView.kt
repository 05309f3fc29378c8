/*
 * Fills the remaining height of a RecyclerView with an empty-state row that shows tips text. On a
 * bind with no known height it registers a global layout listener. measureItemHeight derives the
 * height from the parent list, applies it to ftCtl at screen width, and stores it in the view tag
 * for later binds. The listener is removed once a height exists or when the view detaches.
 */
package com.melnera.chameleonmuseum.ui.item.itemview

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.ui.item.model.EmptyItemBean
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.ui.base.DensityUtils

class EmptyItemView(ctx: Context) : KKView(ctx) {
    var mBean: EmptyItemBean? = null
    override fun getBean(): KKBean? {
        return mBean
    }

    override fun dataBind(bean: KKBean?) {
        mBean = bean as EmptyItemBean?
        val fillHeight = getTag(R.id.bind_data_tag_key)
        if(fillHeight is Int && fillHeight > 0)
            mFillHeight = fillHeight
        // The listener is added at most once per instance, and only while no height is known.
        if(mListener == null && mFillHeight == 0) {
            mListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    measureItemHeight()
                }
            }
            viewTreeObserver.addOnGlobalLayoutListener(mListener)
        }
        findViewById<TextView>(R.id.tvTips)?.let {
            it.text = mBean?.tips ?: ""
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_empty_recycler
    }
    private var mListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var mFillHeight: Int = 0
    private fun measureItemHeight() {
        var fillHeight = mFillHeight
        if (fillHeight == 0) {
            // If the parent is not a RecyclerView, the height stays 0 and is measured again on the
            // next layout.
            if(parent != null && parent is RecyclerView){
                val recyclerView = parent as RecyclerView
                val parentViewHeight = recyclerView.measuredHeight
                // For a 1000px list whose first child is a 300px header other than this view, the
                // height is 700. If this view is first or the list is empty, it is the full 1000.
                fillHeight = if(recyclerView.childCount > 0 && recyclerView[0] != this) parentViewHeight - recyclerView[0].measuredHeight else parentViewHeight
            }
        } else if (mListener != null) {
            viewTreeObserver?.let {
                it.removeOnGlobalLayoutListener(mListener)
            }
        }
        mFillHeight = fillHeight
        val params: ViewGroup.LayoutParams = findViewById<LinearLayout>(R.id.ftCtl).layoutParams ?: ViewGroup.LayoutParams(DensityUtils.getScreenWidth(context), fillHeight)
        params.height = fillHeight
        params.width = DensityUtils.getScreenWidth(context)
        findViewById<LinearLayout>(R.id.ftCtl).layoutParams = params
        // Saving the height in the tag lets the next dataBind skip measuring.
        setTag(R.id.bind_data_tag_key, fillHeight)
    }

    /**
     * Unregisters the listener in case the view leaves the window before measuring finished.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mListener?.let {
            viewTreeObserver?.let { viewTreeObserver ->
                viewTreeObserver.removeOnGlobalLayoutListener(it)
            }
        }
    }

    /**
     * Returning true makes this row claim every touch event it receives.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }
}
