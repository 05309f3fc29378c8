/*
 * Fragment whose view is the date-filter layout; when the view is destroyed it clears the optional
 * viewCache map.
 */
package com.melnera.chameleonmuseum.ui.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melnera.chameleonmuseum.R

class OrderCourseFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_date_filter, container, false)
    }

    var viewCache: HashMap<*,*>? = null
    fun clearViewCache() {
        // When viewCache is null, nothing happens.
        if (viewCache != null) viewCache!!.clear()

    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
