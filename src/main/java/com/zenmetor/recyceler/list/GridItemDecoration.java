/*
 * Spaces grid cells by converting the dp value to pixels on every offset query and using it as the
 * left and bottom offsets. Cells whose layout position is a multiple of count start a row and get
 * no left offset.
 */
package com.zenmetor.recyceler.list;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    public int dpSpace;
    public int count;
    public GridItemDecoration(int count,int dpSpace) {
        this.count=count;
        this.dpSpace=dpSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pxSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSpace,
                view.getContext().getResources().getDisplayMetrics());
        outRect.left=pxSpace;
        outRect.bottom=pxSpace;
        // With count 3, positions 0, 3 and 6 get left 0; the count>0 test keeps the remainder from
        // dividing by zero.
        if (count>0 && parent.getChildLayoutPosition(view) % count == 0) {
            outRect.left = 0;
        }
    }
}
