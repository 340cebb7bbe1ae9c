/*
 * Collects feedback text and at most one image and submits them through
 * MainPresenter.submitFeedback. Tapping the add button checks write-storage permission, then opens
 * ResourceSelectDialog; the chosen image is kept in imageUri and shown in the button. Sending with
 * an image first uploads it with OssUploadUtils and submits the returned URL from the upload
 * callback. Without an image, the text goes straight to the presenter. findDataCallBack closes the
 * screen on success.
 */
package com.zentafen.main.activity;

import android.Manifest;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.activity.BasePermissionMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.SourceType;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.OssUploadUtils;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.ResourceSelectDialog;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback
 */
@Route(path = "/main/FeedbackActivity")
public class FeedbackActivity extends BasePermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    /**
     * First image from the latest selection; it stays null until one is chosen, and it decides
     * whether sending uploads first.
     */
    private Uri imageUri;
    private EditText contentEt;
    private ImageButton addPhotoIb;
    private Button sendBt;


    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_feedback);
        return true;
    }

    @Override
    protected void initViews() {
        addPhotoIb = super.findViewById(R.id.activity_feed_back_add_photo_ib);
        contentEt = super.findViewById(R.id.activity_feed_back_content_et);
        TextView title = super.findViewById(R.id.header_layout_content_tv);
        sendBt = super.findViewById(R.id.activity_feed_back_send_bt);
        addPhotoIb.setImageDrawable(getAddDrawable());
        UIHelper.showKeyBoard(contentEt);
        title.setText(R.string.feedback);
    }

    /**
     * Tints the add icon with colorPrimary; if the drawable can't be loaded, null is returned and
     * the button shows no image.
     */
    private Drawable getAddDrawable() {
        Drawable addDrawable = ContextCompat.getDrawable(App.mContext,R.mipmap.icon_add_stretch);
        if (addDrawable != null) {
            addDrawable.setColorFilter(ContextCompat.getColor(App.mContext,R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
        return addDrawable;
    }

    @Override
    protected void initListener() {
        addPhotoIb.setOnClickListener(new ClickListener());
        sendBt.setOnClickListener(new ClickListener());
    }

    @Override
    public void showResourceSelectDialog() {
        // Without write-storage permission, only the permission request is made here; the dialog
        // opens only on a call where the permission is already held.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean isHasPermission = UIHelper.isHasPermission(mActivity, permissions);
        if (!isHasPermission) {
            super.requestPermission(PERMISSION_REQUEST_WRITE_CODE);
        } else {
            ResourceSelectDialog resourceSelectDialog = new ResourceSelectDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("sourceType", SourceType.feedback);
            resourceSelectDialog.setArguments(bundle);
            resourceSelectDialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
                @Override
                public void onResourceSelect(ArrayList<Uri> selectImgUris) {
                    if (selectImgUris != null && selectImgUris.size() > 0) {
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.mipmap.app_default_pic)
                                .centerCrop();
                        // Only the first URI is kept, and a new selection replaces the previous
                        // image.
                        imageUri = selectImgUris.get(0);
                        Glide.with(App.mContext)
                                .load(imageUri)
                                .apply(options)
                                .into(addPhotoIb);
                    }
                }
            });
            FragmentManager fm = mActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(resourceSelectDialog, "resourceSelectDialog");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_feed_back_add_photo_ib) {
            showResourceSelectDialog();
        } else if (v.getId() == R.id.activity_feed_back_send_bt) {
            String contentString = contentEt.getText().toString();
            // Empty text is accepted only when an image is attached.
            if (StringUtils.isEmpty(contentString) && imageUri == null) {
                UIHelper.showToast(R.string.not_submit_content);
                return;
            }
            if (imageUri != null) {
                submitFeedback(contentString);
            } else {
                mPresenter.submitFeedback(contentString, null, true);
            }
        }
    }

    /**
     * Uploads the single image and submits the feedback once every upload callback has reported.
     */
    private void submitFeedback(final String content) {
        final List<Uri> resourceUris = new ArrayList<>();
        // Upload URLs keyed by position in resourceUris; the map reaches the list's size only
        // after every upload has called back.
        final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
        super.showDialog(false);
        resourceUris.add(imageUri);
        new OssUploadUtils() {
            @Override
            public void uploadCallback(String uri, int pos) {
                // The lock makes the put and the count check one step, so only one callback can
                // see the map complete.
                synchronized (imgNetWorkUrls) {
                    imgNetWorkUrls.put(pos, uri);
                    if (imgNetWorkUrls.size() == resourceUris.size()) {
                        // The dialog and presenter are touched only on the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Closes the dialog shown before the upload started.
                                dismissDialog();
                                // Index 0 holds the URL of the one uploaded image.
                                String imgUrl = imgNetWorkUrls.get(0);
                                mPresenter.submitFeedback(content, imgUrl, true);
                            }
                        });
                    }
                }
            }
        }.uploadImgUri(resourceUris);
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object basicType) {
        // Success needs both the flag and code 200; otherwise the screen stays open with a toast.
        if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.showToast(R.string.lab_success);
            super.finish();
            return;
        }
        UIHelper.showToast(result, R.string.network_request_failed);
    }
}
