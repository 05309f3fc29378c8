/*
 * Displays one zoomable image whose URL arrives in the fragment arguments. newInstance writes
 * "url" and "source" into the arguments, and the view setup in onActivityCreated reads the URL and
 * loads it into photoView through GlideUtil.
 */
package com.melnera.chameleonmuseum.ui.image

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import com.android.lib2.helper.Bundler
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.zenmetor.ui.helper.CheckUtil
import com.zenmetor.ui.widgets.photoview.PhotoViewAttacher
import kotlinx.android.synthetic.main.fragement_single_photo_big.*
import timber.log.Timber

class ZoomImageViewFragment : Fragment() {
  private var imageUrl // 图片URL
      : String? = null

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?,
  ): View {
    // Inflated with no parent; the FragmentManager attaches the returned view.
    val view = inflater.inflate(R.layout.fragement_single_photo_big, null)
    ButterKnife.bind(this, view)
    return view
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    initViews()
  }

  private fun initViews() {
    Timber.d("ZoomImageViewFragmentinitViews")
    imageUrl = arguments?.getString("url")
    arguments?.getInt("source")
    Timber.d("ZoomImageViewFragment$imageUrl")
    // Loading is skipped when the URL is empty or the view is missing.
    if (CheckUtil.isNotEmpty(imageUrl) && photoView != null) {
      Timber.d("ZoomImageViewFragmentGlideUtil")
      GlideUtil.loadImg(context!!, imageUrl!!, photoView!!)
    }

    // Tapping the photo closes the whole host activity, not just this page.
    photoView?.setOnViewTapListener(object : PhotoViewAttacher.OnViewTapListener {
      override fun onViewTap(view: View?, x: Float, y: Float) {
        activity?.finish()
      }
    })

  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {
    fun newInstance(source: Int, imgUrl: String?): ZoomImageViewFragment {
      val f = ZoomImageViewFragment()
      val b = Bundler.create()
      b.putString("url", imgUrl)
      b.putInt("source", source)
      f.arguments = b.build()
      return f
    }
  }
}
