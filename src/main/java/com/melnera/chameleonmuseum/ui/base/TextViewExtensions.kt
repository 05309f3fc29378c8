/*
 * Returns the TextView's current text as a String, dropping any spans.
 */
package com.melnera.chameleonmuseum.ui.base

import android.widget.TextView

fun TextView.getTextContent():String{
    return text.toString()
}
