// Stands in for the synthetic view properties the Kotlin Android Extensions plugin generated for
// layout fragement_single_photo_big (only those the app uses).
package kotlinx.android.synthetic.main.fragement_single_photo_big

import androidx.fragment.app.Fragment
import com.melnera.chameleonmuseum.R
import com.zenmetor.ui.widgets.photoview.PhotoView
import kotlinx.android.synthetic.SyntheticViews

val Fragment.photoView get() = SyntheticViews.findViewById<PhotoView>(this, R.id.photoView)
