/*
 * A variant of BaseRecyclerAdapter that works out hasMore from server paging counts and inserts
 * each new page before the load-more footer. It extends the raw BaseRecyclerAdapter type, so items
 * is an untyped list here and the footer can be added to it directly.
 */
package com.evrovan.yhgamebox.ui.adapter;

import java.util.List;

import com.evrovan.yhgamebox.ui.modules.ItemModule;

public class LoadMoreAdapter<T extends ItemModule> extends BaseRecyclerAdapter {

    private static final String TAG = "BaseRVAdapterOne";

    public LoadMoreAdapter(boolean loadMoreEnabled) {
        super(loadMoreEnabled);
    }

    /**
     * Uses the same rule as the base class: only the last bound position, only once attached, and
     * not while a load is pending.
     */
    @Override
    public void triggerLoadMore(final int position) {
        //标记加载中，不重复触发
        if (!loading && position >= getItemCount() - 1 && recyclerView != null) {
            loading = true;
            //loadMore 触发loadMoreItem插入效果
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (!items.contains(loadMoreItem)) {
                        items.add(loadMoreItem);
                        notifyItemInserted(getItemCount() - 1);
                    }
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    /**
     * 根据服务器返回分页信息更新hasMore
     *
     * @param isFirstPage 是否是第一页
     * @param total       服务器返回总数
     * @param pn          服务器返回分页pn
     */
    public void updateHasMore(boolean isFirstPage, int total, int pn) {
        if (loadMoreEnabled) {
            // With the first page loaded as 20 rows, pn 0 and total 50, pn becomes 20 and hasMore
            // is true; if the footer is in the list it is not counted, so pn becomes 19.
            if (isFirstPage) {
                pn = pn + items.size();
            }
            if (items.contains(loadMoreItem)) { //加载更多项不计入
                pn--;
            }
            hasMore = pn < total;
        }
    }

    /**
     * Unlike the base version, this does not update the footer module or redraw it.
     */
    @Override
    public void setHasMore(boolean hasMore) {
        if (loadMoreEnabled) {
            this.hasMore = hasMore;
        }
    }

    public void resetLoadingState() {
        loading = false;
    }


    /**
     * @param suppliers
     * @param isAppend
     */
    public void replaceItems(List<T> suppliers, boolean isAppend) {
        if (isAppend) {
            if (null != suppliers && suppliers.size() > 0) {
                // New rows go before the footer if it is present, otherwise at the end; the footer
                // is then removed in either case.
                int insertIndex = items.contains(loadMoreItem) ? items.size() - 1 : items.size();
                items.addAll(insertIndex, suppliers);
                notifyItemRangeInserted(insertIndex, suppliers.size());
            }
            removeLoadMoreItem();
        } else {
            // Without append, all rows, the footer included, are replaced by the given list.
            items.clear();
            items.addAll(suppliers);
            notifyDataSetChanged();
        }
    }

}
