/*
 * Dialog that lists the strings from the "items" argument as tappable rows under a "title" and
 * reports the tapped one to OnItemClickListener. onActivityCreated reads the arguments, finds the
 * views, sets the title, wires cancel and then builds the rows. A row tap dismisses first and then
 * calls the listener; cancel only dismisses.
 */
package com.zentafen.main.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.application.App;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.main.R;

/**
 * Wink列表选择框
 */
public class WinkListDialog extends DialogFragment {

    private String title;
    private String[] items;
    private TextView titleTv;
    private Button cancelView;
    private LinearLayout contentLayout;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wink_list, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = super.getArguments();
        View view = super.getView();

        // Without arguments, title and items stay null; initData loops over items, so an "items"
        // array has to be supplied.
        if (args != null) {
            title = args.getString("title");
            items = args.getStringArray("items");
        }

        titleTv = view.findViewById(R.id.dialog_wink_list_title_tv);
        cancelView = view.findViewById(R.id.dialog_wink_list_cancel_bt);
        contentLayout = view.findViewById(R.id.dialog_wink_list_content_layout);
        titleTv.setText(title);

        initListener();
        initData();
    }

    private void initData() {
        // For three items the layout holds children 0 to 5, and labels are read from 0, 2 and 4;
        // this holds only if contentLayout starts with no children.
        for (int i = 0; i < items.length; i++) {
            // Captured as final so each row's listener reports its own string.
            final String item = items[i];

            // 每个条目布局占两个子View，条目位于偶数下标
            LayoutInflater.from(App.mContext).inflate(R.layout.wink_list_item, contentLayout, true);
            TextView itemTv = (TextView) contentLayout.getChildAt(i * 2);
            itemTv.setText(item);
            itemTv.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Dismissal is requested before the listener runs, so the listener runs after
                    // the dialog has begun closing.
                    WinkListDialog.this.dismissAllowingStateLoss();

                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(item);
                    }
                }
            });
        }
    }

    private void initListener() {
        cancelView.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // Only the cancel button is given this listener, so this branch is the only one that
            // can run.
            if (v.getId() == R.id.dialog_wink_list_cancel_bt) {
                WinkListDialog.this.dismissAllowingStateLoss();
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }
}
