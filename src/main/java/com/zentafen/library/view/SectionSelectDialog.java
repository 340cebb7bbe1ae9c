/*
 * Lets the user choose a range from one string list passed in the arguments, using two
 * NumberPickers and an optional reset button. onActivityCreated builds a max list without the
 * first difference entries and a min list without the last ones, so the two pickers' indexes are
 * offset against each other. The two value-change listeners keep the min index no higher than the
 * max index. Confirm reports data indexes through OnConfirmListener, reset reports a fixed pair,
 * and every button closes the dialog.
 */
package com.zentafen.library.view;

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

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Height select dialog.
 */

public class SectionSelectDialog extends DialogFragment {

    private NumberPicker minHeightPicker;
    private NumberPicker maxHeightPicker;
    private View emptyView;
    private View confirmView;
    private View reSetView;
    private TextView headerTv;

    /**
     * Optional. When it is unset, confirm and reset only close the dialog.
     */
    private OnConfirmListener onConfirmListener;
    // 差值
    private int difference = 0;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dialog 从底部往上脚移动.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_section_select, container, false);
        // 弹窗背景透明.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = super.getArguments();
        View view = super.getView();

        int maxValue = 0;
        int minValue = 0;
        boolean isReset = false;
        String headerTitle = null;
        List<String> maxData = null;
        List<String> minData = null;
        // maxValue and minValue arrive as indexes into data.
        if (bundle != null) {
            headerTitle = bundle.getString("headerTitle");
            ArrayList<String> data = bundle.getStringArrayList("data");
            difference = bundle.getInt("difference");
            isReset = bundle.getBoolean("isReset");
            maxValue = bundle.getInt("maxValue");
            minValue = bundle.getInt("minValue");

            // 最大值列表去掉了前 difference 项, 下标随之偏移.
            maxValue = maxValue - difference;

            // Both lists are copies, so trimming one leaves data and the other list intact. For
            // example, 10 entries with a difference of 2 give a max list of data[2..9] and a min
            // list of data[0..7], and a maxValue of 9 becomes picker index 7.
            maxData = new ArrayList<>(data);
            minData = new ArrayList<>(data);
            if (difference > 0) {
                for (int i = 0; i < difference; i++) {
                    maxData.remove(0);
                }
                for (int i = 0; i < difference; i++) {
                    minData.remove(minData.size() - 1);
                }
            }
        }


        this.minHeightPicker = view.findViewById(R.id.dialog_select_select_min_height_picker);
        this.maxHeightPicker = view.findViewById(R.id.dialog_select_select_max_height_picker);
        this.confirmView = view.findViewById(R.id.dialog_section_select_confirm_bt);
        this.emptyView = view.findViewById(R.id.dialog_section_select_empty_view);
        this.headerTv = view.findViewById(R.id.dialog_section_select_header_tv);
        this.reSetView = view.findViewById(R.id.dialog_section_select_reset_bt);

        // The reset button is shown only when isReset is true.
        this.reSetView.setVisibility(isReset ? View.VISIBLE : View.GONE);
        this.headerTv.setText(headerTitle);

        // 最高.
        this.maxHeightPicker.setMinValue(0);
        // Display strings replace the numbers, so the picker range has to run from 0 to size-1 to
        // match the array length.
        this.maxHeightPicker.setMaxValue(maxData.size() - 1);
        String[] values = maxData.toArray(new String[0]);
        this.maxHeightPicker.setDisplayedValues(values);
        this.maxHeightPicker.setOnLongPressUpdateInterval(200);
        this.maxHeightPicker.setWrapSelectorWheel(false); // 禁止循环滚动.
        this.maxHeightPicker.setClickable(false);
        this.maxHeightPicker.setFocusable(false);
        // Focus is removed from the inner text field as well, so the value changes only by
        // scrolling.
        this.maxHeightPicker.findViewById(R.id.np__numberpicker_input).setFocusable(false);    //禁止输入.
        this.maxHeightPicker.setValue(maxValue);
        this.maxHeightPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Indexes are compared here, not data positions. Max index i stands for data[i +
                // difference], so keeping min at or below max keeps the chosen entries at least
                // difference apart. With both pickers at index 3, the range is data[3] to data[5].
                int minValue = SectionSelectDialog.this.minHeightPicker.getValue();

                // 最大值小于min时, 动态调整min值.
                if (minValue > newVal) {
                    SectionSelectDialog.this.minHeightPicker.setValue(newVal);
                }
            }
        });


        // 最小.
        this.minHeightPicker.setMinValue(0);
        this.minHeightPicker.setMaxValue(minData.size() - 1);
        String[] minValues = minData.toArray(new String[0]);
        this.minHeightPicker.setDisplayedValues(minValues);
        this.minHeightPicker.setOnLongPressUpdateInterval(200);
        this.minHeightPicker.setWrapSelectorWheel(false); // 禁止循环滚动.
        this.minHeightPicker.setClickable(false);
        this.minHeightPicker.setFocusable(false);
        this.minHeightPicker.findViewById(R.id.np__numberpicker_input).setFocusable(false);    //禁止输入.
        this.minHeightPicker.setValue(minValue);
        this.minHeightPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // This mirrors the max listener: raising min above max pulls max up to the same
                // index.
                int maxValue = SectionSelectDialog.this.maxHeightPicker.getValue();

                // 最小值大于max时, 动态调整max值.
                if (maxValue < newVal) {
                    SectionSelectDialog.this.maxHeightPicker.setValue(newVal);
                }
            }
        });

        this.initListener();
    }

    private void initListener() {
        this.emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                SectionSelectDialog.this.dismissAllowingStateLoss();
            }
        });

        this.confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                int maxValue = SectionSelectDialog.this.maxHeightPicker.getValue();
                int minValue = SectionSelectDialog.this.minHeightPicker.getValue();
                if (SectionSelectDialog.this.onConfirmListener != null) {
                    // Max is turned back into a data index by adding difference. Min needs no
                    // change because the min list keeps the start of data.
                    SectionSelectDialog.this.onConfirmListener.getValue(maxValue + difference, minValue);
                }

                SectionSelectDialog.this.dismissAllowingStateLoss();
            }
        });

        this.reSetView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (SectionSelectDialog.this.onConfirmListener != null) {
                    // Reset skips the pickers and reports -198 for both values.
                    SectionSelectDialog.this.onConfirmListener.getValue(-198, -198);
                }

                SectionSelectDialog.this.dismissAllowingStateLoss();
            }
        });
    }

    public interface OnConfirmListener {
        void getValue(int max, int min);
    }
}
