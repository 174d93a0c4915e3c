/*
 * Binds a list of items to rows of one layout: getView takes a fresh or recycled ViewHolder and
 * passes it, with the item, to the subclass's convert, which fills the row. The held list alone
 * gives the count, the items and the positions.
 */
package com.jalverix.guishui.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one row layout. The list given to the constructor is kept by reference, so a
 * caller may change it and call notifyDataSetChanged.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> datas;
    private final int layoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.context = context;
        this.datas = datas;
        this.layoutId = layoutId;
    }

    /**
     * Replaces the held list with a copy, so later changes to the caller's list no longer reach
     * the adapter, and addData then appends to this copy.
     */
    public void setData(List<T> data) {
        this.datas = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        datas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    /**
     * Ids are plain positions, so they change when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        return holder.getRootView();
    }

    protected abstract void convert(ViewHolder holder, T item, int position);
}
