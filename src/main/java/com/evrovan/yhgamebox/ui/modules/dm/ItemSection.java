/*
 * Renders a header row for a group in the download manager list, showing the group's label
 * followed by an item count. The count and SectionType are fixed in the constructor, and
 * bindSection writes them into the single text view on each bind.
 */
package com.evrovan.yhgamebox.ui.modules.dm;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.BaseModule;

public class ItemSection extends BaseModule {

    private int count;

    private SectionType sectionType;

    private final Activity activity;

    public ItemSection(Activity activity, int count, SectionType sectionType) {
        this.activity = activity;
        this.count = count;
        this.sectionType = sectionType;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView countText;

        public SectionViewHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.tasks_count);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.section_downloading;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindSection(adapter, (SectionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View v) {
        return createSectionViewHolder(adapter, v);
    }

    public SectionViewHolder createSectionViewHolder(BaseRecyclerAdapter adapter, View v) {
        return new SectionViewHolder(v);
    }

    public void bindSection(BaseRecyclerAdapter adapter, SectionViewHolder holder, int position) {
        if (holder != null) {
            // The count sits inside full-width parentheses; for example Downloading with a count
            // of 3 shows the Downloading label followed by （3）. sectionType must be non-null or
            // this line throws.
            holder.countText.setText(sectionType.showText + "（" + count + "）");
        }
    }

    /**
     * Each constant carries the label text shown by bindSection; the label field is private, so
     * only this file reads it.
     */
    public enum SectionType {
        Downloading("进行中"),
        Downloaded("待安装"),
        Installed("已下载");

        SectionType(String text) {
            this.showText = text;
        }

        private String showText;
    }
}
