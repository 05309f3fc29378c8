/*
 * Draws a row of small circle cells that follow the pages of a PagerAdapter. setAdapter registers
 * an observer that rebuilds the row, with the first cell selected, whenever the adapter's page
 * count differs from the number of cells last built. setSelectedIndex then moves the selected
 * state among the cells already built. No cells exist until an adapter is set.
 */
package com.melnera.chameleonmuseum.ui.login

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.melnera.chameleonmuseum.R
import com.zenmetor.ui.base.DensityUtils

class Indicator(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs) {

    /**
     * This default applies only until the adapter reports its own count. createdCount records how
     * many cells the current row holds.
     */
    private var count = 3
    private var createdCount = 0

    fun setAdapter(adapter: PagerAdapter?) {
        adapter?.run {
            this.registerDataSetObserver(object : DataSetObserver() {
                override fun onChanged() {
                    super.onChanged()
                    this@Indicator.count = adapter.count
                    if (createdCount != this@Indicator.count) {
                        removeAllViews()
                        createCells(0)
                    }
                }
            })
            // Fires the observer at once, so the first row is built inside setAdapter rather than
            // on the adapter's next change.
            adapter.notifyDataSetChanged()
        }
    }

    private fun createCells(selected: Int) {

        // Each cell is 6dp square with a 6dp margin on each side, so it takes 18dp of the row. All
        // cells share this one params object.
        var cellSize = DensityUtils.dp2px(context, 6f)
        val params = LinearLayout.LayoutParams(cellSize, cellSize)
        params.leftMargin = cellSize
        params.rightMargin = cellSize
        for (i in 0 until count) {
            val cell = ImageView(context)
            cell.layoutParams = params
            cell.setImageResource(R.drawable.indicator_circle)
            if (selected == i) {
                cell.run { this.isSelected = true }
            }
            addView(cell)
        }
        createdCount = count
    }

    fun setSelectedIndex(index: Int) {
        val childCount = childCount
        // An index outside 0 until childCount leaves every cell unselected.
        for (i in 0 until childCount) {
            val cell: View? = getChildAt(i)
            cell?.run { this.isSelected = (i == index) }
        }
    }
}
