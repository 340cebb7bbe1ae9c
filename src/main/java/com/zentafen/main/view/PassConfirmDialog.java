/*
 * Dialog that asks for a password and passes it to OnConfirmListener. The window background is
 * made transparent in onCreateView. Views are found and wired in onActivityCreated. One
 * ClickListener class routes clicks by view id. Forgot-password opens a routed screen and closes
 * the dialog, cancel just closes it, and confirm checks the length before handing over the
 * password.
 */
package com.zentafen.main.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

/**
 * 密码确认弹框
 */
public class PassConfirmDialog extends DialogFragment {

    private TextView forgotPassTv;
    private Button confirmBt, cancelBt;
    private EditText passEt;
    private OnConfirmListener onConfirmListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pass_confirm, container, false);
        // A transparent window background leaves only the inflated layout visible around the
        // content.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = super.getView();
        forgotPassTv = view.findViewById(R.id.dialog_pass_forgot_tv);
        confirmBt = view.findViewById(R.id.dialog_pass_confirm_bt);
        cancelBt = view.findViewById(R.id.dialog_pass_cancel_bt);
        passEt = view.findViewById(R.id.dialog_pass_et);

        initListener();
    }

    private void initListener() {
        // Each view gets its own ClickListener instance; which branch runs depends only on the
        // clicked view's id.
        forgotPassTv.setOnClickListener(new ClickListener());
        confirmBt.setOnClickListener(new ClickListener());
        cancelBt.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.dialog_pass_forgot_tv) {
                // Navigates by route path through ARouter before dismissing; anything typed into
                // the field is discarded.
                ARouter.getInstance().build("/sign/ForgotPassActivity").navigation();
                PassConfirmDialog.this.dismissAllowingStateLoss();
            } else if (v.getId() == R.id.dialog_pass_cancel_bt) {
                PassConfirmDialog.this.dismissAllowingStateLoss();
            } else if (v.getId() == R.id.dialog_pass_confirm_bt) {
                String password = passEt.getText().toString();

                // Only length is checked and spaces count: "12345" shows the toast and keeps the
                // dialog open, while "123456" passes.
                if (password.length() < 6) {
                    UIHelper.showToast(R.string.password_length_error);
                } else {
                    if (onConfirmListener != null) {
                        // Called before the dismiss below, so the listener gets the value while
                        // the dialog is still showing.
                        onConfirmListener.getValue(password);
                    }

                    PassConfirmDialog.this.dismissAllowingStateLoss();
                }
            }
        }
    }

    public interface OnConfirmListener {
        void getValue(String value);
    }

    /**
     * With no listener set, a valid password just closes the dialog.
     */
    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
