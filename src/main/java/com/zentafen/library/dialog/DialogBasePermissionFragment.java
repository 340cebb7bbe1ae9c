/*
 * Runs runtime permission requests through EasyPermissions for two request codes: storage write
 * (10021) and location (10031). requestPermission picks the permissions and rationale for the
 * code. The system result is forwarded to EasyPermissions, which calls onPermissionsGranted
 * (leading to requestLocationData or showResourceSelectDialog) or onPermissionsDenied. A permanent
 * denial opens the app settings dialog with the same code, and onActivityResult checks the
 * permissions again when that returns. Subclasses override the two empty hooks.
 */
package com.zentafen.library.dialog;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.utils.UIHelper;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 带Window和Permission的Fragment
 */
public abstract class DialogBasePermissionFragment extends DialogBaseFragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /*
     * 动态权限结果请求码
     */
    //存储权限
    protected static final int PERMISSION_REQUEST_WRITE_CODE = 10021;
    //定位权限
    protected static final int PERMISSION_REQUEST_LOCATION_CODE = 10031;

    /**
     * 申请动态权限
     *
     * @param requestCode 请求码（注意：此处作用，1.设置当前请求码，2.匹配当前处理结果）
     */
    protected void requestPermission(int requestCode) {
        // The app name is placed into the rationale text.
        String title = UIHelper.getString(R.string.app_name);
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Any code other than the location code asks for storage. For example,
        // requestPermission(5) requests WRITE_EXTERNAL_STORAGE with code 5, but a grant then runs
        // neither hook because 5 matches neither branch.
        boolean isRequestLocation = requestCode == PERMISSION_REQUEST_LOCATION_CODE;
        if (isRequestLocation) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        int keyRes = isRequestLocation ? R.string.lab_permission_location : R.string.lab_permission_lib;
        PermissionRequest request = new PermissionRequest.Builder(this, requestCode, permissions)
                .setRationale(UIHelper.getString(keyRes, title))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel)
                .build();
        EasyPermissions.requestPermissions(request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers the granted, denied and rationale
        // callbacks; without it none of them run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            requestLocationData();
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            showResourceSelectDialog();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // When a permission is permanently denied, the settings dialog is built with the same
        // request code, so the return from settings reaches onActivityResult below with that code.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            int keyRes = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? R.string.lab_location : R.string.lab_storage;
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, UIHelper.getString(keyRes)))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build()
                    .show();
        } else {
            // Otherwise the request is made again at once, so each plain denial leads back to the
            // request flow until the user grants or declines the rationale.
            requestPermission(requestCode);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // This only logs the current state; EasyPermissions itself goes on to make the system
        // request after the rationale is accepted.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, permissions)) {
                UIHelper.log("位置权限获取成功.");
            } else {
                UIHelper.log("再次请求位置权限.");
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, permissions)) {
                UIHelper.log("读取权限获取成功.");
            } else {
                UIHelper.log("再次请求读取权限.");
            }
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Uses the same mapping as requestPermission: any code other than location is named as
        // storage in the toast.
        int keyRes = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? R.string.lab_location : R.string.lab_storage;
        UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(keyRes)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //设置后, 读写权限发生改变.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            // resultCode is ignored. The permission is checked again because the user may or may
            // not have changed it in settings.
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, permissions)) {
                requestLocationData();
            } else {
                onRationaleDenied(requestCode);
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, permissions)) {
                showResourceSelectDialog();
            } else {
                onRationaleDenied(requestCode);
            }
        }
        // super is called after the two codes are handled, so every result still reaches
        // DialogFragment.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called on a location grant or after returning from settings with location allowed; the base
     * version does nothing.
     */
    public void requestLocationData() {
        //子类实现：获取定位
    }

    /**
     * Called on a storage grant or after returning from settings with storage allowed; the base
     * version does nothing.
     */
    public void showResourceSelectDialog() {
        //子类实现：获取资源选择器
    }
}
