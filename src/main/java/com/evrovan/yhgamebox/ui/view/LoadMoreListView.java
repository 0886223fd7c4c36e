/*
 * ListView that adds a footer containing a label and a progress bar, and listens to its own
 * scrolling. When the user scrolls to the end while the list is not idle, it calls an
 * OnLoadMoreListener. Scroll events are first handed to any outside listener set through
 * setOnScrollListener. The isLoading flag blocks repeat requests until finishLoading is called.
 * setClickToLoad replaces automatic loading with a tap on the footer.
 */
package com.evrovan.yhgamebox.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = "LoadMoreListView";
    /**
     * Outside scroll listener; it receives every scroll event this view gets.
     */
    private AbsListView.OnScrollListener interactiveListener;

    private OnLoadMoreListener loadMoreListener;

    private LayoutInflater inflater;
    private TextView loadMoreLabel;
    private ProgressBar loadMoreProgress;

    private int firstVisibleItem;

    private View footer;

    /**
     * True from the moment a load is triggered until finishLoading, so scrolling or tapping cannot
     * fire a second request meanwhile.
     */
    private boolean isLoading = false;

    /**
     * When true, reaching the end by scrolling never triggers a load; only a footer tap does.
     */
    boolean clickToLoad = false;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initFooter();

        // Registers through super because the overridden setOnScrollListener only stores the
        // outside listener.
        super.setOnScrollListener(this);
    }

    private void initFooter() {
        footer = inflater.inflate(R.layout.load_more_footer, this, false);

        loadMoreLabel = (TextView) footer.findViewById(R.id.load_more_lab_view);
        loadMoreProgress = (ProgressBar) footer.findViewById(R.id.load_more_progressBar);

        addFooterView(footer);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Does not replace the internal listener; the given one is called from onScroll and
        // onScrollStateChanged.
        interactiveListener = l;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;

        if (null != interactiveListener) {
            interactiveListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }

        if (null == loadMoreListener) {
            return;
        }

        // All items, footer included, fit on screen, so there is nothing more to load and the
        // footer contents are hidden.
        if (visibleItemCount == totalItemCount) {
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreLabel.setVisibility(View.GONE);
            return;
        }

        // For example, first 10, visible 8, total 18 gives 18 >= 18, so the last row, the footer,
        // is on screen.
        boolean loadMore =
                firstVisibleItem + visibleItemCount >= totalItemCount;

        // Requiring a non-idle scroll state keeps layout-time onScroll calls, which happen without
        // user scrolling, from starting a load.
        if (!isLoading && loadMore && scrollState != OnScrollListener.SCROLL_STATE_IDLE && !clickToLoad) {

            loadMoreProgress.setVisibility(VISIBLE);
            loadMoreLabel.setVisibility(VISIBLE);

            isLoading = true;
            triggerLoadMore();
        }
    }

    /**
     * Latest state from onScrollStateChanged; it starts at 0, which equals SCROLL_STATE_IDLE.
     */
    private int scrollState;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Redraws the visible rows once scrolling stops.
            view.invalidateViews();
        }

        this.scrollState = scrollState;

        if (null != interactiveListener) {
            interactiveListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Does not set isLoading; both callers set it before calling here.
     */
    public void triggerLoadMore() {
        if (null != loadMoreListener) {
            loadMoreListener.onLoadMore();
        }
        if (null != loadMoreLabel) {
            loadMoreLabel.setClickable(false);
        }
    }

    /**
     * Puts the footer in tap mode: the label shows "点击加载" and a tap starts a load unless one is
     * running.
     */
    public void setClickToLoad() {
        clickToLoad = true;
        loadMoreLabel.setVisibility(VISIBLE);
        loadMoreLabel.setText("点击加载");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading) {
                    isLoading = true;
                    triggerLoadMore();
                }
            }
        });

    }

    /**
     * Interface definition for a callback to be invoked when list load more.
     */
    public interface OnLoadMoreListener {
        /**
         * Called when the list reaches the last item. At this point you could
         * start a new query to fill the list.
         */
        void onLoadMore();
    }

    /**
     * 通知加载完成，隐藏底部加载更多
     */
    public void finishLoading() {
        // Also clears clickToLoad, so tap mode has to be set again after every load if it is still
        // wanted.
        isLoading = false;
        clickToLoad = false;
        loadMoreLabel.setVisibility(GONE);
        loadMoreProgress.setVisibility(GONE);
    }

    /**
     * Shows the label if it was hidden, e.g. to show a message in the footer.
     */
    public void setLoadingText(String msg) {
        if (loadMoreLabel != null) {
            if (loadMoreLabel.getVisibility() != VISIBLE) {
                loadMoreLabel.setVisibility(VISIBLE);
            }
            loadMoreLabel.setText(msg);
        }
    }

    /**
     * Enables or disables the footer and always removes its click listener, so tap mode stops
     * responding whatever the argument.
     */
    public void setFooterEnable(boolean isEnable) {
        if (footer != null) {
            footer.setEnabled(isEnable);
            footer.setOnClickListener(null);
        }
    }
}
