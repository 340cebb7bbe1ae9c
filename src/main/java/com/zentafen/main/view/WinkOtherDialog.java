/*
 * Dialog for a free-text message with a live length counter and a minimum of 10 characters. The
 * fragment itself is the TextWatcher on the field. Each change redraws a counter such as "7/100",
 * red below 10 and green from 10 up. Confirm passes the text to OnConfirmListener only when it is
 * long enough and then dismisses; cancel just dismisses.
 */
package com.zentafen.main.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

/**
 * wink其他留言框
 */
public class WinkOtherDialog extends DialogFragment implements TextWatcher {

    private TextView minLengthTv;
    private Button confirmBt, cancelBt;
    private EditText contentEt;
    private OnConfirmListener onConfirmListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wink_other, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = super.getArguments();
        View view = super.getView();

        minLengthTv = view.findViewById(R.id.dialog_wink_other_min_length_tv);
        confirmBt = view.findViewById(R.id.dialog_wink_other_confirm_bt);
        contentEt = view.findViewById(R.id.dialog_wink_other_content_et);
        TextView titleTv = view.findViewById(R.id.dialog_wink_other_title_tv);
        cancelBt = view.findViewById(R.id.dialog_wink_other_cancel_bt);

        if (args != null) {
            // Without arguments the title keeps whatever text the layout gives it.
            titleTv.setText(args.getString("title"));
        }

        // The keyboard is requested for the field before the listeners are wired.
        UIHelper.showKeyBoard(contentEt);

        initListener();
    }

    private void initListener() {
        confirmBt.setOnClickListener(new ClickListener());
        cancelBt.setOnClickListener(new ClickListener());
        contentEt.addTextChangedListener(this);
        // Setting the text after the watcher is added fires onTextChanged once, so the counter
        // shows a red "0/100" as soon as the dialog opens.
        contentEt.setText(null);
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.dialog_wink_other_cancel_bt) {
                WinkOtherDialog.this.dismissAllowingStateLoss();
            } else if (v.getId() == R.id.dialog_wink_other_confirm_bt) {
                String content = contentEt.getText().toString();

                // Counts every character, spaces included; nine or fewer keeps the dialog open and
                // shows a toast built with the number 10.
                if (content.length() < 10) {
                    UIHelper.showToast(UIHelper.getString(R.string.lab_enter_last_characters, 10));
                } else {
                    if (onConfirmListener != null) {
                        // Called before the dismiss below, so the listener gets the text while the
                        // dialog is still showing.
                        onConfirmListener.getValue(content);
                    }

                    WinkOtherDialog.this.dismissAllowingStateLoss();
                }
            }
        }
    }

    public interface OnConfirmListener {
        void getValue(String value);
    }
    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter trims first, so leading and trailing spaces do not count toward the shown
        // number or its color.
        int length = s.toString().trim().length();
        String colorText;

        if (length >= 10) {
            colorText = "#008000";
        } else {
            colorText = "#ff0000";
        }

        // The 100 is fixed text in this string.
        String minLengthText = "<font color='" + colorText + "'>" + length + "</font>/100";
        // Html.fromHtml turns the font tag into color on the number only: 12 characters show a
        // green "12" followed by plain "/100".
        minLengthTv.setText(Html.fromHtml(minLengthText));
    }

    @Override
    public void afterTextChanged(Editable s) { }
}
