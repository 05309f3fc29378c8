/*
 * A frame that shows a swipeable set of full-screen images, with a page indicator below them.
 * After setImagesRes supplies drawable ids, setupViewPager builds an adapter shared by the pager
 * and the indicator. Each page change updates currentIndex, the indicator and an optional
 * selection listener. Every touch first passes through a GestureDetector, so that a leftward fling
 * on the last page triggers the drag listener.
 */
package com.melnera.chameleonmuseum.ui.login

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.melnera.chameleonmuseum.R
import com.zenmetor.ui.widgets.HackyViewPager

class SwitchImagesLayout(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs) {


    lateinit var viewPager: HackyViewPager
    lateinit var scrollIndicatorDown: Indicator
    var mSwitchAdapter: PagerAdapter? = null
    private var pageListener: ViewPager.OnPageChangeListener? = null

    /**
     * Starts empty, so the adapter reports no pages. Because the last index is then -1 and
     * currentIndex is 0, the fling check cannot match until images are set.
     */
    private var imagesRes = intArrayOf()

    /**
     * A null array is ignored and the current images are kept. A non-null array rebuilds the
     * adapter and the page listener.
     */
    fun setImagesRes(res: IntArray?) {
        res?.let {
            imagesRes = res
            setupViewPager()
        }
    }

    init {

        val view = LayoutInflater.from(context).inflate(R.layout.module_layout_login_images_switch,this)
        with(view) {
            viewPager =  findViewById<HackyViewPager>(com.melnera.chameleonmuseum.R.id.viewPager)
            scrollIndicatorDown =  findViewById<Indicator>(com.melnera.chameleonmuseum.R.id.scrollIndicatorDown)
        }
    }

    fun setupViewPager() {

        // A new adapter is made on every call and given to both the pager and the indicator, so
        // both follow the same page count.
        mSwitchAdapter = SwitchImagesAdapter()
        viewPager.adapter = mSwitchAdapter
        scrollIndicatorDown.setAdapter(mSwitchAdapter)
        // The listener of an earlier call is replaced, so each page change is reported once.
        pageListener?.let { viewPager.removeOnPageChangeListener(it) }
        pageListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // currentIndex changes only here, so the fling check always compares against the
                // most recently selected page.
                currentIndex = position
                scrollIndicatorDown.setSelectedIndex(position)
                imageSelectedListener?.onImageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
        viewPager.addOnPageChangeListener(pageListener!!)
    }

    inner class SwitchImagesAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return imagesRes.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val itemView = ImageView(context)
            itemView.setImageResource(imagesRes[position])
            itemView.layoutParams = params
            // FIT_XY stretches each image to fill the pager and ignores its aspect ratio.
            itemView.scaleType = ImageView.ScaleType.FIT_XY
            container.addView(itemView)
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }


    }

    interface OnImageSelectedListener {
        fun onImageSelected(position: Int)
    }

    interface onDragListener {
        fun onDragComplete()
    }

    private var imageSelectedListener: OnImageSelectedListener? = null
    private var dragListener: onDragListener? = null
    private var currentIndex: Int = 0

    private val gestureDetector = GestureDetector(context, GuideViewTouch())

    fun setDragListener(listener: onDragListener?) {
        dragListener = listener
    }

    fun setImageSelectedListener(listener: OnImageSelectedListener?) {
        imageSelectedListener = listener
    }

    inner class GuideViewTouch : GestureDetector.SimpleOnGestureListener() {

        //通过重写这个方法即可捕捉到滑动事件
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Fires only on the last page, and only for a mostly horizontal leftward fling. For
            // example, going from e1.x 800 to e2.x 560 moves 240 > 180, and with a vertical change
            // of 50 < 200 and a speed of 400 > 300 all the tests pass. With one image the last
            // index is 0, so the first page qualifies.
            if (currentIndex == imagesRes.size - 1 && e1.x - e2.x > 180 && Math.abs(e1.y - e2.y) < 200 && Math.abs(velocityX) > 300) {
                //当前显示为最后一页并且有监听时
                if (dragListener != null) {
                    dragListener?.onDragComplete()
                }
            }
            // Returning false leaves the fling unhandled, so dispatchTouchEvent does not turn it
            // into a cancel and the ViewPager still scrolls.
            return false
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        //将事件传递给手势识别器,手势识别器能识别则返回true,会传递给手势识别器中的OnGestureListener类处理
        if (gestureDetector.onTouchEvent(ev)) {
            //当手势识别器能识别这个触屏事件时，则把Action设置为CANCEL，这样这个事件就无法传递给子view
            ev.action = MotionEvent.ACTION_CANCEL
        }
        // Every event, whether cancelled or not, still reaches the children after the detector has
        // seen it.
        return super.dispatchTouchEvent(ev)
    }

}
