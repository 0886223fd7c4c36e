/*
 * Keeps a lazily created item list for a ListView adapter and offers whole-list and single-item
 * edits; subclasses supply getView and read the list through resetTask. Every editing method
 * except assignItems and swapItems creates an empty list when none exists. Only showInstalled and
 * swapItems call notifyDataSetChanged, so after any other edit the caller must refresh the view.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有list列表的适配器基类
 * 优化列表添加，删除，修改动作
 * 1.需要检查数据调用notifyDataSetChanged自动刷新的是否需要实现super方法
 */
public abstract class BaseListAdapter<T> extends BaseAdapter{


    protected List<T> items;

    /**
     * 对集合进行整体替换
     * @param newItems
     */
    public void replaceAll(List<T> newItems){
        if (null== items){
            items = new ArrayList<>();
        }
        // The incoming list is copied before clearing, so passing the adapter's own list (as
        // returned by resetTask) does not empty it before it is re-added.
        List<T> copy = new ArrayList<>(newItems);
        items.clear();
        items.addAll(copy);
    }

    /**
     * 插入某一条数据
     * @param item
     * @param pos
     */
    public void insertItem(T item,int pos){
        if (null== items){
            items = new ArrayList<>();
        }
        // pos may equal the size, which appends; with 3 items, positions 0..3 are accepted and
        // anything else is silently ignored.
        if (pos<0||pos>items.size()){
            return;
        }
        items.add(pos,item);
    }

    /**
     * 添加一条数据
     * @param item
     */
    public void addItem(T item){
        if (null== items){
            items = new ArrayList<>();
        }
        items.add(item);
    }

    /**
     * 向某个位置添加一些数据
     * @param newItems
     * @param pos
     */
    public void addItemsAt(List<T> newItems,int pos){
        // A negative pos becomes 0 and a pos past the end appends; with 2 items, pos 5 adds at the
        // end.
        int location = pos;
        if (location<0){
            location = 0;
        }
        if (null!= items){
            if (items.size()>=location){
                items.addAll(location,newItems);
            }else{
               items.addAll(newItems);
            }
        }else{
            items = new ArrayList<>();
            items.addAll(newItems);
        }
    }

    /**
     * 头部插入多个数据
     * @param newItems
     */
    public void prependItems(List<T> newItems){
        if (null!= items){
            items.addAll(0,newItems);
        }else{
            items = new ArrayList<>();
            items.addAll(newItems);
        }
    }

    /**
     * 尾部插入多个数据
     * @param newItems
     */
    public void appendItems(List<T> newItems){
        if(null== items){
            items = new ArrayList<>();
        }
        if(null!= newItems){
            items.addAll(newItems);
        }
    }

    /**
     * 用新项替换某个位置的项
     * @param item
     * @param pos
     */
    public void replaceItem(T item,int pos){
        if (null== items){
            items = new ArrayList<>();
        }
        if (pos<0||pos>=items.size()){
            return;
        }
        // Removing and re-adding at the same index keeps the size and the neighbours' order.
        items.remove(pos);
        items.add(pos,item);
    }

    /**
     * 清空数据并刷新
     */
    public void showInstalled(){
        // Drops the list itself, so getCount reports 0 and the next edit starts a new list.
        if (null!= items){
          items.clear();
            items = null;
            this.notifyDataSetChanged();
        }
    }

    /**
     * 常规获取ListData的方法
     * @return
     */
    public List<T> resetTask() {
        if (null != items)
            return items;
        else
            return null;
    }

    /**
     * Keeps the caller's list without copying or refreshing, so later edits here change that list
     * too.
     */
    public void assignItems(List<T> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        if (items != null && i < items.size()) {
            return items.get(i);
        } else {
            return null;
        }
    }

    /**
     * 替换数据并刷新
     *
     * @param newData 新数据
     */
    public void swapItems(List<T> newData) {
        items=newData;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids change when rows are inserted or removed.
        return i;
    }

}
