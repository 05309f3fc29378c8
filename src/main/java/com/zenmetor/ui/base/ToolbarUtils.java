package com.zenmetor.ui.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

public class ToolbarUtils {

    /**
     * The Toolbar behind the action bar: the view itself when it is one, else the first one found
     * among its children; null when there is none.
     */
    public static Toolbar getToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = getToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }
}
