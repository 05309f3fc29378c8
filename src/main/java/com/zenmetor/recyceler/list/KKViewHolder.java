/*
 * Holds the KKView that KKRecyclerAdapter created, so binding code can reach it without casting
 * itemView.
 */
package com.zenmetor.recyceler.list;

import androidx.recyclerview.widget.RecyclerView;

public class KKViewHolder extends RecyclerView.ViewHolder {
    public KKView kkView;

    public KKViewHolder(KKView itemView) {
        super(itemView);
        kkView = itemView;
    }

    public KKView getKkView() {
        return kkView;
    }
}
