/*
 * Abstract dialog whose confirm button opens the coin purchase screen. It shows the avatar and VIP
 * badge of the user passed in the userInfo argument. Subclasses supply getGenderParams, the
 * resource ids from which the placeholder avatar is picked by gender. Both buttons notify the
 * optional OnClickListener and then close the dialog.
 */
package com.zentafen.interact.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

public abstract class GoldInadequateDialog extends DialogFragment {
    private View confirmView;
    private View cancelView;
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
        View view = inflater.inflate(R.layout.dialog_gold_inadequate, container, false);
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
        // Views are bound here, after onCreateView. The arguments must hold a userInfo parcelable,
        // because every later step reads it.
        BaseUserInfo userInfo = bundle.getParcelable("userInfo");
        ImageView avatarIv = view.findViewById(R.id.dialog_gold_inadequate_avatar_iv);
        ImageView typeIv = view.findViewById(R.id.dialog_gold_inadequate_type_iv);
        confirmView = view.findViewById(R.id.dialog_gold_inadequate_confirm_bt);
        cancelView = view.findViewById(R.id.dialog_gold_inadequate_cancel_bt);
        // The badge is shown only for VIP users and is removed from the layout otherwise.
        typeIv.setVisibility(userInfo.isVipFlag() ? View.VISIBLE : View.GONE);
        initUserAvatarView(userInfo, avatarIv);
        initListener();
    }

    private void initUserAvatarView(BaseUserInfo userInfo, ImageView avatarIv) {
        int[] resID = getGenderParams();
        // getGenderParams is called while binding, so a subclass must be able to return its ids by
        // this point.
        int defSvg = Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), resID);
        RequestOptions options = new RequestOptions().placeholder(defSvg);
        options.transform(new CircleCrop(), new CenterCrop());
        // Loading with the application context ties the Glide request to the application rather
        // than to this fragment. The gender placeholder shows until the image arrives.
        Glide.with(App.mContext).load(userInfo.getCropUrl(80)).apply(options).into(avatarIv);
    }

    private void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        cancelView.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // Confirm also opens the coin purchase screen. Either button then notifies the
            // listener, if one is set, and closes the dialog.
            if (v.getId() == R.id.dialog_gold_inadequate_confirm_bt) {
                UIHelper.startBuyCoinsActivity();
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
