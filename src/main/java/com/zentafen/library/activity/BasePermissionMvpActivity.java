/*
 * Asks for storage or location through EasyPermissions and, once they are held, calls the subclass
 * hook requestLocationData or showResourceSelectDialog. The request code chosen in
 * requestPermission picks the permissions and comes back in every callback and in the settings
 * screen's return, so each of them branches on it. A denial that is not permanent asks again with
 * the same code; a permanent one opens the settings screen.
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
import com.zentafen.library.utils.UIHelper;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 功  能：统一申请权限的MVP基类Activity
 * Activities ask for storage with 10020; fragments use 10021.
 */
public abstract class BasePermissionMvpActivity<V extends IBaseView, T extends BasePresenter<V>> extends BaseMvpActivity<V, T> implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    protected static final int PERMISSION_REQUEST_WRITE_CODE = 10020;
    protected static final int PERMISSION_REQUEST_LOCATION_CODE = 10031;

    /**
     * 请求权限
     */
    protected void requestPermission(int actionId) {
        // The app name fills the rationale text for either kind of request.
        String app = UIHelper.getString(R.string.app_name);
        // Any request code other than the location one asks for storage.
        String[] permissionList = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int permissionName = R.string.lab_permission_lib;
        if (actionId == PERMISSION_REQUEST_LOCATION_CODE) {
            // Fine and coarse location are asked for together.
            permissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            permissionName = R.string.lab_permission_location;
        }

        // actionId is passed as the request code, so the callbacks below branch on it.
        PermissionRequest request = new PermissionRequest.Builder(this, actionId, permissionList)
                .setRationale(UIHelper.getString(permissionName, app))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel)
                .build();
        EasyPermissions.requestPermissions(request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions turn the system answer into the granted, denied and rationale
        // callbacks on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // EasyPermissions also calls this for a partial grant, so the whole request is checked.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                requestLocationData();
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            // Storage is one permission, so a grant for this code means it is held.
            showResourceSelectDialog();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Storage is the name shown unless the request was for location.
            int permissionName = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? R.string.lab_location : R.string.lab_storage;
            String permission = UIHelper.getString(permissionName);
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, permission))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build().show();
        } else {
            // Not permanently denied: asks again with the same code and rationale.
            requestPermission(requestCode);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // Only logs; nothing is requested or resumed here.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] perm = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, perm)) {
                UIHelper.log("位置权限获取成功.");
            } else {
                UIHelper.log("再次请求位置权限.");
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, perm)) {
                UIHelper.log("读取权限获取成功.");
            } else {
                UIHelper.log("再次请求读取权限.");
            }
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Any code other than location is named as storage, even a code this class never requests.
        int permissionName = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? R.string.lab_location : R.string.lab_storage;
        UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(permissionName)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Returning from the settings screen: go on if granted, otherwise show the same toast as a
        // refused rationale.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, permission)) {
                requestLocationData();
            } else {
                onRationaleDenied(requestCode);
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, perm)) {
                showResourceSelectDialog();
            } else {
                onRationaleDenied(requestCode);
            }
        }
        // Called after the check for every request code, so other results still reach the parent.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty by default; subclasses override these to act once permission is held.
     */
    public void requestLocationData() {}
    public void showResourceSelectDialog() {}
}
