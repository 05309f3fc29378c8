/*
 * Adds an extra top margin for the first row on top of the parent grid spacing.
 */
package com.melnera.chameleonmuseum.ui.base

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenmetor.recyceler.list.GridItemDecoration

class KKGridItemDecoration(val spanCount: Int, val spaceDp: Int) : GridItemDecoration(spanCount, spaceDp) {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Converts spaceDp to pixels with the view's display density. At density 2, 8 dp gives 16
        // px, and items in the first spanCount positions get a 32 px top offset that replaces
        // whatever top the base class set.
        val pxSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceDp.toFloat(), view.context.resources.displayMetrics).toInt()
        super.getItemOffsets(outRect, view, parent, state)
        var position = parent.getChildLayoutPosition(view)
        // 首行额外设置顶部间距
        if (spanCount > 0) {
            if (position < spanCount) {
                outRect.top = pxSpace * 2
            }
        }
    }
}
