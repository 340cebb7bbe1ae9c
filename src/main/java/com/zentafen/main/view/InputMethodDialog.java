/*
 * Full-screen dialog with one text field that edits a text and hands it back through
 * OnInputListener. onCreate sets the style. onCreateView inflates the layout and sets the window
 * to resize for the soft keyboard. onActivityCreated finds the views, fills the field from the
 * "content" argument, focuses it and wires the listeners. Send returns the text only when it is
 * not empty, with isResult true. The empty view returns the current text, even if empty, with
 * isResult false. Both paths then dismiss.
 */
package com.zentafen.main.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

/**
 * 输入法弹框
 */
public class InputMethodDialog extends DialogFragment {

    private EditText contentEt;
    private View emptyView, sendView;
    private OnInputListener onInputListener;

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_input_method, container, false);
        // Resize mode shrinks the window when the keyboard opens, rather than letting the keyboard
        // pan over the layout.
        super.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = super.getView();
        Bundle bundle = super.getArguments();
        contentEt = view.findViewById(R.id.dialog_input_method_content_et);
        emptyView = view.findViewById(R.id.dialog_input_method_empty_view);
        sendView = view.findViewById(R.id.dialog_input_method_send_view);

        // With no arguments the field starts empty; a missing "content" key also gives null, which
        // leaves the field empty.
        if (bundle != null) {
            String content = bundle.getString("content");
            contentEt.setText(content);
        }

        contentEt.requestFocus();

        initListener();
    }

    /**
     * 初始化点击事件
     */
    private void initListener() {
        sendView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String content = contentEt.getText().toString();

                // An empty field shows a toast and keeps the dialog open; the listener is not
                // called on this path.
                if (StringUtils.isEmpty(content)) {
                    UIHelper.showToast(R.string.not_submit_content);
                } else {
                    if (onInputListener != null) {
                        onInputListener.onResult(content, true);
                    }
                    dismissAllowingStateLoss();
                }
            }
        });
        // Counts as closing without sending, but still hands back whatever has been typed so far.
        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onInputListener != null) {
                    String content = contentEt.getText().toString();
                    onInputListener.onResult(content, false);
                }

                dismissAllowingStateLoss();
            }
        });

        contentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send key goes through sendView, so it gets the same empty check.
                // Returning true for every action consumes all editor actions, not only send.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendView.performClick();
                }
                return true;
            }
        });
    }

    /**
     * isResult is true from the send path and false from the empty-view path.
     */
    public interface OnInputListener {
        void onResult(String content, boolean isResult);
    }
}
