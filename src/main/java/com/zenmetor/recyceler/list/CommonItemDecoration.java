/*
 * Gives every item three quarters of the pixel space on the left, right and bottom, and gives the
 * item at adapter position 0 the full space on top as well.
 */
package com.zenmetor.recyceler.list;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CommonItemDecoration extends RecyclerView.ItemDecoration {

    public int space;
    public CommonItemDecoration(int space) {
        this.space=space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
            // Integer math runs the multiply before the divide, so a space of 10 gives 10*3/4 = 7
            // pixels.
            outRect.left = space * 3/4;
            outRect.right = space * 3/4;
            outRect.bottom = space * 3/4;
        }else {
            outRect.left = space * 3/4;
            outRect.right = space * 3/4;
            outRect.bottom = space * 3/4;
        }
    }
}
