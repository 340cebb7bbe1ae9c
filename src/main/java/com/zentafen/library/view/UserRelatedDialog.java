/*
 * Shows a dialog with a title, a content text and two buttons whose label, background and text
 * color come from a serialized UserRelatedInfo in the fragment arguments. The caller puts "title",
 * "content" and "userRelatedInfo" into the arguments and sets a listener before showing it.
 * onCreate applies the style, onCreateView inflates the layout, and onActivityCreated binds the
 * arguments to the views. Button taps are forwarded to the listener together with the dialog
 * itself, so the caller decides whether to dismiss it.
 */
package com.zentafen.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.UserRelatedInfo;
import com.zentafen.library.listener.NoDoubleClickListener;

public class UserRelatedDialog extends DialogFragment {

    /**
     * Callback for the two buttons; each method receives the dialog so the handler can dismiss it
     * or read its state.
     */
    public interface UserRelatedListener {

        void operateBt1Click(DialogFragment dialog);

        void operateBt2Click(DialogFragment dialog);

    }


    /**
     * Stays null unless setUserRelatedListener is called; clicks are then ignored.
     */
    private UserRelatedListener userRelatedListener;

    public void setUserRelatedListener(UserRelatedListener userRelatedListener) {
        this.userRelatedListener = userRelatedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the framework builds the Dialog, or it has no
        // effect.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_user_related, container, false);
        // A transparent window background means only the inflated layout's own drawing is visible,
        // not the default dialog frame.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle bundle = super.getArguments();
        // Without arguments, title and content are null, and TextView.setText(null) shows empty
        // text.
        String title = bundle != null ? bundle.getString("title") : null;
        String content = bundle != null ? bundle.getString("content") : null;
        UserRelatedInfo userRelatedInfo = bundle != null ? (UserRelatedInfo) bundle.getSerializable("userRelatedInfo") : null;

        TextView titleTv = view.findViewById(R.id.dialog_user_related_title_tv);
        TextView contentTv = view.findViewById(R.id.dialog_user_related_content_tv);
        Button operateBt1 = view.findViewById(R.id.dialog_user_related_operate_bt1);
        Button operateBt2 = view.findViewById(R.id.dialog_user_related_operate_bt2);

        operateBt1.setText(userRelatedInfo.getButTxt1());
        operateBt1.setBackgroundResource(userRelatedInfo.getButBgResId1());
        // The color fields hold color resource ids, which are resolved here against the
        // application context.
        operateBt1.setTextColor(ContextCompat.getColor(App.mContext, userRelatedInfo.getButTxtColor1()));

        operateBt2.setText(userRelatedInfo.getButTxt2());
        operateBt2.setBackgroundResource(userRelatedInfo.getButBgResId2());
        operateBt2.setTextColor(ContextCompat.getColor(App.mContext, userRelatedInfo.getButTxtColor2()));

        operateBt1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (userRelatedListener != null) {
                    // Passing the fragment instance lets the handler dismiss this exact dialog.
                    userRelatedListener.operateBt1Click(UserRelatedDialog.this);
                }
            }
        });

        operateBt2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (userRelatedListener != null) {
                    userRelatedListener.operateBt2Click(UserRelatedDialog.this);
                }
            }
        });

        titleTv.setText(title);
        contentTv.setText(content);
    }
}
