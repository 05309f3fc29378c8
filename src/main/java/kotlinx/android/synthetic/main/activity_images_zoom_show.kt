// Stands in for the synthetic view properties the Kotlin Android Extensions plugin generated for
// layout activity_images_zoom_show (only those the app uses).
package kotlinx.android.synthetic.main.activity_images_zoom_show

import android.app.Activity
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.melnera.chameleonmuseum.R

val Activity.viewPager get() = findViewById<ViewPager>(R.id.viewPager)

val Activity.tvDescription get() = findViewById<TextView>(R.id.tvDescription)
