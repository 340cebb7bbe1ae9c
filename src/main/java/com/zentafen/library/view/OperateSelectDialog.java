/*
 * Dialog fragment that offers report, block and cancel actions. Its views are bound in
 * onActivityCreated, once the layout from onCreateView exists, and every action closes the dialog.
 * Report and block first notify the optional OperateListener.
 */
package com.zentafen.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;
import com.zentafen.library.listener.NoDoubleClickListener;

/**
 * 举报屏蔽弹窗
 */
public class OperateSelectDialog extends DialogFragment {

    /**
     * All four are bound in onActivityCreated. emptyView and cancelView only dismiss the dialog,
     * while reportView and blockView also call the listener.
     */
    private View reportView, cancelView, blockView, emptyView;

    private OperateListener operateListener;

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_operate_select, container, false);
        // A transparent window background lets only the layout's own shapes show.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        reportView = view.findViewById(R.id.dialog_operate_select_report_view);
        cancelView = view.findViewById(R.id.dialog_operate_select_cancel_view);
        blockView = view.findViewById(R.id.dialog_operate_select_block_view);
        emptyView = view.findViewById(R.id.dialog_operate_select_empty_view);
        initListener();
    }

    private void initListener(){
        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        cancelView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        reportView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The listener is optional; without one the tap just closes the dialog.
                if(operateListener != null){
                    operateListener.onReport();
                }
                // Dismissal comes after the callback, so the host's handler runs while the dialog
                // is still attached.
                dismissAllowingStateLoss();
            }
        });
        blockView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if(operateListener != null){
                    operateListener.onBlock();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Set through setOperateListener before the dialog is shown. onReport and onBlock map to the
     * report and block views.
     */
    public interface OperateListener {
        void onReport();
        void onBlock();
    }
}
