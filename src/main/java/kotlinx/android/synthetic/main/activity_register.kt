// Stands in for the synthetic view properties the Kotlin Android Extensions plugin generated for
// layout activity_register (only those the app uses).
package kotlinx.android.synthetic.main.activity_register

import android.app.Activity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.melnera.chameleonmuseum.R
import com.zenmetor.ui.widgets.ButtonWithTimer

val Activity.tvPhone get() = findViewById<EditText>(R.id.tvPhone)

val Activity.tvCode get() = findViewById<ButtonWithTimer>(R.id.tvCode)

val Activity.etCode get() = findViewById<EditText>(R.id.etCode)

val Activity.etChildName get() = findViewById<EditText>(R.id.etChildName)

val Activity.etPassword get() = findViewById<EditText>(R.id.etPassword)

val Activity.llOptionalInput get() = findViewById<LinearLayout>(R.id.llOptionalInput)

val Activity.etOptional get() = findViewById<EditText>(R.id.etOptional)

val Activity.tvRegister get() = findViewById<TextView>(R.id.tvRegister)
