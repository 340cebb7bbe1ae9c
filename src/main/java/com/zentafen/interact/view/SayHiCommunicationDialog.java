/*
 * Abstract dialog offering to start a chat with the user passed in the userInfo argument. It shows
 * that user's avatar, VIP badge and a title. The title is the title argument when it is non-empty;
 * otherwise it is a string resource formatted with the user's nickname. Subclasses supply
 * getGenderParams for the gender-based placeholder avatar. Confirm opens the chat screen for that
 * user, and both buttons then notify the optional OnClickListener and close the dialog.
 */
package com.zentafen.interact.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.interact.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import java.util.HashMap;

/**
 * 跟TA交流弹窗
 */
public abstract class SayHiCommunicationDialog extends DialogFragment {
    private View cancelView;
    private View confirmView;
    private BaseUserInfo baseUserInfo;
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(0, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sayhi_communication, container, false);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog background.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle bundle = super.getArguments();
        String title = bundle.getString("title");
        // The arguments must carry userInfo. It is kept in a field because the confirm click reads
        // it again in startChatActivity.
        baseUserInfo = bundle.getParcelable("userInfo");
        // A title that StringUtils.isEmpty rejects is replaced by lab_sayhi_communication_title
        // formatted with the nickname.
        String defText = StringUtils.isEmpty(title) ? UIHelper.getString(R.string
                .lab_sayhi_communication_title, baseUserInfo.getNickName()) : title;
        ImageView avatarIv = view.findViewById(R.id.dialog_sayhi_communication_avatar_iv);
        ImageView typeIv = view.findViewById(R.id.dialog_sayhi_communication_type_iv);
        confirmView = view.findViewById(R.id.dialog_sayhi_communication_confirm_bt);
        cancelView = view.findViewById(R.id.dialog_sayhi_communication_cancel_bt);
        TextView titleTv = view.findViewById(R.id.dialog_sayhi_communication_title_tv);
        // The badge is shown only for VIP users and is removed from the layout otherwise.
        typeIv.setVisibility(baseUserInfo.isVipFlag() ? View.VISIBLE : View.GONE);
        initUserAvatarView(baseUserInfo, avatarIv);
        titleTv.setText(defText);
        initListener();
    }

    private void initUserAvatarView(BaseUserInfo userInfo, ImageView avatarIv) {
        int[] resID = getGenderParams();
        // The placeholder is chosen by gender from the ids the subclass returns and shows until
        // Glide delivers the image.
        int defSvg = Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), resID);
        RequestOptions options = new RequestOptions().placeholder(defSvg);
        options.transform(new CircleCrop(), new CenterCrop());
        // The application context ties the request to the application rather than to this
        // fragment's lifecycle.
        Glide.with(App.mContext).load(userInfo.getCropUrl(80)).apply(options).into(avatarIv);
    }

    private void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        cancelView.setOnClickListener(new ClickListener());
    }

    private void startChatActivity() {
        String userId = baseUserInfo.getUserId();
        String nickName = baseUserInfo.getNickName();
        HashMap<String, String> mTitles = new HashMap<>();
        // The chat screen receives the user id, the same getCropUrl(80) avatar URL shown in this
        // dialog, the nickname and an empty titles map.
        UIHelper.startChatActivity(userId, baseUserInfo.getCropUrl(80), nickName, mTitles);
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // Only confirm opens the chat. Either button then notifies the listener, if one is
            // set, and closes the dialog.
            if (v.getId() == R.id.dialog_sayhi_communication_confirm_bt) {
                startChatActivity();
            }
            if (onClickListener != null) {
                onClickListener.onOperateClick();
            }
            dismissAllowingStateLoss();
        }
    }

    protected abstract int[] getGenderParams();

    /**
     * Callback fired for either button, before the dialog is dismissed.
     */
    public interface OnClickListener {
        void onOperateClick();
    }
}
