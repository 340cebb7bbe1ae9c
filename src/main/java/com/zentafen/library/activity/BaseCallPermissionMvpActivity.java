/*
 * Asks for camera, microphone and storage before a call, then resumes through
 * requestCallPermission with the object stored on its first call. A subclass stores its data
 * through super.requestCallPermission and calls requestPermission; EasyPermissions routes the
 * system answer to onPermissionsGranted, onPermissionsDenied or the rationale callbacks. A
 * permanent denial opens the settings screen, and its return reaches onActivityResult with the
 * same code. Every path that resumes first checks all three permissions again and passes the same
 * stored object.
 */
package com.zentafen.library.activity;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 功  能：视频通话权限的MVP基类Activity
 * Activities ask with 10040 (fragments use 10041). Subclasses call requestPermission(10040) from
 * requestCallPermission while a permission is missing; with any other code requestPermission
 * would hand straight back to requestCallPermission, without end.
 */
public abstract class BaseCallPermissionMvpActivity<V extends IBaseView, T extends BasePresenter<V>> extends BaseMvpActivity<V, T> implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    protected static final int PERMISSION_REQUEST_CALL_CODE = 10040;
    /**
     * Kept so the call can go on after permission callbacks come back; null until
     * requestCallPermission is first called.
     */
    private Object object;  //业务

    /**
     * 请求权限
     */
    protected void requestPermission(int actionId) {
        // Only permissions not yet held are gathered, so the rationale lists just what is missing.
        List<String> permissionName = new ArrayList<>();
        // Filled in step with permissionName: display names for the rationale, permission strings
        // for the request.
        List<String> permissionList = new ArrayList<>();
        // For any other actionId both lists stay empty and the else branch runs.
        if (actionId == PERMISSION_REQUEST_CALL_CODE) {
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.CAMERA)) {
                permissionName.add(UIHelper.getString(R.string.lab_camera));
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.RECORD_AUDIO)) {
                permissionName.add(UIHelper.getString(R.string.lab_audio));
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionName.add(UIHelper.getString(R.string.lab_storage));
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (permissionName.size() > 0 && permissionList.size() > 0) {
            // Joins the names with 、; with camera and storage missing the loop runs once and gives
            // the camera label, 、, then the storage label.
            String join = permissionName.get(0);
            for (int i = 1; i < permissionName.size(); i++) {
                join = join + "、" + permissionName.get(i);
            }
            // actionId becomes the request code, so every callback below sees it as requestCode.
            PermissionRequest request = new PermissionRequest.Builder(this, actionId, permissionList.toArray(new String[0]))
                    .setRationale(UIHelper.getString(R.string.lab_permission_call, join))
                    .setPositiveButtonText(R.string.lab_confirm)
                    .setNegativeButtonText(R.string.lab_cancel)
                    .build();
            EasyPermissions.requestPermissions(request);
        } else {
            // Nothing is missing, so the call goes on at once with the stored object.
            requestCallPermission(object);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system answer so EasyPermissions can call the granted, denied and rationale
        // callbacks on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            // Checks all three again, because a partial grant also arrives here and must not start
            // the call.
            if (UIHelper.isHasPermission(App.mContext, callPermissions())) {
                requestCallPermission(object);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Permanently denied permissions can only be turned on in system settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Collects the names of the permanently denied permissions; appendName adds the
            // separator only after the first.
            StringBuffer buffer = new StringBuffer();
            for (String per : perms) {
                // Checked one at a time so only the permanently denied ones are named.
                List<String> strs = new ArrayList<>();
                strs.add(per);
                if (EasyPermissions.somePermissionPermanentlyDenied(this, strs)) {
                    appendName(buffer, per);
                }
            }
            // The request code goes to the settings dialog, so the return from settings arrives in
            // onActivityResult with it.
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, buffer.toString()))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build().show();
        } else {
            // Not permanently denied, so the dialog is shown again and asks only for what is still
            // missing.
            requestPermission(requestCode);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // Only logs; nothing is requested or resumed here.
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            if (UIHelper.isHasPermission(App.mContext, callPermissions())) {
                UIHelper.log("视频通话所需权限获取成功.");
            } else {
                UIHelper.log("再次请求视频通话所需权限.");
            }
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            StringBuffer buffer = new StringBuffer();
            // Loops over all three, not the ones just asked for, so the toast names everything
            // still missing.
            for (String per : callPermissions()) {
                if (!UIHelper.isHasPermission(App.mContext, per)) {
                    appendName(buffer, per);
                }
            }
            // Names every permission still missing when the rationale is refused.
            UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, buffer.toString()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Returning from the settings screen; the call goes on only if all three are now granted.
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            if (UIHelper.isHasPermission(App.mContext, callPermissions())) {
                requestCallPermission(object);
            }
        }
        // Called after the check for every request code, so other results still reach the parent.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String[] callPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private void appendName(StringBuffer buffer, String permission) {
        // Anything that is neither camera nor audio is named as storage.
        int name = Manifest.permission.CAMERA.equals(permission) ? R.string.lab_camera
                : Manifest.permission.RECORD_AUDIO.equals(permission) ? R.string.lab_audio : R.string.lab_storage;
        String pm = UIHelper.getString(name);
        // The separator is added only when the buffer already has text: camera then audio gives
        // the camera label, 、, then the audio label.
        buffer.append(StringUtils.isEmpty(buffer.toString()) ? pm : "、" + pm);
    }

    /**
     * 业务数据
     * @param data object
     */
    public void requestCallPermission(Object data) {
        // Subclasses override this to start the call and should call super so later retries reuse
        // the same object.
        this.object = data;
    }
}
