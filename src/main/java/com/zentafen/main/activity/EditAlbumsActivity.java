/*
 * Edits up to nine album photo slots, where slot 1 is the cover photo. Existing photos arrive as
 * the "albumInfos" intent extra and are loaded into the slots in order. Each slot's current source
 * is kept in imagePaths: a remote URL for existing photos, a local file path for new picks.
 * Tapping a slot opens the image picker or a delete menu, and slots 7 to 9 require VIP. Saving
 * requires a cover, uploads every path through OssUploadUtils, gathers the returned URLs and sends
 * them as JSON to the presenter's updateAlbums. On success it posts MainTabType.Me on the event
 * bus and closes.
 */
package com.zentafen.main.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BasePermissionMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AlbumInfo;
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
import com.zentafen.main.entity.UpdateAlbumInfo;
import com.zentafen.main.presenter.MainPresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class EditAlbumsActivity extends BasePermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    private View rightView;
    /**
     * Index 0 is slot 1 (the cover) and index 8 is slot 9; initAlbumData relies on this order.
     */
    private List<ImageButton> albumIbs = new ArrayList<>();
    /**
     * Keyed by the slot button's view id. A slot with no entry, or an empty one, counts as empty.
     */
    private SparseArray<String> imagePaths = new SparseArray<>();
    /**
     * The view id of the slot waiting for a picker result; setImageData reads it.
     */
    private int selectId;


    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_albums);
        return true;
    }

    @Override
    protected void initViews() {
        List<AlbumInfo> albumDTOS = super.getIntent().getParcelableArrayListExtra("albumInfos");
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        ImageButton album9Ib = super.findViewById(R.id.activity_edit_albums_9_ib);
        ImageButton album8Ib = super.findViewById(R.id.activity_edit_albums_8_ib);
        ImageButton album7Ib = super.findViewById(R.id.activity_edit_albums_7_ib);
        ImageButton album6Ib = super.findViewById(R.id.activity_edit_albums_6_ib);
        ImageButton album5Ib = super.findViewById(R.id.activity_edit_albums_5_ib);
        ImageButton album4Ib = super.findViewById(R.id.activity_edit_albums_4_ib);
        ImageButton album3Ib = super.findViewById(R.id.activity_edit_albums_3_ib);
        ImageButton album2Ib = super.findViewById(R.id.activity_edit_albums_2_ib);
        ImageButton album1Ib = super.findViewById(R.id.activity_edit_albums_1_ib);

        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        contentTv.setText(R.string.lab_photos);
        // Adding the buttons in slot order means album entry i lands in slot i + 1, so the first
        // album becomes the cover.
        albumIbs.add(album1Ib);
        albumIbs.add(album2Ib);
        albumIbs.add(album3Ib);
        albumIbs.add(album4Ib);
        albumIbs.add(album5Ib);
        albumIbs.add(album6Ib);
        albumIbs.add(album7Ib);
        albumIbs.add(album8Ib);
        albumIbs.add(album9Ib);
        // Every slot first gets the add icon; initAlbumData then replaces it for slots that have a
        // photo.
        initDefaultAlbum();
        initAlbumData(albumDTOS);
    }

    private void initDefaultAlbum() {
        for (ImageButton button : albumIbs) {
            button.setImageDrawable(getAddDrawable());
        }
    }

    private Drawable getAddDrawable() {
        Drawable drawable = ContextCompat.getDrawable(App.mContext, R.mipmap.icon_add_stretch);
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    private int getDefaultAvatarImg() {
        return Tools.getUserGenderAvatarBigImg(AppUserManager.Instance().getBasicInfo().getGender(), getGenderParams());
    }

    private void initAlbumData(List<AlbumInfo> albumInfos) {
        for (int i = 0; i < albumInfos.size(); i++) {
            AlbumInfo albumInfo = albumInfos.get(i);
            // Entries beyond the ninth are ignored. With 12 albums, entries 9 to 11 are dropped.
            if (i == albumIbs.size()) {
                return;
            }
            // An entry with an empty URL leaves its slot empty without shifting later entries. If
            // the third URL is empty, slot 3 shows the add icon and the fourth photo still goes to
            // slot 4.
            if (StringUtils.isEmpty(albumInfo.getUrl())) {
                continue;
            }
            ImageButton button = albumIbs.get(i);
            // The full URL is stored for the upload step, while the preview below loads the
            // cropped version from getCropUrl(200).
            imagePaths.put(button.getId(), albumInfo.getUrl());
            // The cover slot shows a gender-based avatar as its placeholder, and the other slots
            // show the subclass placeholder.
            int placeholder = button.getId() == R.id.activity_edit_albums_1_ib ? getDefaultAvatarImg() : placeHolderImgResId();
            RequestOptions requestOptions = new RequestOptions().placeholder(placeholder).centerCrop();
            Glide.with(App.mContext)
                    .load(albumInfo.getCropUrl(200))
                    .apply(requestOptions)
                    .into(button);
        }
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new BaseActivity.ClickListener());
        for (ImageButton button : albumIbs) {
            button.setOnClickListener(new BaseActivity.ClickListener());
        }

    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_operate_view) {
            // Saving is refused until the cover slot has a photo.
            if (StringUtils.isEmpty(imagePaths.get(R.id.activity_edit_albums_1_ib))) {
                UIHelper.showToast(R.string.cover_null_title);
                return;
            } else {
                uploadOssService();
            }
        } else if (v.getId() == R.id.activity_edit_albums_1_ib || v.getId() == R.id.activity_edit_albums_2_ib ||
                v.getId() == R.id.activity_edit_albums_3_ib || v.getId() == R.id.activity_edit_albums_4_ib
                || v.getId() == R.id.activity_edit_albums_5_ib || v.getId() == R.id.activity_edit_albums_6_ib) {
            onAddCheck(v);
        } else if (v.getId() == R.id.activity_edit_albums_7_ib || v.getId() == R.id.activity_edit_albums_8_ib ||
                v.getId() == R.id.activity_edit_albums_9_ib) {
            // the last three slots are reserved for VIP members
            if (!AppUserManager.Instance().isVipFlag()) {
                // Non-VIP users tapping slots 7 to 9 are sent to the upgrade flow instead of the
                // picker.
                UIHelper.startPlayActivity("Edit_albums_upgrade_success", 0);
            } else {
                onAddCheck(v);
            }
        }
    }

    private void onAddCheck(final View v) {
        selectId = v.getId();
        // Empty slots and the cover always open the picker, so the cover can be replaced but not
        // deleted here. A filled slot from 2 to 9 offers Delete instead.
        if (StringUtils.isEmpty(imagePaths.get(selectId)) || v.getId() == R.id.activity_edit_albums_1_ib) {
            showResourceSelectDialog();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(new String[]{UIHelper.getString(R.string.lab_delete)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Dropping the path empties the slot for the upload. Clearing Glide cancels
                    // any pending load, so it cannot later overwrite the add icon set below.
                    imagePaths.remove(v.getId());
                    Glide.with(App.mContext).clear(v);
                    ((ImageButton) v).setImageDrawable(getAddDrawable());
                }
            });
            builder.show();
        }
    }


    private void uploadOssService() {
        final List<String> resourcePaths = new ArrayList<>();
        final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            // Every slot with a path is uploaded, whether it holds a remote URL or a new local
            // file.
            resourcePaths.add(imagePaths.valueAt(i));
        }
        // The progress dialog stays up until every upload has reported back; it is dismissed in
        // the UI runnable below.
        super.showDialog(false);
        new OssUploadUtils() {
            @Override
            public void uploadCallback(String netWorkUrl, final int id) {
                // Callbacks can arrive from other threads, so adding a result and checking for
                // completion happen under one lock. Without it, two callbacks could both see an
                // incomplete count, or both see a complete one.
                synchronized (imgNetWorkUrls) {
                    imgNetWorkUrls.put(id, netWorkUrl);
                    // Completion is counted by distinct ids: with three paths, the callback that
                    // adds the third id starts the save.
                    if (imgNetWorkUrls.size() == resourcePaths.size()) {
                        // Dialog and presenter calls must run on the main thread, while the upload
                        // callback may not.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                List<String> urlList = new ArrayList<>();
                                for (int i = 0; i < imgNetWorkUrls.size(); i++) {
                                    String url = imgNetWorkUrls.valueAt(i);
                                    // Failed uploads report a null URL and are dropped,
                                    // so later photos move up a slot.
                                    if (!StringUtils.isEmpty(url)) {
                                        urlList.add(url);
                                    }
                                }
                                updateAlbum(urlList);
                            }
                        });
                    }
                }

            }
        }.uploadImgPath(resourcePaths);
    }

    private void updateAlbum(List<String> avatars) {
        // The first URL becomes the main photo and the rest form the list. For example, [a, b, c]
        // gives main a and list [b, c], while [a] gives main a and no list.
        if (avatars.size() > 0) {
            UpdateAlbumInfo updateAlbumInfo = new UpdateAlbumInfo();
            updateAlbumInfo.setMainUrl(avatars.get(0));
            if (avatars.size() > 1) {
                avatars.remove(0);
                updateAlbumInfo.setUrlList(avatars);
            }
            String json = new Gson().toJson(updateAlbumInfo);
            mPresenter.updateAlbums(json, true);
        } else {
            // An empty list means every upload returned an empty URL, so nothing is sent.
            UIHelper.showToast(R.string.network_request_failed);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object event) {
        if (result.isSuccess() && result.getCode() == 200) {
            // Posting MainTabType.Me tells other screens listening on the event bus to refresh the
            // profile tab.
            EventBusManager.Instance().post(MainTabType.Me);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public void showResourceSelectDialog() {
        // Without write-storage permission the picker is not shown; a permission request is made
        // instead.
        if (!UIHelper.isHasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(PERMISSION_REQUEST_WRITE_CODE);
        } else {
            ResourceSelectDialog resourceSelectDialog = new ResourceSelectDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("sourceType", SourceType.album);
            resourceSelectDialog.setArguments(bundle);
            resourceSelectDialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
                @Override
                public void onResourceSelect(ArrayList<Uri> uris) {
                    // The picker can return several items; only the first fills the slot.
                    if (uris != null && uris.size() > 0) {
                        setImageData(uris.get(0));
                    }
                }
            });
            FragmentManager fragmentManager = super.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(resourceSelectDialog, "resourceSelectDialog");
            // commitAllowingStateLoss keeps the commit from throwing if the activity state has
            // already been saved when the picker is opened.
            transaction.commitAllowingStateLoss();
        }
    }


    private void setImageData(Uri uri) {
        // The target slot is the one saved in selectId when it was tapped.
        ImageButton imageButton = findViewById(selectId);
        String path = Tools.getPathForUri(uri);
        if (!StringUtils.isEmpty(path)) {
            int placeholder = imageButton.getId() == R.id.activity_edit_albums_1_ib ? getDefaultAvatarImg() : placeHolderImgResId();
            RequestOptions requestOptions = new RequestOptions().placeholder(placeholder).centerCrop();
            Glide.with(App.mContext).load(path).apply(requestOptions).into(imageButton);
            imagePaths.put(selectId, path);
        } else {
            // If the URI cannot be resolved to a file path, the slot's entry is removed, so it
            // counts as empty when saved.
            imagePaths.remove(selectId);
            selectId = 0;
        }
    }

    /**
     * Passed with the user's gender to Tools.getUserGenderAvatarBigImg to choose the cover
     * placeholder.
     */
    protected abstract int[] getGenderParams();

    /**
     * Placeholder image resource for slots 2 to 9 while their photos load.
     */
    protected abstract int placeHolderImgResId();
}
