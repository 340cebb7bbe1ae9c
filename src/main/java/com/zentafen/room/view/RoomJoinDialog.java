/*
 * Dialog that shows a hint built from the room's coin count and offers three actions: get coins,
 * upgrade membership or close. onCreate sets the style, and onCreateView inflates the layout on a
 * transparent window. onActivityCreated reads the RoomInfo argument, fills in the hint and wires
 * the three views to onClick. Each click reports a code to the listener given through
 * setOnClickListener and then dismisses the dialog.
 */
package com.zentafen.room.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.utils.UIHelper;
import com.zentafen.room.R;
import com.zentafen.room.entity.RoomInfo;

public class RoomJoinDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Optional; when it is null, clicks still dismiss the dialog but report nothing.
     */
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so that the theme applies to it.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_room_join, container, false);
        // The window is made transparent so that only the inflated layout's own background shows.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //透明背景
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        // Callers must put a RoomInfo under "roomInfo" in the arguments. With no arguments this
        // line throws a NullPointerException, and with no entry the getCoins call below throws
        // one.
        RoomInfo roomInfo = super.getArguments().getParcelable("roomInfo");
        View close_view = view.findViewById(R.id.dialog_room_join_close_view);
        TextView hint_tv = view.findViewById(R.id.dialog_room_join_hint_tv);
        View get_coins_view = view.findViewById(R.id.dialog_room_join_get_coins_view);
        View upgrade_member_bt = view.findViewById(R.id.dialog_room_join_upgrade_member_bt);

        // Formats lab_not_to_join_hint with the room's coin count.
        hint_tv.setText(UIHelper.getString(R.string.lab_not_to_join_hint, roomInfo.getCoins()));

        upgrade_member_bt.setOnClickListener(this);
        get_coins_view.setOnClickListener(this);
        close_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The codes sent are 1 for get coins, 2 for upgrade member and 0 for close.
        if (v.getId() == R.id.dialog_room_join_get_coins_view) {
            if(null != onClickListener) {
                onClickListener.onOperateClick(1);
            }
        } else if (v.getId() == R.id.dialog_room_join_upgrade_member_bt) {
            if(null != onClickListener) {
                onClickListener.onOperateClick(2);
            }
        } else if (v.getId() == R.id.dialog_room_join_close_view) {
            if(null != onClickListener) {
                onClickListener.onOperateClick(0);
            }
        }
        // Runs after every click. Allowing state loss lets the dismiss go through even after the
        // state has been saved.
        super.dismissAllowingStateLoss();
    }

    public interface OnClickListener {
        /**
         * position carries the click code 0, 1 or 2 from onClick, not a list position.
         */
        void onOperateClick(int position);
    }
}
