// Stand-in for the BGARefreshLayout library's BGARefreshLayout: pull-down refresh is AndroidX
// SwipeRefreshLayout's; load-more asks the delegate once when the RecyclerView inside reaches its end,
// and asks again only after endLoadingMore.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class BGARefreshLayout extends SwipeRefreshLayout {

    private BGARefreshLayoutDelegate mDelegate;
    private BGARefreshViewHolder mRefreshViewHolder;
    private boolean mIsShowLoadingMoreView = true;
    private boolean mIsLoadingMore;

    public BGARefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public BGARefreshLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // A pull by the user: SwipeRefreshLayout is already refreshing when this runs.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mDelegate != null) {
                    mDelegate.onBGARefreshLayoutBeginRefreshing(BGARefreshLayout.this);
                }
            }
        });
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // A scroll down that reached the end, or a jump (dx = dy = 0) that left the list at
                    // its end after the top.
                    boolean jumped = dx == 0 && dy == 0 && recyclerView.canScrollVertically(-1);
                    if ((dy > 0 || jumped) && !recyclerView.canScrollVertically(1)) {
                        beginLoadingMore();
                    }
                }
            });
        }
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        mRefreshViewHolder = refreshViewHolder;
    }

    /**
     * Kept for the callers; this stand-in draws no footer while loading more.
     */
    public void setIsShowLoadingMoreView(boolean isShowLoadingMoreView) {
        mIsShowLoadingMoreView = isShowLoadingMoreView;
    }

    public void setPullDownRefreshEnable(boolean pullDownRefreshEnable) {
        setEnabled(pullDownRefreshEnable);
    }

    /**
     * Shows the refresh spinner and asks the delegate to refresh; ignored while a refresh runs.
     */
    public void beginRefreshing() {
        if (!isRefreshing() && mDelegate != null) {
            setRefreshing(true);
            mDelegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    public void endRefreshing() {
        setRefreshing(false);
    }

    public void endLoadingMore() {
        mIsLoadingMore = false;
    }

    private void beginLoadingMore() {
        if (mIsLoadingMore || isRefreshing() || mDelegate == null
                || mRefreshViewHolder == null || !mRefreshViewHolder.isLoadingMoreEnabled()) {
            return;
        }
        if (mDelegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            mIsLoadingMore = true;
        }
    }

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }
}
