/*
 * Shows a confirmation dialog whose message and confirm-button text come from the "content" and
 * "confirmTxt" argument strings. onCreate sets the dialog style and onCreateView inflates the
 * layout and clears the window background. onActivityCreated runs after the view exists; it reads
 * the arguments, fills the views and attaches the click handler. Both buttons dismiss the dialog,
 * and only confirm then calls the registered OnButtonClickListener, if one is set.
 */
package com.zentafen.message.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.message.R;

/**
  * 弹框
  */
public class AlertMessageDialog extends DialogFragment {

    private Button confirmView;
    private Button cancelView;
    private String content;
    /**
     * Optional. If it is still null when confirm is pressed, the dialog only closes.
     */
    private OnButtonClickListener onButtonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * The framework recreates fragments through this empty public constructor, so data must come
     * in through arguments.
     */
    public AlertMessageDialog(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert_message, container, false);
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments both texts stay null, and the views show empty text.
        String confirmTxt = null;
        Bundle bundle = super.getArguments();
        View rootView = super.getView();
        if(bundle != null){
            confirmTxt = bundle.getString("confirmTxt");
            content = bundle.getString("content");
        }
        TextView contentView = rootView.findViewById(R.id.dialog_alert_message_content_tv);
        confirmView = rootView.findViewById(R.id.dialog_alert_message_confirm_bt);
        cancelView = rootView.findViewById(R.id.dialog_alert_message_cancel_bt);
        confirmView.setText(confirmTxt);
        contentView.setText(content);
        // Listeners can only be attached after the buttons are looked up above.
        initListener();
    }

    private void initListener(){
        cancelView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {

            if (v.getId() == R.id.dialog_alert_message_cancel_bt) {
                // dismissAllowingStateLoss does not throw when the state has already been saved.
                dismissAllowingStateLoss();

            } else if (v.getId() == R.id.dialog_alert_message_confirm_bt) {
                // The dialog is dismissed first, so the confirm callback runs while it is already
                // closing.
                dismissAllowingStateLoss();
                if(onButtonClickListener != null){
                    onButtonClickListener.onConfirmClick();
                }
            }
        }
    }

    public interface OnButtonClickListener{
        void onConfirmClick();
    }
}
