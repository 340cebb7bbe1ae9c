/*
 * Recycler adapter with no rows of its own: it passes the context to the base adapter, returns no
 * view holder from onCreateViewHolder and binds nothing.
 */
package com.lorvator.seniors.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;

public class PlaceholderAdapter extends GeneralRecyclerAdapter {

    public PlaceholderAdapter(Context mContext) {
        super(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }
}
