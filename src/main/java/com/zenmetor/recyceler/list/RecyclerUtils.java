/*
 * Sets up a RecyclerView as a vertical list or a grid, with fixed size, the default item animator,
 * a spacing decoration and a layout manager. setupList uses 8 dp. The linear setup converts dp to
 * pixels once here, while the grid setup passes dp on and its decoration converts on every offset
 * query.
 */
package com.zenmetor.recyceler.list;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerUtils {

    public static void setupList(RecyclerView recyclerView, Context context) {
        int dpSpace=8;
        setupLinearList(recyclerView,context,dpSpace);
    }
    public static void setupLinearList(RecyclerView recyclerView, Context context, int dpSpace) {
        if (recyclerView == null) {
            throw new NullPointerException("recycler  is  null:not found Object");
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int pxSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSpace,
                context.getResources().getDisplayMetrics());
        // Each call adds another decoration, so setting up the same RecyclerView twice doubles the
        // spacing.
        recyclerView.addItemDecoration(new CommonItemDecoration(pxSpace));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
    }

    public static void setupGrid(RecyclerView recyclerView, int gridCount, Context context, int dpSpace) {

        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addItemDecoration(new GridItemDecoration(gridCount,dpSpace));
        recyclerView.setLayoutManager(new GridLayoutManager(context, gridCount));
    }

}
