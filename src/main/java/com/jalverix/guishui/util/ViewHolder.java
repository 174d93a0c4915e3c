/*
 * Caches one inflated row and its child views for list adapters: get inflates a new row or
 * recovers the holder from a recycled row's tag, and the chainable setters find children through a
 * per-row cache.
 */
package com.jalverix.guishui.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One inflated row of a CommonAdapter, kept in the row's tag; child views are looked up once.
 */
public class ViewHolder {

    private final View rootView;
    private final SparseArray<View> views = new SparseArray<>();

    private ViewHolder(View rootView) {
        this.rootView = rootView;
        // get relies on this tag to recover the holder from a recycled row, so the row's tag must
        // not be replaced.
        rootView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getRootView() {
        return rootView;
    }

    public View findView(int id) {
        View view = views.get(id);
        // On a miss the id is looked up in the row and the result is stored; an id the row lacks
        // stays null and is looked up again on every call.
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public ViewHolder setText(int id, String text) {
        ((TextView) findView(id)).setText(text);
        return this;
    }

    public ViewHolder setImageUrl(int id, String url) {
        ImageLoader.getInstance().displayImage(url, (ImageView) findView(id));
        return this;
    }

    public ViewHolder setImage(int id, String url, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, (ImageView) findView(id), options);
        return this;
    }
}
