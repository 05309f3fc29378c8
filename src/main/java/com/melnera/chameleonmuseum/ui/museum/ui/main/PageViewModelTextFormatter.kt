/*
 * Singleton arch Function that turns a page index into section text for Transformations.map; a
 * null index prints as "null".
 */
package com.melnera.chameleonmuseum.ui.museum.ui.main

import androidx.arch.core.util.Function

object PageViewModelTextFormatter : Function<Int?, String> {
    fun formatText(input: Int?) = "Hello world from section: $input"
    override fun apply(input: Int?): String {
        return formatText(input)
    }
}
