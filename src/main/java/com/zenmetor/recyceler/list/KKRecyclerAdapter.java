/*
 * Adapter that shows a list of KKBean items, each in a KKView subclass created by reflection from
 * the class name the bean carries. The view type of a position is the hash of that name, and
 * onCreateViewHolder searches the list for a bean with a matching hash to learn which class to
 * build. The constructor takes a Fragment, Activity or View to get the Context handed to every
 * view, and keeps the argument as a UiOperate when it implements one. onBindViewHolder binds the
 * bean, the UiOperate and the click listeners, and clicks on a view are throttled to one per six
 * seconds.
 */
package com.zenmetor.recyceler.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmetor.recyceler.R;
import com.zenmetor.recyceler.uiinter.UiOperate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class KKRecyclerAdapter extends RecyclerView.Adapter<KKViewHolder> {

    public final ArrayList<KKBean> items = new ArrayList<>();
    public OnItemLongClickListener onItemLongClickListener;

    public KKRecyclerAdapter.OnItemClickListener onItemClickListener;
    public Context context;
    public UiOperate uiOperate;

    /**
     * Any other type of object leaves context null, and so does a Fragment that is not attached.
     */
    public KKRecyclerAdapter(Object object) {
        if(object == null){
            throw  new NullPointerException("the structure params must be not empty!::parent ");
        }
        if (object instanceof UiOperate) {
            uiOperate=(UiOperate) object;
        }

        Context context = null;
        if (object instanceof Fragment) {
            context = ((Fragment)object).getContext();
        }else if (object instanceof Activity) {
            context = (Activity) object;
        }else if (object instanceof View) {
            context = ((View)object).getContext();
        }

        this.context = context;
    }

    public void refreshItems(List<? extends KKBean> itemsNew) {
        updateItems(true, itemsNew);
    }

    public void appendItems(List<? extends KKBean> itemsNew) {
        updateItems(false, itemsNew);
    }

    /**
     * The method changes only the list and makes no notify call, so the caller must notify the
     * adapter before the RecyclerView shows the change. A null list is ignored even on refresh,
     * which leaves the old items in place.
     */
    public void updateItems(boolean isRefresh, List<? extends KKBean> itemsNew) {
        if (itemsNew == null) {
            return;
        }
        if (isRefresh) {
            items.clear();
        }
        synchronized (items) {
            items.addAll(itemsNew);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * viewType is the hash of a view class name, so the view class comes from a bean of that type.
     */
    @Override
    public KKViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        synchronized (items) {
            // The first bean whose name hash matches viewType decides which class is built.
            for (KKBean bean : items) if (bean.getViewClsName().hashCode() == viewType) {
                KKView itemView = createItemView(bean.getViewClsName(), context);
                return new KKViewHolder(itemView);
            }
        }

        // Returned when no bean of that view type is left in the list.
        return null;
    }

    /**
     * One type per view class, so a holder is only rebound to a bean of its own view class.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewClsName().hashCode();
    }

    /**
     * The class needs a public constructor taking a single Context. The listed reflection failures
     * are thrown as an IllegalStateException naming the class.
     */
    @SuppressWarnings("unchecked")
    public KKView createItemView(String clsName, Context mContext) {
        Class itemViewClass = null;
        KKView itemView = null;
        try {
            itemViewClass = Class.forName(clsName);
            Constructor constructor = itemViewClass.getConstructor(new Class[]{ Context.class});
            itemView = (KKView) constructor.newInstance(mContext);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("cannot create the item view " + clsName, e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("cannot create the item view " + clsName, e);
        } catch (InstantiationException e) {
            throw new IllegalStateException("cannot create the item view " + clsName, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot create the item view " + clsName, e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("cannot create the item view " + clsName, e);
        }
        return itemView;
    }

    @Override
    public void onBindViewHolder(KKViewHolder holder, int position) {
        if(holder.getKkView()!=null){
            // When the position is past the end of the list, binding is skipped and the view keeps
            // its earlier data.
            if(items.size()>position){
                holder.getKkView().dataBind(items.get(position));
            }
        }

        if(holder.getKkView()!=null){
            if(uiOperate!=null){
                holder.getKkView().bindObj(uiOperate);
            }

        }

        if(holder.getKkView()!=null){
            if (onItemClickListener!=null) {
                // The listener is set again on every bind, and the lambda reports the position
                // captured at that bind. When no listener is set, a listener from an earlier bind
                // stays on the reused view.
                holder.getKkView().setOnClickListener(v -> {
                    if (isClickAllowed(holder.getKkView()))
                        onItemClickListener.onItemClick(this, holder.getKkView(), position);
                });
            }
        }

        if(holder.getKkView()!=null){
            if (onItemLongClickListener!=null) {
                holder.getKkView().setOnLongClickListener(v -> {
                    // Click and long click share one stored time on the view, so a long click
                    // within six seconds of an allowed click is refused and returns false, which
                    // leaves the event unconsumed.
                    if (isClickAllowed(holder.getKkView()))
                        return onItemLongClickListener.onItemLongClick(this, holder.getKkView(), position);
                    return false;
                });
            }
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(KKRecyclerAdapter adapter, KKView view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(KKRecyclerAdapter adapter, KKView view, int position);
    }

    /**
     * The value is in milliseconds: 6 * 1000 = 6000.
     */
    private static final int ITEM_CLICK_ALLOW_CLICKING_TIME = 6 * 1000; // 允许点击的间隔时间 6s

    /**
     * A click is allowed when the view holds no Long under adapter_click_tag, or when the last
     * allowed click is more than ITEM_CLICK_ALLOW_CLICKING_TIME ago; each allowed click stores its
     * time. Locks on the view itself.
     */
    @SuppressWarnings("ConstantConditions")
    public final boolean isClickAllowed(KKView view) {
        synchronized (view) {
            final Object tag = view.getTag(R.id.adapter_click_tag);
            long last = System.currentTimeMillis();

            // A tag that is not a Long is replaced by the current time, and the click counts as
            // allowed.
            if (tag == null || !(tag instanceof Long)) {
                view.setTag(R.id.adapter_click_tag, last);
                return true;
            }

            long old = (Long) tag;

            // For example, with the last allowed click at 10000 ms, a click at 15000 gives 5000,
            // which is not over 6000, so it is refused and 10000 stays stored. A click at 16001 is
            // allowed and stores 16001.
            final boolean allowed = (last - old) > ITEM_CLICK_ALLOW_CLICKING_TIME;
            if (allowed) {
                view.setTag(R.id.adapter_click_tag, last);
            }

            return allowed;
        }
    }
}
