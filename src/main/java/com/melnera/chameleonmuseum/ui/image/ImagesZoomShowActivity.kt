/*
 * Full-screen image gallery that reads a list of ImageZoomModel and a start position from the
 * intent, shows each image in a ZoomImageViewFragment inside a ViewPager, and returns the final
 * position to the caller when it finishes. For more than one image the adapter pads the list with
 * a copy of the last image at the front and a copy of the first at the end. Swiping past either
 * edge lands on a copy, and the page listener then jumps to the matching real page without
 * animation, so scrolling wraps around. realPosition and toViewPagerPosition convert between list
 * and pager indexes, and the description text follows the selected page.
 */
package com.melnera.chameleonmuseum.ui.image

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.ImageZoomModel
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.ui.base.KnifePageChangeListener
import kotlinx.android.synthetic.main.activity_images_zoom_show.*

class ImagesZoomShowActivity : KKCompatActivity(), View.OnClickListener {
    private var adapter: PhotosZoomAdapter? = null
    private var imageList: ArrayList<ImageZoomModel>? = null
    // Index in the caller's list, not the pager; it comes from the "position" extra and defaults
    // to 0.
    private var currentPosition = 0
    /**
     * ViewPager 当前页（含首尾重用页），参考 [PhotosZoomAdapter]
     */
    private var pageIndex = 0

    override fun onClick(v: View?) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        setContentView(R.layout.activity_images_zoom_show)
        createNavigateBar("图片预览", true)

        currentPosition = intent?.getIntExtra("position", 0) ?: 0
        imageList = intent?.getParcelableArrayListExtra("list")
        // The listener is registered before the adapter exists, which is why it checks adapter for
        // null.
        setupPageListener()
        setupViewPager()
    }

    private fun setupViewPager() {
        adapter = PhotosZoomAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        imageList?.let {
            // setImages adds the edge copies, so the adapter count is the list size plus 2
            // whenever there are at least two images.
            adapter!!.setImages(it)
            adapter?.notifyDataSetChanged()

        }
        // Example: with images A, B, C the pager holds C, A, B, C, A, so real position 0 maps to
        // page 1.
        viewPager.currentItem = toViewPagerPosition(currentPosition)
        updateDescription(toViewPagerPosition(currentPosition))
    }

    override fun finish() {
        //将当前位置返回给上一个activity
        val intent = Intent()
        intent.putExtra("position", realPosition)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    private val realPosition: Int
        get() {
            // Subtracts the front padding page; with a single image there is no padding and the
            // pager index is already the real one.
            var position = viewPager.currentItem
            if (adapter!!.count > 1) {
                position -= 1
            }
            return position
        }

    private fun toViewPagerPosition(realPosition: Int): Int {
        var viewPagerPosition = realPosition
        if (adapter!!.count > 1) {
            viewPagerPosition += 1
        }
        return viewPagerPosition
    }


    private fun updateDescription(viewPagerPosition: Int) {
        var model: ImageZoomModel? = null
        // A page index at or past the end leaves the previous description in place.
        if (viewPagerPosition < adapter!!.count) {
            model = adapter!!.getImage(viewPagerPosition)
        }
        if (model != null) {
            tvDescription.text = model.imageDescription
        }
    }


    private fun setupPageListener() {
        viewPager.addOnPageChangeListener(object : KnifePageChangeListener() {
            override fun onPageSelected(position: Int) {
                pageIndex = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // The jump is made only once scrolling has settled. With C, A, B, C, A (count 5),
                // landing on page 0 jumps to page 3 and landing on page 4 jumps to page 1.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (adapter != null && adapter!!.count > 1) {
                        if (pageIndex == 0) {
                            pageIndex = adapter!!.count - 2
                            viewPager.setCurrentItem(pageIndex, false)
                        }
                        if (pageIndex == adapter!!.count - 1) {
                            pageIndex = 1
                            viewPager.setCurrentItem(pageIndex, false)
                        }
                    }
                    updateDescription(pageIndex)
                }
            }
        })
    }

    private inner class PhotosZoomAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(
        fm
    ) {
        /**
         * Elements are nullable; getItem falls back to an empty URL for indexes outside the list.
         */
        private val images: MutableList<ImageZoomModel?> = ArrayList()

        fun setImages(images: List<ImageZoomModel>?) {
            this.images.addAll(images!!)
            if (this.images.size > 1) {
                addRepeat()
            }
        }

        /**
         * 首尾都增加一张，重用
         */
        private fun addRepeat() {
            // Order matters: after the last image is inserted at index 0, the first original image
            // sits at index 1, and that is the one copied to the end.
            images.add(0, images[images.size - 1])
            images.add(images[1])
        }

        fun getImage(viewPagerPosition: Int): ImageZoomModel? {
            return if (viewPagerPosition < images.size) {
                images[viewPagerPosition]
            } else null
        }

        override fun getItem(position: Int): Fragment {
            val imgUrl =
                if (position < images.size) images[position]?.imageUrl else ""
            return ZoomImageViewFragment.newInstance(0, imgUrl)
        }

        override fun getCount(): Int {
            return images.size
        }

    }
}
