/*
 * Renders GameCategory rows with the name and the game count in parentheses, reusing row views
 * through a holder stored as the view's tag.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.GameCategory;

public class CategoryAdapter extends BaseListAdapter<GameCategory>{

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder = null;
        if (convertView==null){
            convertView = View.inflate(GameBoxApp.getInstance(), R.layout.adapter_category,null);
            holder = new CategoryViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            // A recycled row already carries its holder, so the view lookups are not repeated.
            holder = (CategoryViewHolder) convertView.getTag();
        }
        GameCategory data = this.resetTask().get(position);
        holder.nameView.setText(data.getTypeName());
        holder.countView.setText("("+data.getGameCount()+")");
        // The category is also kept under a second tag key, so code that holds the row view can
        // get its category back.
        convertView.setTag(R.id.tag_second,data);
        return convertView;
    }

     /**
      * Caches the two text views of an inflated row.
      */
     static class CategoryViewHolder{
        public TextView nameView;
        public TextView countView;
        public CategoryViewHolder(View view){
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.countView = (TextView) view.findViewById(R.id.tv_count);
        }
    }
}
