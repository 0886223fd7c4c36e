/*
 * Shows game categories as selectable tabs and moves the selection when a tab is clicked. Each
 * GameCategory carries its own selected flag, which onBindViewHolder turns into text colour and
 * background, while selectedIndex records the current position. A click on a different tab while
 * connected marks only that category selected, redraws the list, and then calls the
 * GameCategoryClickListener. Without a connection, a click only shows a toast.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.GameCategory;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.ui.main.GameCategoryClickListener;
import com.evrovan.yhgamebox.utils.ToastUtils;

public class TabAdapter extends ContextRecyclerAdapter<GameCategory> {
    private static final String TAG = "HorizontalTagAdapter";

    /**
     * Starts at 0, so a click on the first tab is ignored until the index changes.
     */
    private int selectedIndex = 0;
    private int highlightIndex;
    private GameCategoryClickListener tabListener;

    public TabAdapter(Context context) {
        super(context);
        inflater2 = LayoutInflater.from(context);
    }

    LayoutInflater inflater2;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabHolder(parent, viewType);
    }

    public TabHolder createTabHolder(ViewGroup parent, int viewType){
        View view = inflater2.inflate(R.layout.item_rec_tab, parent, false);
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GameCategory gameCategory = items.get(position);
        TabHolder tabHolder = (TabHolder) holder;
        tabHolder.typeText.setText(gameCategory.getTypeName());

        // Selected tabs get the selected colour on the blue background, and the others get the
        // unselected colour on white. Both branches set colour and background, so a recycled
        // holder carries no old styling.
        if(gameCategory.isSelected()){
            tabHolder.typeText.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
            tabHolder.typeText.setBackgroundResource(R.drawable.tab_yuan_blue);
        }else{
            tabHolder.typeText.setTextColor(context.getResources().getColor(R.color.tab_text_unselect));
            tabHolder.typeText.setBackgroundColor(Color.WHITE);
        }

        tabHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 网络判断
                if (!NetStatusReceiver.isConnected()) {
                    ToastUtils.makeToast(v.getContext(), "网络状况出现问题，请检查网络后重试！", Toast.LENGTH_SHORT).show();
                } else if (selectedIndex != position) {
                    // Every category's flag is rewritten so that only the clicked one stays
                    // selected before the list is redrawn.
                    for (int i=0;i<items.size();i++){
                        if(i == position){
                            items.get(i).setSelected(true);
                        }else{
                            items.get(i).setSelected(false);
                        }
                    }
                    selectedIndex = position;
                    notifyDataSetChanged();
                    if (tabListener != null) {
                        tabListener.onCategoryClick(v, position, gameCategory, highlightIndex);
                    }
                }
            }
        });
    }

    public void setTabListener(GameCategoryClickListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * Only the index changes here. The categories' selected flags and the display stay as they
     * are, so callers must keep the two in step.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public static class TabHolder extends RecyclerView.ViewHolder{
        public TextView typeText;
        public TabHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tab_game_type);
        }
    }
}
