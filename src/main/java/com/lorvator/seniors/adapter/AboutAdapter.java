/*
 * List adapter that shows the content of each QuestionInfo as one styled text row. Rows are
 * recycled through a ViewHolder kept in the view's tag, and the styling is applied only once, when
 * a row is first inflated.
 */
package com.lorvator.seniors.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentafen.library.adapter.GeneralAdapter;
import com.zentafen.library.application.App;
import com.lorvator.seniors.R;
import com.lorvator.seniors.entitiy.QuestionInfo;

import java.util.List;

public class AboutAdapter extends GeneralAdapter<QuestionInfo> {

    /**
     * A null list leaves the adapter empty instead of failing; otherwise its items are added to
     * the inherited objects list.
     */
    public AboutAdapter(Context context, List<QuestionInfo> questionInfos) {
      super(context);
      if (null != questionInfos) {
        this.objects.addAll(questionInfos);
      }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder holder;

      // Only a freshly inflated row gets a new holder; a recycled row reuses the holder in its tag
      // and keeps the styling it got at creation.
      if (convertView == null) {
        convertView = LayoutInflater.from(App.mContext).inflate(R.layout.other_text_item, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      QuestionInfo questionInfo = (QuestionInfo) getItem(position);

      holder.textView.setText(questionInfo.getContent());

      return convertView;
    }

    static class ViewHolder {
      TextView textView;

      /**
       * The cast requires the root of other_text_item to be a TextView. The row is full width and
       * item_50 high, with item_15 padding on both sides, a ripple background and black text.
       */
      public ViewHolder(View convertView) {
        this.textView = (TextView) convertView;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_50));
        textView.setBackgroundResource(R.drawable.android_ripple_style);
        textView.setPadding(App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15), 0, App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15), 0);
        textView.setLayoutParams(params);
        textView.setTextColor(Color.BLACK);
      }
    }
}
