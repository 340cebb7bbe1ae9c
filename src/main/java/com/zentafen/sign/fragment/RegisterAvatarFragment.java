/*
 * Registration step where the user picks a one-inch photo, which is shown with rounded corners and
 * uploaded before the form can proceed. The chosen local path or URL is stored as the tag of the
 * add-avatar view, and getMessage, getBasicInfo and startNetworkCheck all read that tag.
 * isNeedVerifyPhoto is set when a local image is picked and cleared once the upload returns a
 * network URL. Picking goes through showResourceSelectDialog, which first obtains storage write
 * permission through the base class. After a successful upload the tag holds the remote URL and
 * RegisterActivity.submitData is called.
 */
package com.zentafen.sign.fragment;

import android.Manifest;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.SourceType;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.OssUploadUtils;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.ResourceSelectDialog;
import com.zentafen.sign.R;
import com.zentafen.sign.activity.RegisterActivity;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户一寸照输入
 */
public abstract class RegisterAvatarFragment extends BaseRegisterPermissionFragment<IBaseView, SignPresenter> implements IBaseView {
    /**
     * Told true or false each time an avatar is loaded or found missing; when it is null the
     * notice is dropped.
     */
    protected AvatarInputListener avatarInputListener;
    private View addAvatarView;
    private ImageView avatarView;
    private TextView hintTv;
    /**
     * Starts true, so even an avatar restored from basicInfo goes through the upload in
     * startNetworkCheck.
     */
    private boolean isNeedVerifyPhoto = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_avatar, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        addAvatarView = view.findViewById(R.id.fragment_register_avatar_add_view);
        avatarView = view.findViewById(R.id.fragment_register_avatar_iv);
        hintTv = view.findViewById(R.id.fragment_register_hint_tv);
        // The tinted add icon stays visible until loadData or loadImage loads a picture over it.
        avatarView.setImageDrawable(getAddDrawable());
        basicInfo.setAvatar(basicInfo.getAvatar());

        hintTv.setText(null);
        initListener();
        loadData();
    }

    private void onAvatarInput(boolean hasAvatar) {
        if (avatarInputListener != null) {
            avatarInputListener.onAvatarInput(hasAvatar);
        }
    }


    private Drawable getAddDrawable() {
        // Tints the add icon with the primary colour; a null drawable is returned untinted.
        Drawable drawable = ContextCompat.getDrawable(App.mContext, R.mipmap.icon_add_stretch);
        if (drawable != null)
            drawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    @Override
    protected void loadData() {
        String url = basicInfo.getAvatar();
        // A stored avatar is displayed and its value put into the tag, so getMessage treats it as
        // present; without one the tag stays null and the listener gets false.
        if (!StringUtils.isEmpty(url)) {
            int genderT = basicInfo.getGender();
            // Corners use 10dp converted to pixels; the placeholder is picked from the gender and
            // the subclass's gender parameters.
            RoundedCorners roundedCorners = new RoundedCorners(Tools.dip2px(10));
            int userGenderAvatarBigImg = Tools.getUserGenderAvatarBigImg(genderT,getGenderParams());
            RequestOptions requestOptions = new RequestOptions().placeholder(userGenderAvatarBigImg)
                    .transform(roundedCorners);

            Glide.with(App.mContext).load(url).apply(requestOptions).into(avatarView);

            addAvatarView.setTag(url);
            onAvatarInput(true);
        } else {
            onAvatarInput(false);
        }
    }

    protected abstract int[] getGenderParams();

    @Override
    protected void initListener() {
        addAvatarView.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_register_avatar_add_view) {
            showResourceSelectDialog();
        }
    }

    @Override
    public String getMessage() {
        String hint = null;
        // A null tag means no image has been chosen. In that case the hint is shown and returned;
        // a null return clears the hint and marks the step valid.
        if (addAvatarView.getTag() == null) {
            hint = UIHelper.getString(R.string.please_upload_an_avatar);
        }
        hintTv.setText(hint);
        return hint;
    }


    @Override
    public BasicInfo getBasicInfo() {
        // Calls toString on the tag without a null check, so this throws NullPointerException
        // unless an image was chosen, which getMessage returning null confirms.
        String url = addAvatarView.getTag().toString();
        basicInfo.setAvatar(url);
        return basicInfo;
    }

    @Override
    public boolean isNetworkCheck() {
        return isNeedVerifyPhoto;
    }

    @Override
    public void startNetworkCheck() {
        final String hint = getMessage();
        final Object url = addAvatarView.getTag();

        // The upload runs only when getMessage reports no problem; otherwise the hint is already
        // on screen and nothing else happens.
        if (StringUtils.isEmpty(hint)) {
            super.showDialog(false);
            List<String> imageFiles = new ArrayList<>();
            // Upload results are keyed by index. The callback may run off the UI thread, so map
            // access is synchronized and UI work is posted with runOnUiThread. With one file, the
            // first callback completes the set.
            final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
            imageFiles.add(url.toString());
            new OssUploadUtils(){

                @Override
                public void uploadCallback(String imageNetUrl, int indexCount) {
                    synchronized (imgNetWorkUrls) {
                        imgNetWorkUrls.put(indexCount, imageNetUrl);
                        if (imgNetWorkUrls.size() == imageFiles.size()) {
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    dismissDialog();
                                    // Only index 0 exists because one file is uploaded. An empty
                                    // URL shows the upload-failed hint and leaves
                                    // isNeedVerifyPhoto true, so the next attempt uploads again.
                                    String imageUrl = imgNetWorkUrls.valueAt(0);
                                    if (!StringUtils.isEmpty(imageUrl)) {
                                        // Clearing the flag and swapping in the remote URL makes
                                        // isNetworkCheck false, so a later submit skips the
                                        // upload.
                                        isNeedVerifyPhoto = false;
                                        addAvatarView.setTag(imageUrl);
                                        RegisterActivity registerActivity=getRegisterActivity();
                                        registerActivity.submitData();
                                    } else {
                                        hintTv.setText(R.string.image_upload_failed);
                                    }
                                }
                            });
                        }
                    }
                }
            }.uploadImgPath(imageFiles);
        }
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    /**
     * 显示资源选择框
     */
    @Override
    public void showResourceSelectDialog() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without storage write permission the base class requests it, and its
        // onPermissionsGranted calls this method again once access is granted.
        if (!UIHelper.isHasPermission(mActivity, perms)) {
            requestPermission(PERMISSION_REQUEST_WRITE_CODE);
        } else {
            ResourceSelectDialog resourceSelectDialog = new ResourceSelectDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("sourceType", SourceType.addPhoto);
            resourceSelectDialog.setArguments(bundle);
            resourceSelectDialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
                @Override
                public void onResourceSelect(ArrayList<Uri> resources) {
                    // Only the first selected resource is used; a null or empty selection changes
                    // nothing.
                    if (resources != null && resources.size() > 0) {
                        Uri resource = resources.get(0);
                        loadImage(resource);
                    }
                }
            });
            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
            transaction.add(resourceSelectDialog, "resourceSelectDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved.
            transaction.commitAllowingStateLoss();

        }
    }

    private void loadImage(Uri path) {
        // An empty path from the Uri keeps the previous image and tag, yet still reports no avatar
        // to the listener.
        String url = Tools.getPathForUri(path);
        if (!StringUtils.isEmpty(url)) {
            int genderT = basicInfo.getGender();
            RoundedCorners roundedCorners = new RoundedCorners(Tools.dip2px(10));
            int userGenderAvatarBigImg = Tools.getUserGenderAvatarBigImg(genderT,getGenderParams());
            RequestOptions requestOptions = new RequestOptions().placeholder(userGenderAvatarBigImg)
                    .transform(roundedCorners);

            Glide.with(App.mContext).load(url).apply(requestOptions).into(avatarView);

            addAvatarView.setTag(url);
            // A newly picked local file always needs a fresh upload, even if an earlier image was
            // already uploaded.
            isNeedVerifyPhoto = true;
            onAvatarInput(true);
            hintTv.setText(null);
        } else {
            onAvatarInput(false);
        }

    }

    @Override
    public void findDataCallBack(Result result, Object data) {

    }

    public interface AvatarInputListener {
        void onAvatarInput(boolean hasAvatar);
    }
}
