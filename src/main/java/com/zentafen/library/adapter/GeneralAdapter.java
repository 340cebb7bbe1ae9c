/*
 * Base ListView adapter that keeps its items in an ArrayList and leaves row building to subclasses
 * through getView. Items can be appended, replaced, removed or cleared, and every such method
 * calls notifyDataSetChanged so the list redraws.
 */
package com.zentafen.library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ================================================
 * 通用型Adapter
 * 备注:可以自定义ArrayList<T></>
 * ================================================
 */
public class GeneralAdapter<T> extends BaseAdapter {

    protected Context mContext;               // 上下文
    protected ArrayList<T> objects;           // 数据


    public GeneralAdapter(Context mContext) {
        this.mContext = mContext;
        this.objects = new ArrayList<>();
    }

    /**
     * Returns the live list; edits made through it do not call notifyDataSetChanged.
     */
    public ArrayList<T> getObjects() {
        return objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when earlier items are removed.
        return position;
    }

    /**
     * With [a,b] held and [c] passed, false gives [a,b,c] and true gives [c]. Either way there is
     * one notify, from the overload below.
     */
    public void onRefresh(List<T> objs, boolean isRemoveAll) {
        if (isRemoveAll) {
            this.objects.clear();
        }
        onRefresh(objs);
    }

    /**
     * A null list adds nothing but still triggers a redraw.
     */
    public void onRefresh(List<T> objs) {
        if (null != objs) {
            this.objects.addAll(objs);
        }
        super.notifyDataSetChanged();
    }

    public void onRefresh(T obj) {
        if (null != obj) {
            this.objects.add(obj);
        }
        super.notifyDataSetChanged();
    }

    public void delete(T obj) {
        // Removes the first element equal to obj; if none matches, the list is unchanged but a
        // redraw is still requested.
        this.objects.remove(obj);
        super.notifyDataSetChanged();
    }

    public void clear() {
        this.objects.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return null;
    }
}
