/*
 * Base for RecyclerView adapters that hold a Context, a LayoutInflater built from it, a non-null
 * item list and an optional click listener. Subclasses create and bind the holders; setItems and
 * clear change the list's contents and refresh the whole view.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler Adapter
 */

public abstract class ContextRecyclerAdapter<T> extends RecyclerView.Adapter{
    protected Context context;
    protected List<T>items;
    protected LayoutInflater inflater;
    protected ItemClickListener itemClickListener;

    /**
     * Receives the clicked row view and its adapter position.
     */
    public interface ItemClickListener{
        void onItemClick(View view, int position);
    }

    public ContextRecyclerAdapter(Context context){
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The existing list is cleared and refilled rather than replaced, so a list returned earlier
     * by getItems still reflects the adapter's contents.
     */
    public void setItems(List<T> newItems){
        items.clear();
        items.addAll(newItems);
        this.notifyDataSetChanged();
    }

    public void clear(){
        items.clear();
        this.notifyDataSetChanged();
    }

    public List<T> getItems(){
        return items;
    }


    public void setOnItemClickListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }

}
