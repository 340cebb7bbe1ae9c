/*
 * Lists province, city or district choices as KeyValue items, showing each value as text. The row
 * at mSelectPosition is drawn in the primary color and all others in the text color. The two
 * onRefresh overloads either swap in a new list with its selection or only move the highlight.
 */
package com.zentafen.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.KeyValue;

import java.util.List;

/**
 * ================================================
 * 省/市/区
 * 备注:选中项以主色显示
 * ================================================
 */
public class RegionAdapter extends GeneralAdapter<KeyValue> {

    /**
     * Starts at 0, so the first row is highlighted until a selection is set.
     */
    private int mSelectPosition;


    public RegionAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reuses recycled row views and keeps their ViewHolder in the tag to skip repeated
        // lookups.
        if (null == convertView) {
            convertView = LayoutInflater.from(App.mContext).inflate(R.layout.region_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        KeyValue keyValue = (KeyValue) getItem(position);
        viewHolder.regionTv.setText(keyValue.getValue());

        int colorTxt = ContextCompat.getColor(App.mContext, R.color.colorTxt);
        int colorPrimary = ContextCompat.getColor(App.mContext, R.color.colorPrimary);
        // With mSelectPosition 2, row 2 is primary and the rest use colorTxt. Both branches set a
        // color, because a recycled row may still carry the highlight from before.
        viewHolder.regionTv.setTextColor(position == mSelectPosition ? colorPrimary : colorTxt);

        return convertView;
    }

    public void onRefresh(List<KeyValue> objs, int selectPosition) {
        // Set before the refresh so the single redraw after clearing and adding already uses the
        // new selection.
        mSelectPosition = selectPosition;
        super.onRefresh(objs, true);
    }

    public void onRefresh(int selectPosition) {
        mSelectPosition = selectPosition;
        // Redraws the current list with only the highlight moved.
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView regionTv;

        public ViewHolder(View rootView) {
            // The root view of region_item is cast directly, so that layout's root must be a
            // TextView.
            regionTv = (TextView) rootView;
        }
    }
}
