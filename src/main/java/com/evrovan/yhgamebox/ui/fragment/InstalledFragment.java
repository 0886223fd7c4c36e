/*
 * Lists the games that TasksManager reports as installed under a section header carrying their
 * count, or shows an empty-state panel whose button closes the activity and posts a tab change
 * over RxBus. The root view is inflated once and reused, but initViews runs on every view creation
 * and sets a new adapter. The list is rebuilt from scratch in onStart, so it reflects installs and
 * removals each time the fragment starts.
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
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.download.TaskModel;
import com.evrovan.yhgamebox.download.TasksManager;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.ItemModule;
import com.evrovan.yhgamebox.ui.modules.dm.InstalledItemModule;
import com.evrovan.yhgamebox.ui.modules.dm.ItemSection;

import java.util.ArrayList;
import java.util.List;

public class InstalledFragment extends RxFragment {

    private static final String TAG = InstalledFragment.class.getSimpleName();
    private View rootView;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    private FrameLayout rootLayout;
    private TextView findMoreButton;

    public InstalledFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept, yet views are looked up again and a fresh adapter is set on
        // every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_installed, container, false);
        }

        initViews();

        return rootView;
    }

    private void initViews() {
        rootLayout = (FrameLayout) rootView.findViewById(R.id.fl_root);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        adapter = new BaseRecyclerAdapter(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
        emptyText = (TextView) rootView.findViewById(R.id.tv_tips);
        findMoreButton = (TextView) rootView.findViewById(R.id.tv_find_more_games);

        emptyText.setText(getString(R.string.installed_no_data));
        findMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is closed first, then tag_change_tab is posted with 2 for its bus
                // subscribers.
                getActivity().finish();
                RxBus.get().post("tag_change_tab", 2);
            }
        });
    }

    private void loadInstalledGames() {
        // Tasks are reloaded before reading so the installed list is current; the header plus one
        // row per task means 3 installed games give 4 items.
        TasksManager.getInstance().reloadTasks();
        List<TaskModel> data = TasksManager.getInstance().getInstalledTasks();

        List<ItemModule> models = new ArrayList<>();
        if (data != null && data.size() > 0) {
            models.add(new ItemSection(getActivity(), data.size(), ItemSection.SectionType
                    .Installed));
            for (int i = 0; i < data.size(); i++) {
                models.add(new InstalledItemModule(getActivity(), data.get(i), "installed"));
            }

            showEmpty(false);
            // The background color also switches with the state, one color for the list and
            // another for the empty panel.
            rootLayout.setBackgroundColor(getResources().getColor(R.color.dm_bg_color));

        } else {
            showEmpty(true);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.dm_bg_color_white));
        }

        // Set even when empty so rows from an earlier load are removed.
        adapter.setItems(models);
    }

    private void showEmpty(boolean show) {
        emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadInstalledGames();
    }
}
