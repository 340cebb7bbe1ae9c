/*
 * Screen that makes the user pick a photo, checks it for a face, uploads it and saves it as the
 * avatar. Subclasses supply the gender-dependent avatar parameters and build the BasicInfo that
 * gets stored. Every step is a presenter call whose reply returns to findDataCallBack, keyed by
 * the result tag. baiDuFaceAuth yields a token, startBaiDuIdentification returns detection data, a
 * detected face starts the upload, updateUserAvatar triggers updateFaceFlag, and updateFaceFlag
 * closes the screen. accountToken and userAvatar carry state between these steps.
 */
package com.zentafen.main.activity;

import android.Manifest;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zentafen.library.activity.BasePermissionMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.SourceType;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.OssUploadUtils;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.ResourceSelectDialog;
import com.zentafen.main.R;
import com.zentafen.main.entity.BaiDuAuthInfo;
import com.zentafen.main.entity.FaceInfo;
import com.zentafen.main.event.FlashChatInfo;
import com.zentafen.main.presenter.MainPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class UploadAvatarActivity extends BasePermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    /**
     * Token for the face check. It comes from the "accountToken" extra or from the baiDuFaceAuth
     * reply, and it is cleared whenever a reply ends in the error toast, so the next attempt
     * requests a fresh one.
     */
    private String accountToken;
    private Button submitBt;
    private ImageView avatarIv;
    private ImageView errorIv;
    private TextView descTv;
    /**
     * Local path of the chosen photo. Empty means nothing has been picked yet, and it is reset to
     * null when no face is found.
     */
    private String userAvatar;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_upload_avatar);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarTint();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        accountToken = super.getIntent().getStringExtra("accountToken");
        submitBt = super.findViewById(R.id.activity_upload_avatar_submit_bt);
        avatarIv = super.findViewById(R.id.activity_upload_avatar_icon_iv);
        errorIv = super.findViewById(R.id.activity_upload_avatar_error_iv);
        descTv = super.findViewById(R.id.activity_upload_avatar_desc_tv);
        // setDefaultUserAvatar may call finish when no BasicInfo exists, but initViews still
        // returns normally.
        setDefaultUserAvatar();
    }

    /**
     * 设置默认的用户头像
     */
    private void setDefaultUserAvatar() {
        BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
        // Without stored user info there is no gender to choose a default image from, so the
        // screen closes.
        if (basicInfo == null) {
            super.finish();
            return;
        }
        // 设置默认的用户展现头像
        int resId = Tools.getUserGenderAvatarSvgCircleImg(basicInfo.getGender(), getGenderParams());
        avatarIv.setImageResource(resId);
    }

    @Override
    protected void initListener() {
        submitBt.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_upload_avatar_submit_bt) {
            // The first press with no photo opens the picker. After a token or upload error
            // userAvatar is still set, so pressing again reruns the check on the same file without
            // picking it again.
            if (StringUtils.isEmpty(userAvatar)) {
                showResourceSelectDialog();
            } else {
                checkImageIdentification(userAvatar);
            }
        }
    }

    @Override
    public void showResourceSelectDialog() {
        String[] permiss = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without write-storage permission, this call only requests the permission and does not
        // open the picker.
        if (!UIHelper.isHasPermission(App.mContext, permiss)) {
            requestPermission(PERMISSION_REQUEST_WRITE_CODE);
        } else {
            ResourceSelectDialog dialog = new ResourceSelectDialog();
            Bundle args = new Bundle();
            args.putSerializable("sourceType", SourceType.addPhoto);
            dialog.setArguments(args);
            dialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
                @Override
                public void onResourceSelect(ArrayList<Uri> resultList) {
                    // Only the first selected URI is used. A null or empty list, or a URI with no
                    // resolvable file path, leaves the screen unchanged.
                    if (resultList != null && resultList.size() > 0) {
                        int gender = AppUserManager.Instance().getBasicInfo().getGender();
                        // The picked image is circle-cropped and then center-cropped, with the
                        // gender avatar shown as a placeholder while it loads.
                        Transformation[] transformations = new Transformation[]{new CircleCrop(), new CenterCrop()};
                        int resId = Tools.getUserGenderAvatarSvgCircleImg(gender, getGenderParams());
                        RequestOptions requestOptions = new RequestOptions().placeholder(resId).transform(transformations);
                        String icoPath = Tools.getPathForUri(resultList.get(0));
                        if (!StringUtils.isEmpty(icoPath)) {
                            Glide.with(App.mContext).load(icoPath).apply(requestOptions).into(avatarIv);
                            // A new pick clears the error styling: the description colour is set
                            // back and the error icon hidden while the check starts on the new
                            // path.
                            descTv.setTextColor(Color.parseColor("#804e4e4e"));
                            checkImageIdentification(icoPath);
                            errorIv.setVisibility(View.GONE);
                        }
                    }
                }
            });
            FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(dialog, "resourceSelectDialog");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 获取性别相关的参数
     */
    protected abstract int[] getGenderParams();

    /**
     * 执行百度人脸识别验证
     */
    private void checkImageIdentification(String faceUrl) {
        userAvatar = faceUrl;
        // With no token, the presenter first requests one under the tag baiDuFaceAuth. Its reply
        // supplies the image path as arg and resumes in startBaiDuIdentification. With a token,
        // detection starts directly.
        if (StringUtils.isEmpty(this.accountToken)) {
            mPresenter.baiDuFaceAuth(faceUrl, true);
        } else {
            startBaiDuIdentification(faceUrl, accountToken);
        }
    }

    private void startBaiDuIdentification(String img, String accountToken) {
        // Keeping the token lets later attempts skip the token request until an error clears it.
        this.accountToken = accountToken;
        // The file is sent Base64-encoded, together with its path. findDataCallBack reads that
        // path back from arg to start the upload.
        String _base64 = UIHelper.fileToBase64(img);
        mPresenter.startBaiDuIdentification(_base64, img, this.accountToken, true);
    }

    /**
     * 上传用户头像
     */
    private void startUploadOss(String uploadFile) {
        // The list holds a single file. uploadCallback records each reported name under a lock,
        // and the UI step runs once every file has reported, which here is the first callback.
        // valueAt(0) is then the uploaded name, and an empty name is treated as failure. The
        // dialog and presenter calls are moved onto the UI thread.
        super.showDialog(false);
        final List<String> imageFiles = new ArrayList<String>();
        final SparseArray<String> imgNetWorkUrls = new SparseArray<String>();
        imageFiles.add(uploadFile);
        new OssUploadUtils() {
            @Override
            public void uploadCallback(String name, int index) {
                synchronized (imgNetWorkUrls) {
                    imgNetWorkUrls.put(index, name);
                    if (imgNetWorkUrls.size() == imageFiles.size()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                String icoUrl =imgNetWorkUrls.valueAt(0);
                                if (!StringUtils.isEmpty(icoUrl)) {
                                    mPresenter.updateUserAvatar(icoUrl);
                                } else {
                                    UIHelper.showToast(R.string.network_request_failed);
                                }
                            }
                        });
                    }
                }
            }
        }.uploadImgPath(imageFiles);
    }

    @Override
    public void findDataCallBack(Result data, Object arg) {
        // isTip stays true on every path that neither returns nor reaches the updateFaceFlag or
        // updateUserAvatar branch. Examples are a non-200 code, an unknown tag, a detection reply
        // missing error_msg or result, or a JSON parse error. Those paths show a toast and drop
        // accountToken.
        boolean isTip = true;
        if (data.isSuccess()) {
            if (data.getCode() == 200) {
                if ("baiDuFaceAuth".equals(data.getTag())) {
                    BaiDuAuthInfo tmpBaiDuAuthInfo = new Gson().fromJson(data.getData(), BaiDuAuthInfo.class);
                    // arg carries the image path through the token request, and returning here
                    // skips the toast.
                    startBaiDuIdentification(arg.toString(), tmpBaiDuAuthInfo.getAccess_token());
                    return;
                } else if ("startBaiDuIdentification".equals(data.getTag())) {
                    try {
                        JSONObject resObj = new JSONObject(data.getData());
                        if (resObj.has("error_msg") && resObj.has("result")) {
                            String code = resObj.optString("error_msg");
                            String faceData = resObj.optString("result");
                            // Detection passes only when error_msg is "SUCCESS" and result is
                            // non-empty and not the text "null"; a face_num of 1 or more then
                            // starts the upload. For example, "SUCCESS" with face_num 0 takes the
                            // failure branch.
                            if ("SUCCESS".equals(code) && !StringUtils.isEmpty(faceData) && !"null".equalsIgnoreCase(faceData)) {
                                FaceInfo resultBean = new Gson().fromJson(faceData, FaceInfo.class);
                                if (resultBean.getFace_num() >= 1) {
                                    startUploadOss(arg.toString());
                                    return;
                                } else {
                                    // 人脸验证失败
                                    userAvatar = null;
                                    setDefaultUserAvatar();
                                    descTv.setTextColor(Color.RED);
                                    errorIv.setVisibility(View.VISIBLE);
                                    return;
                                }
                            } else {
                                // 人脸验证失败
                                userAvatar = null;
                                setDefaultUserAvatar();
                                descTv.setTextColor(Color.RED);
                                errorIv.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // A parse error is only logged, then falls through to the toast below.
                        UIHelper.log("百度人脸检测JSON解析错误:" + e.getMessage());
                    }
                } else if ("updateFaceFlag".equals(data.getTag())) {
                    isTip = false;
                    UIHelper.log("更新用户人脸识别标记成功." + arg);
                    // Last step: once the face flag is saved, a FlashChatInfo event and
                    // MainTabType.All are posted before the screen finishes.
                    EventBusManager.Instance().post(new FlashChatInfo());
                    EventBusManager.Instance().post(MainTabType.All);
                    super.finish();
                } else if ("updateUserAvatar".equals(data.getTag())) {
                    isTip = false;
                    // arg holds the uploaded URL here. The subclass builds BasicInfo with
                    // identification 1, the face flag update is requested, and the new info is
                    // stored locally before that reply arrives.
                    BasicInfo basicInfo = getBasicInfo(arg.toString(), 1);
                    mPresenter.updateFaceFlag(true, true);
                    AppUserManager.Instance().setUserInfo(basicInfo);
                }
            }
        }
        if (isTip) {
            accountToken = null;
            UIHelper.showToast(data, R.string.network_request_failed);
        }
    }

    /**
     * 构建用户信息对象
     *
     * @param icoUrl         用户头像路径
     * @param identification 身份标识
     */
    protected abstract  BasicInfo getBasicInfo(String icoUrl, int identification);

    /**
     * 屏蔽掉返回键的事件
     **/
    @Override
    public void onBackPressed() {
    }
}
