/*
 * Keeps a PageViewModel scoped to this fragment and sets its page index from the "section_number"
 * argument in onCreate. It then inflates the museum detail layout and observes the view model's
 * text for as long as the view lives.
 */
package com.melnera.chameleonmuseum.ui.museum.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.melnera.chameleonmuseum.R

/**
 * A placeholder fragment containing a simple view.
 */
class PlaceholderFragment : Fragment() {

    private lateinit var pageViewModel: PageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageViewModel = ViewModelProvider(this).get(PageViewModel::class.java).apply {
            // Bundle.getInt returns 0 for a missing key, so the fallback 1 applies only when there
            // are no arguments at all.
            setPageIndex(arguments?.getInt(ARG_SECTION_NUMBER) ?: 1)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // With attachToRoot false, the container only supplies layout params, and the fragment
        // manager adds the view.
        val root = inflater.inflate(R.layout.fragment_museum_detail, container, false)
        val textView: TextView = root.findViewById(R.id.section_label)
        pageViewModel.text.observe(viewLifecycleOwner, Observer<String> {
        })
        return root
    }

    companion object {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"
    }
}
