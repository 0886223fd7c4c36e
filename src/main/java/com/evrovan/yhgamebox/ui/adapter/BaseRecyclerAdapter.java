/*
 * A RecyclerView adapter whose items are ItemModule objects; each item names its own layout and
 * creates and binds its own view holder. getItemViewType records one item per layout id in
 * viewTypes, and onCreateViewHolder looks that item up to inflate the row and build the holder.
 * When paging is enabled, binding the last position posts a step that appends a LoadMoreModule
 * footer and asks the LoadMoreListener for the next page. The loading flag blocks repeat requests
 * until addPage or resetLoading clears it.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.yhgamebox.ui.modules.ItemModule;
import com.evrovan.yhgamebox.ui.modules.LoadMoreModule;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * base rv
 */
public class BaseRecyclerAdapter<T extends ItemModule> extends RecyclerView.Adapter {

    protected LayoutInflater inflater;
    protected RecyclerView recyclerView;
    protected LoadMoreListener loadMoreListener;
    /**
     * Set when a next-page request is posted and cleared by addPage or resetLoading; while it is
     * true, triggerLoadMore does nothing.
     */
    public boolean loading = false;

    //构造时可设置带加载功能的recycleview。默认不开启
    protected boolean loadMoreEnabled = false;
    public boolean hasMore = true;

    //如果设置支持带加载功能的recycleview。setHasMore可以设置有无更多数据
    public List<T> items = new ArrayList<>();

    /**
     * Maps a layout id to the latest item seen with it; filled in getItemViewType and read in
     * onCreateViewHolder.
     */
    protected SparseArray<T> viewTypes = new SparseArray<>();

    /**
     * Created only when loading more is enabled; it becomes the last list entry while a page is
     * being fetched.
     */
    public LoadMoreModule loadMoreItem;//加载更多模块的元素


    public BaseRecyclerAdapter(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        if (loadMoreEnabled) {
            loadMoreItem = new LoadMoreModule();
        }
    }


    public void setHasMore(boolean hasMore) {
        if (loadMoreEnabled) {
            this.hasMore = hasMore;
            if (loadMoreItem != null) {
                loadMoreItem.setHasMore(hasMore);
                // The footer row is refreshed only if it is in the list; otherwise the new state
                // stays on the module until it is added.
                int footerIndex = items.indexOf(loadMoreItem);
                if (footerIndex >= 0) {
                    notifyItemChanged(footerIndex);
                }
            }
        }
    }


    public List<T> getItems() {
        return items;
    }


    public final T getItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        if (item == null)
            return -1;
        int viewType = item.getLayoutId();
        // onCreateViewHolder receives only the view type, so this item is stored as the module
        // that will build the holder.
        viewTypes.put(viewType, item);
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        T item = viewTypes.get(viewType);
        // A type of -1 (position out of range) or an unseen layout id produces no holder.
        if (item == null)    //无对应布局
            return null;
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(item.getLayoutId(), parent, false);
        return item.createViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = getItem(position);
        if (item != null)
            item.bindViewHolder(this, holder, position);
        // Every bind may start the next page; triggerLoadMore decides whether this row is the last
        // one.
        if (loadMoreEnabled && hasMore) {
            triggerLoadMore(position);
        }
    }

    /**
     * 检查是否触发请求下一页
     *
     * @param position adapter position
     */
    protected void triggerLoadMore(int position) {
        // Fires only for the last position and only once the adapter is attached. With 10 items,
        // binding position 9 triggers and position 8 does not.
        if (!loading
                && position >= getItemCount() - 1
                && recyclerView != null) { //标记加载中，不重复触发
            loading = true;
            // Posted rather than run at once, because adding the footer and calling
            // notifyItemInserted inside onBindViewHolder would change the adapter during a layout
            // pass.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (!items.contains(loadMoreItem)) {
                        ((List) items).add(loadMoreItem);
                        notifyItemInserted(getItemCount() - 1);
                    }
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    public interface LoadMoreListener {

        /**
         * 动应该去请求下一页
         */
        void onLoadMore();
    }


    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setItems(final List<T> itemList) {
        items.clear();
        items.addAll(itemList);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView mRecyclerView) {
        super.onAttachedToRecyclerView(mRecyclerView);
        recyclerView = mRecyclerView;
        // Attaching resets hasMore to true, so a reattached adapter pages again.
        hasMore = true;
    }


    /**
     * 重置正在加载状态
     */
    public void resetLoading() {
        loading = false;
    }

    /**
     * 为下一页插入数据
     *
     * @param list
     * @param hasMore
     */
    public void addPage(List<T> list, boolean hasMore) {
        //重置正在请求状态，可以在没有分页情况下连续请求。
        loading = false;
        this.hasMore = hasMore;
        // An empty page only updates the footer state and redraws all rows; the footer stays in
        // place.
        if (list == null || list.size() <= 0) {
            loadMoreItem.setHasMore(hasMore);
            notifyDataSetChanged();  //没有更多数据替换
            return;
        }
        // The page goes in before the last entry, which is taken to be the footer. With 10 rows
        // plus the footer (size 11), the new rows start at index 10 and the footer moves to the
        // end.
        int insertIndex = items.size();
        items.addAll(insertIndex - 1, list);
        loadMoreItem.setHasMore(hasMore);
        notifyItemRangeInserted(insertIndex - 1, list.size());
    }

    /**
     * 数据加载完成，移除加载更多
     */
    protected void removeLoadMoreItem() {
        int lastIndex = items.size() - 1;  //最后一个位置为加载更多项
        // The last entry is removed only when it is the footer; the range-changed call then
        // rebinds the rows from that index.
        if (items.get(lastIndex) instanceof LoadMoreModule) {
            items.remove(lastIndex);
            notifyItemRemoved(lastIndex);
            notifyItemRangeChanged(lastIndex, items.size());
        }
    }

}
