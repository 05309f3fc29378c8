/*
 * Holds a page index and maps each value set via setPageIndex through PageViewModelTextFormatter
 * into text, so index 2 yields "Hello world from section: 2".
 */
package com.melnera.chameleonmuseum.ui.museum.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

class PageViewModel : ViewModel() {

    private val pageIndex = MutableLiveData<Int>()

    fun setPageIndex(index: Int) {
        pageIndex.value = index
    }

    val text: LiveData<String>  = Transformations.map(pageIndex, PageViewModelTextFormatter)

}
