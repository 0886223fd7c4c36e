/*
 * Lists download tasks from TasksManager as module items in a single BaseRecyclerAdapter, with
 * pending tasks first and completed tasks second, each group under a section header. The list is
 * rebuilt on every onStart and on each "download_item_deleted" event. When there are no tasks, an
 * empty layout with a tip and a "find more" link is shown instead. Bus registration follows the
 * view, from onCreateView to onDestroyView.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.download.TaskModel;
import com.evrovan.yhgamebox.download.TasksManager;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.dm.DownloadedItemModule;
import com.evrovan.yhgamebox.ui.modules.dm.DownloadingItemModule;
import com.evrovan.yhgamebox.ui.modules.dm.ItemSection;
import com.evrovan.yhgamebox.ui.modules.dm.MoreGamesModule;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends RxFragment {
    private static final String TAG = "DMFragment";

    private View rootView;
    private BaseRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private FrameLayout rootLayout;
    private LinearLayout emptyLayout;
    private TextView tipsText,findMoreText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering on every onCreateView pairs with the unregister in onDestroyView, so the
        // subscription lasts only as long as the view.
        RxBus.get().register(this);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dm, container, false);
        }
        initViews();
        return rootView;
    }

    private void initViews() {
        rootLayout = (FrameLayout) rootView.findViewById(R.id.fl_root);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        adapter = new BaseRecyclerAdapter(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
        tipsText = (TextView) rootView.findViewById(R.id.tv_tips);
        findMoreText = (TextView) rootView.findViewById(R.id.tv_find_more_games);

        tipsText.setText(getString(R.string.download_no_data));
        findMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity, then posts the Integer 2 under the "tag_change_tab"
                // tag.
                getActivity().finish();
                RxBus.get().post("tag_change_tab", Integer.valueOf(2));
            }
        });
    }

    private void loadItems() {
        List items = new ArrayList<>();

        // Reloads the tasks before reading both lists, so pending and completed tasks come from
        // the same reload.
        TasksManager.getInstance().reloadTasks();
        List<TaskModel> downloadingTasks = TasksManager.getInstance().getPendingTasks();
        List<TaskModel> downloadedTasks = TasksManager.getInstance().getCompletedTasks();

        // Each non-empty group adds a header carrying its count, followed by one module per task.
        // For example, 2 pending and 0 completed tasks give a header, two downloading modules and
        // then the MoreGames module, 4 items in all.
        if (downloadingTasks != null && downloadingTasks.size() > 0) {
            items.add(new ItemSection(getActivity(), downloadingTasks.size(), ItemSection.SectionType.Downloading));
            for (int i = 0; i < downloadingTasks.size(); i++) {
                items.add(new DownloadingItemModule(getActivity(), downloadingTasks.get(i), "downloadingTasks"));
            }
        }

        if (downloadedTasks != null && downloadedTasks.size() > 0) {
            items.add(new ItemSection(getActivity(), downloadedTasks.size(), ItemSection.SectionType.Downloaded));
            for (int i = 0; i < downloadedTasks.size(); i++) {
                items.add(new DownloadedItemModule(getActivity(), downloadedTasks.get(i), "downloadedTasks"));
            }
        }

        // The MoreGames module is added only when at least one task exists. With no tasks the
        // adapter gets an empty list, the empty layout shows, and the background turns white.
        if (items.size() > 0) {
            items.add(new MoreGamesModule(getActivity()));
            setEmptyVisible(false);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.dm_bg_color));
        } else {
            setEmptyVisible(true);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.dm_bg_color_white));
        }
        // The list is raw because it holds modules of several types.
        adapter.setItems(items);
    }

    private void setEmptyVisible(boolean isVisible) {
        emptyLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadItems();
    }

    @Subscribe(
            tags = {
                    @Tag("download_item_deleted")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void itemDeleted(TaskModel taskModel) {
        // A null task is ignored, and so is any event that arrives while the list is empty; in
        // that case the list is rebuilt only on the next onStart.
        if (taskModel != null && adapter != null && adapter.getItemCount() > 0) {
            loadItems();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }
}
