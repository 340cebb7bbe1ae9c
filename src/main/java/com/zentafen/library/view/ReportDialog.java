/*
 * Dialog fragment with three report-reason buttons. Each tap sends the tapped button's label as
 * the report type, together with the dialog itself, to the optional UserReportListener. The dialog
 * does not close on its own, so the receiver can dismiss it through the fragment it is passed.
 */
package com.zentafen.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;
import com.zentafen.library.listener.NoDoubleClickListener;

public class ReportDialog extends DialogFragment {

    private UserReportListener userReportListener;

    public void setUserReportListener(UserReportListener userReportListener){
        this.userReportListener = userReportListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_repost, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        // The buttons are looked up here, after onCreateView has produced the view.
        Button operateBt1 = view.findViewById(R.id.dialog_report_operate_bt1);
        Button operateBt2 = view.findViewById(R.id.dialog_report_operate_bt2);
        Button operateBt3 = view.findViewById(R.id.dialog_report_operate_bt3);

        operateBt1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The label text is the report type, so changing a button's text in the layout
                // changes what the host receives.
                Button button = (Button) v;
                // Without a listener, a tap does nothing.
                if(userReportListener != null){
                    userReportListener.userReportClick(ReportDialog.this, button.getText().toString());
                }
            }
        });
        operateBt2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Button button = (Button) v;
                if(userReportListener != null){
                    userReportListener.userReportClick(ReportDialog.this, button.getText().toString());
                }
            }
        });
        operateBt3.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Button button = (Button) v;
                if(userReportListener != null){
                    userReportListener.userReportClick(ReportDialog.this, button.getText().toString());
                }
            }
        });
    }

    public interface UserReportListener {
        /**
         * dialogFragment is the dialog that was tapped, and reportType is the tapped button's
         * displayed text.
         */
        void userReportClick(DialogFragment dialogFragment, String reportType);
    }
}
