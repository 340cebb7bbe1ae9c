/*
 * Base RecyclerView adapter that keeps items in an ArrayList, with subclasses supplying view
 * holders and binding. Refresh, delete and clear change the list and call notifyDataSetChanged.
 * onMove and onSwiped change the list and send the finer notifyItemMoved and notifyItemRemoved,
 * which fits drag and swipe gestures. getPosition finds an item's index for those calls.
 */
package com.zentafen.library.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ================================================
 * 通用型Recycler Adapter
 * 备注:可以自定义ArrayList<T></>
 * ================================================
 */
public abstract class GeneralRecyclerAdapter<T, A extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<A> {

    protected Context mContext;               // 上下文
    protected ArrayList<T> objects;           // 数据

    public GeneralRecyclerAdapter(Context mContext) {
        this.mContext = mContext;
        this.objects = new ArrayList<>();
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for a position outside the list.
     */
    public T getItemObj(int position) {
        return objects.get(position);
    }

    public ArrayList<T> getObjects() {
        return objects;
    }

    @Override
    public int getItemCount() {
        // Always equals the current list size.
        return getObjCount();
    }

    public int getObjCount() {
        return objects.size();
    }

    /**
     * true replaces the contents and false appends; both end in one notify.
     */
    public void onRefresh(List<T> objs, boolean isRemoveAll) {
        if (isRemoveAll) {
            this.objects.clear();
        }
        onRefresh(objs);
    }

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
        this.objects.remove(obj);
        super.notifyDataSetChanged();
    }

    public void clear() {
        this.objects.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Adjacent swaps carry the item to its target and shift the others by one: [A,B,C,D] from 0 to
     * 2 gives [B,A,C,D] then [B,C,A,D], which matches notifyItemMoved.
     */
    public void onMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.objects, i, i + 1);
            }
        } else {
            // Also covers equal positions, where no swap runs but the move is still notified.
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.objects, i, i - 1);
            }
        }
        super.notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes by equality and notifies at the given position, so the caller must pass obj's
     * position, for example from getPosition before the removal.
     */
    public void onSwiped(Object obj, int position) {
        this.objects.remove(obj);
        super.notifyItemRemoved(position);
    }

    public int getPosition(Object obj) {
        // Uses equals and returns -1 when obj is absent.
        return this.objects.indexOf(obj);
    }
}
