/*
 * Lists search keyword strings, one TextView per row, for the search input screen. Each keyword is
 * both the text and the tag of its TextView. The SearchInputFragment is set as the click listener,
 * so it receives the clicked view and can read the keyword from the tag.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.fragment.SearchInputFragment;

import java.util.List;

public class SearchKeyAdapter extends BaseListAdapter<String> {

    private SearchInputFragment clickListener;
    public SearchKeyAdapter(SearchInputFragment clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchKeyHolder holder;
        if(convertView == null){
            convertView = View.inflate(GameBoxApp.getInstance(), R.layout.adapter_search_input,null);
            holder = new SearchKeyHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (SearchKeyHolder) convertView.getTag();
        }
        // resetTask() supplies the adapter's current keyword list.
        List<String> items = resetTask();

        holder.keyText.setText(items.get(position));
        // The tag carries the keyword to the shared click listener, which receives only the
        // clicked view.
        holder.keyText.setTag(items.get(position));
        holder.keyText.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * The type Search key holder.
     */
    static class SearchKeyHolder {
        /**
         * The Key text.
         */
        public TextView keyText;

        /**
         * Instantiates a new Search key holder.
         *
         * @param itemView the item view
         */
        public SearchKeyHolder(View itemView) {
            keyText = (TextView) itemView.findViewById(R.id.tv_key);
        }
    }
}
