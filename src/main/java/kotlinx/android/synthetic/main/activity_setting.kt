// Stands in for the synthetic view properties the Kotlin Android Extensions plugin generated for
// layout activity_setting (only those the app uses).
package kotlinx.android.synthetic.main.activity_setting

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melnera.chameleonmuseum.R

val Activity.tvLogout get() = findViewById<TextView>(R.id.tvLogout)

val Activity.ftPhotoCtl get() = findViewById<FrameLayout>(R.id.ftPhotoCtl)

val Activity.userPhoto get() = findViewById<ImageView>(R.id.userPhoto)

val Activity.topInfoLL get() = findViewById<LinearLayout>(R.id.topInfoLL)

val Activity.llAbout get() = findViewById<LinearLayout>(R.id.llAbout)
