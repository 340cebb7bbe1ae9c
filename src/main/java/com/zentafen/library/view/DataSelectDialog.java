/*
 * Shows a dialog for picking items from a list, either several with checkboxes or one with radio
 * buttons. onActivityCreated reads the fragment arguments, builds one row per item in allData,
 * pre-checks the rows that match selectData and wires the buttons. Confirm gathers the checked
 * rows' tagged items, passes them to OnConfirmListener and dismisses the dialog. Reset passes an
 * empty list and dismisses. Tapping the empty area dismisses without calling the listener. The two
 * check-change callbacks keep the confirm button enabled only while at least one row is checked.
 */
package com.zentafen.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.listener.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

public class DataSelectDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Optional; each place that reports a result checks it for null first.
     */
    private OnConfirmListener onConfirmListener;
    private LinearLayout contentView;
    private View emptyView, confirmView, reSetView;
    private TextView headerTv;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener)
    {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so that it is in place before the dialog is built.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_data_select, container, false);
        // Clears the window background so that only the inflated layout is drawn.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle bundle = super.getArguments();
        // When isTransparent is true, the dim amount is set to zero, so the screen behind the
        // dialog is not darkened.
        if ((bundle != null) && bundle.getBoolean("isTransparent", false))
        {
            super.getDialog().getWindow().setDimAmount(0.0f);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = super.getArguments();
        View view = super.getView();

        // 基础数据
        boolean isMultiple = false;
        String headerTitle = null;
        ArrayList<MutableArray> allData = null;
        ArrayList<MutableArray> selectData = null;

        // 初始化传递进来的数据
        boolean isReset = false;

        // Without arguments the dialog uses its defaults: single choice, no title, no reset button
        // and no rows.
        if (bundle != null)
        {
            isReset = bundle.getBoolean("isReset");

            isMultiple = bundle.getBoolean("isMultiple");
            headerTitle = bundle.getString("headerTitle");
            allData = bundle.getParcelableArrayList("allData");
            selectData = bundle.getParcelableArrayList("selectData");
        }

        // 初始化控件
        contentView = view.findViewById(R.id.dialog_data_select_content_view);
        confirmView = view.findViewById(R.id.dialog_data_select_confirm_bt);
        emptyView = view.findViewById(R.id.dialog_data_select_empty_view);
        reSetView = view.findViewById(R.id.dialog_data_select_reset_bt);
        headerTv = view.findViewById(R.id.dialog_data_select_header_tv);

        // The reset button is shown only when the caller asks for it with isReset.
        reSetView.setVisibility(isReset ? View.VISIBLE : View.GONE);

        // 初始化数据
        initData(allData, selectData, isMultiple);
        // 初始化头部
        headerTv.setText(headerTitle);
        // 初始化监听器
        initListener(isMultiple);
    }

    /**
     * Adds the item rows to contentView, so it must run after contentView has been looked up in
     * onActivityCreated.
     */
    private void initData(List<MutableArray> allData, List<MutableArray> selectData, boolean isMultiple)
    {
        if (allData != null)
        {
            if (isMultiple)
            {
                for (int index = 0; index < allData.size(); index++)
                {
                    LayoutInflater.from(App.mContext).inflate(R.layout.data_check_item, contentView, true);
                    // Assumes that each inflate of the item layout appends exactly two children to
                    // contentView, with the CheckBox first; for example, the item at index 2 is
                    // read from child 4.
                    CheckBox checkBox = (CheckBox) contentView.getChildAt(index * 2);

                    MutableArray item = allData.get(index);
                    // The listener is attached before setChecked below, so a pre-checked row also
                    // updates the confirm button's enabled state.
                    checkBox.setOnCheckedChangeListener(this);
                    checkBox.setText(item.getKey());
                    checkBox.setTag(item);
                    if (selectData != null)
                    {
                        for (MutableArray select : selectData)
                        {
                            // A row counts as selected only when both its id and its key equal
                            // those of an entry in selectData; break stops at the first match.
                            if (item.getId().equals(select.getId())
                                    && item.getKey().equals(select.getKey()))
                            {
                                checkBox.setChecked(true);
                                break;
                            }
                        }
                    }
                }
            }
            else
            {
                // The group is added as contentView's first child, which is where the confirm
                // handler looks for it.
                RadioGroup radioGroup = new RadioGroup(App.mContext);
                radioGroup.setOnCheckedChangeListener(this);
                this.contentView.addView(radioGroup);

                for (int index = 0; index < allData.size(); index++)
                {
                    LayoutInflater.from(App.mContext).inflate(R.layout.data_radio_item, radioGroup, true);
                    // As with the checkboxes, assumes two children per inflated row with the
                    // RadioButton first, so item 1 is read from child 2.
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(index * 2);

                    MutableArray item = allData.get(index);
                    radioButton.setText(item.getKey());
                    radioButton.setTag(item);
                    if (selectData != null)
                    {
                        for (MutableArray select : selectData)
                        {
                            if (item.getId().equals(select.getId())
                                    && item.getKey().equals(select.getKey()))
                            {
                                // Checking a button inside the group triggers the group callback,
                                // which enables confirm. If selectData matches several rows, the
                                // last one checked remains the only checked button.
                                radioButton.setChecked(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * isMultiple is captured by the click handlers, so the confirm handler reads the same kind of
     * rows that initData built.
     */
    private void initListener(boolean isMultiple)
    {
        emptyView.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View view)
            {
                // Closes the dialog without calling the listener, so the caller receives no
                // result.
                dismissAllowingStateLoss();
            }
        });
        confirmView.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View view)
            {
                List<MutableArray> selectData = new ArrayList<>();
                if (isMultiple)
                {
                    // Only CheckBox children are read; the other child in each row pair is
                    // skipped.
                    int childCount = contentView.getChildCount();
                    for (int index = 0; index < childCount; index++)
                    {
                        View childView = contentView.getChildAt(index);
                        if (childView instanceof CheckBox)
                        {
                            CheckBox checkBox = (CheckBox) childView;
                            if (checkBox.isChecked())
                            {
                                selectData.add((MutableArray) checkBox.getTag());
                            }
                        }
                    }
                }
                else
                {
                    // The callback's -1 means that no button is checked, and then the list stays
                    // empty.
                    RadioGroup radioGroup = (RadioGroup) contentView.getChildAt(0);
                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                    if (checkedRadioButtonId != -1)
                    {
                        RadioButton radioButton = radioGroup.findViewById(checkedRadioButtonId);
                        selectData.add((MutableArray) radioButton.getTag());
                    }
                }
                if (onConfirmListener != null)
                {
                    // The list passed on holds the item objects taken from the row tags, in row
                    // order.
                    onConfirmListener.getValue(selectData);
                }
                dismissAllowingStateLoss();
            }
        });
        reSetView.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View view)
            {
                // Reset reports an empty list, the same result as confirming with nothing
                // selected.
                List<MutableArray> selectData = new ArrayList<>();
                if (onConfirmListener != null)
                {
                    onConfirmListener.getValue(selectData);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        int checkedRadioButtonId = group.getCheckedRadioButtonId();
        // In single-choice mode, confirm is enabled as soon as any radio button is checked.
        confirmView.setEnabled(checkedRadioButtonId != -1);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Each toggle rescans every checkbox, so confirm is disabled again when the last checked
        // box is unchecked.
        boolean baseEnable = false;
        int childCount = contentView.getChildCount();
        for (int index = 0; index < childCount; index++)
        {
            View childView = contentView.getChildAt(index);
            if (childView instanceof CheckBox)
            {
                CheckBox checkBox = (CheckBox) childView;
                if (checkBox.isChecked())
                {
                    baseEnable = true;
                    break;
                }
            }
        }
        confirmView.setEnabled(baseEnable);
    }

    /**
     * Receives the chosen items on confirm, or an empty list on reset.
     */
    public interface OnConfirmListener
    {
        void getValue(List<MutableArray> selectData);
    }
}
