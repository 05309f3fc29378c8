/*
 * Base fragment that inflates a shared layout holding a RecyclerView inside a BGARefreshLayout. It
 * enables pull-down refresh and the load-more view, registers itself as the refresh delegate, and
 * then hands the inflated view to the subclass's initView. The default delegate callbacks do
 * nothing, and the load-more callback returns false, so subclasses override them to load data and
 * call endRefreshing when done.
 */
package com.zenmetor.recyceler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

/**
 *A simple {@link Fragment} subclass.
 *
 */
public abstract class KKRecyclerFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate{
    public RecyclerView recyclerView;
    public BGARefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_common_recyclerview,null);
        recyclerView=view.findViewById(R.id.recyclerView);
        refreshLayout=view.findViewById(R.id.refreshLayout);
        refreshLayout.setIsShowLoadingMoreView(true);
        refreshLayout.setPullDownRefreshEnable(true);
        // The two fields must be assigned before this call, because initRefresh uses
        // refreshLayout, and initView then receives a layout that is already configured.
        initRefresh();
        initView(view);
        return view;
    }

    public abstract void initView(View view);

    public final void initRefresh() {
        refreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getContext(), true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    public void endRefreshing(){
        refreshLayout.endRefreshing();
        refreshLayout.endLoadingMore();
    }

    public void beginRefreshing(){
        // Skips the call when onCreateView has not yet assigned the layout.
        if(refreshLayout!=null){
            refreshLayout.beginRefreshing();
        }
    }

}
