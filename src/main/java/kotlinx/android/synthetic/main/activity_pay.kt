// Stands in for the synthetic view properties the Kotlin Android Extensions plugin generated for
// layout activity_pay (only those the app uses).
package kotlinx.android.synthetic.main.activity_pay

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.melnera.chameleonmuseum.R

val Activity.llWXCtl get() = findViewById<LinearLayout>(R.id.llWXCtl)

val Activity.llAliCtl get() = findViewById<LinearLayout>(R.id.llAliCtl)

val Activity.tvPay get() = findViewById<TextView>(R.id.tvPay)
