/*
 * Dialog that wraps DateChooseView. Its arguments set the initial date, the title, the reset
 * button's visibility and whether the background dims. Confirm reads the picker's year, month and
 * day, passes them to the OnConfirmListener if one is set, and dismisses. Tapping the empty area
 * dismisses without reporting anything.
 */
package com.zentafen.library.controls.date;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;
import com.zentafen.library.listener.NoDoubleClickListener;

/**
 * 日期选择弹窗
 */
public class DatePickerDialog extends DialogFragment {

    private DateChooseView dateChooseView;
    private View confirmView;
    private View emptyView;
    private View reSetView;
    private OnConfirmListener onConfirmListener;
    private TextView headerTv;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it is in place before the dialog is built.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_date_select, container, false);
        // The window background is made transparent so only the layout draws. Dimming is also
        // turned off when isTransparent is true.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Bundle arguments = super.getArguments();
        if (arguments != null) {
            boolean isTransparent = arguments.getBoolean("isTransparent", false);
            if (isTransparent) {
                super.getDialog().getWindow().setDimAmount(0f);//背景不变暗
            }
        }
        return inflate;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = super.getArguments();
        View view = super.getView();
        // These defaults apply only when there is no arguments bundle. Once a bundle exists, any
        // missing int key reads as 0 and headerTitle as null.
        int year = 2002;
        int month = 2;
        int day = 22;
        boolean isReset = false;
        String headerTitle = null;
        if (arguments != null) {
            year = arguments.getInt("year");
            // month is handed to init as a 0-based index, while getValue later gets the 1-based
            // month. Passing month 2 and confirming without change reports 3.
            month = arguments.getInt("month");
            isReset = arguments.getBoolean("isReset");
            day = arguments.getInt("dayOfMonth");
            headerTitle = arguments.getString("headerTitle");
        }
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        dateChooseView = view.findViewById(R.id.dialog_date_select_choose_view);
        confirmView = view.findViewById(R.id.dialog_date_select_confirm_bt);
        emptyView = view.findViewById(R.id.dialog_date_select_empty_view);
        reSetView = view.findViewById(R.id.dialog_date_select_reset_bt);
        headerTv = view.findViewById(R.id.dialog_date_select_header_tv);
        reSetView.setVisibility(isReset ? View.VISIBLE : View.GONE);

        /**
         * 初始化 时间控件
         * year 默认显示的年份
         * month 默认显示的月份
         * day 默认显示的几号
         */
        dateChooseView.init(year, month, day);
        //显示文字标题
        headerTv.setText(headerTitle);
        initListener();
    }

    private void initListener() {
        //空白区域的点击事件
        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // dismissAllowingStateLoss lets the dialog close even after the host's state has
                // been saved.
                dismissAllowingStateLoss();
            }
        });
        //确认按钮的点击事件
        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (onConfirmListener != null) {
                    int year = dateChooseView.getYear();
                    int month = dateChooseView.getMonth();
                    int day = dateChooseView.getDayOfMonth();
                    //将选择的具体时间返回给 上一层去
                    onConfirmListener.getValue(year, month, day);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * 选择时间后接口回调传值
     * 传回年月日
     */
    public interface OnConfirmListener {
        /**
         * 传回年月日
         *
         * @param year
         * @param month
         * @param day
         */
        void getValue(int year, int month, int day);
    }
}
