/*
 * Pager adapter that titles pages from the museum_tab_titles string array and gives the one shared
 * arguments Bundle to each fragment its superclass returns.
 */
package com.melnera.chameleonmuseum.ui.museum.ui.main

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.melnera.chameleonmuseum.R
import com.zenmetor.ui.base.KKFragmentPagerAdapter

class SectionsPagerAdapter(private val context: Context, fm: FragmentManager, cls: List<Class<out Any>>)
    : KKFragmentPagerAdapter(fm, cls) {

    private val titles = context.resources.getStringArray(R.array.museum_tab_titles)

    var arguments: Bundle? = null

    override fun getPageTitle(position: Int): CharSequence? {
        // position must be below the array's length, or the indexing throws.
        return titles[position]
    }

    override fun getOrCreateFragment(fm: FragmentManager, cls: Class<*>, containerId: Int, pos: Int): Fragment {
        var fragment: Fragment? = super.getOrCreateFragment(fm, cls, containerId, pos)
        // Set arguments before fragments are requested, since each call copies the current value.
        // A null from the superclass makes the !! throw.
        fragment?.arguments = arguments
        return fragment!!
    }
}
