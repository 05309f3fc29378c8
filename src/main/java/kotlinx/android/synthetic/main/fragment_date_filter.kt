// Stands in for the synthetic view properties the Kotlin Android Extensions plugin generated for
// layout fragment_date_filter (only those the app uses).
package kotlinx.android.synthetic.main.fragment_date_filter

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.haibin.calendarview.CalendarView
import com.melnera.chameleonmuseum.R
import kotlinx.android.synthetic.SyntheticViews

val Fragment.tabs get() = SyntheticViews.findViewById<TabLayout>(this, R.id.tabs)

val Fragment.calendar get() = SyntheticViews.findViewById<CalendarView>(this, R.id.calendar)

val Fragment.vClose get() = SyntheticViews.findViewById<TextView>(this, R.id.vClose)
