/*
 * Adds runtime-permission handling through EasyPermissions for two request codes: location (fine
 * and coarse) and external-storage write. requestPermission asks with a rationale. When access is
 * granted, onPermissionsGranted sends location to requestLocationData and storage to
 * showResourceSelectDialog, both empty hooks for subclasses. A plain denial asks again, while a
 * permanent denial opens the app-settings dialog with the same request code. onActivityResult then
 * checks the permissions again when the user returns from that screen.
 */
package com.zentafen.sign.fragment;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.zentafen.library.application.App;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public abstract class BaseRegisterPermissionFragment<V extends IBaseView, T extends BasePresenter<V>> extends BaseRegisterFragment<V, T>
        implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * These codes are the keys every method below switches on, so the settings dialog's result
     * must come back with the same value.
     */
    protected static final int PERMISSION_REQUEST_LOCATION_CODE = 10031;
    protected static final int PERMISSION_REQUEST_WRITE_CODE = 10021;

    /**
     * Any code other than the location code requests storage write with the storage hint, so an
     * unknown code still asks for storage.
     */
    protected void requestPermission(int requestCode) {
        String appName = UIHelper.getString(R.string.app_name);
        String[] writePerms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] locationPerms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        String[] perms = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? locationPerms : writePerms;
        // The chosen hint string takes the app name as its format argument.
        int hint = requestCode == PERMISSION_REQUEST_LOCATION_CODE ?
                R.string.lab_permission_location : R.string.lab_permission_lib;
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, requestCode, perms)
                .setRationale(UIHelper.getString(hint, appName))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel)
                .build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwarding to EasyPermissions is what calls onPermissionsGranted or onPermissionsDenied
        // on this fragment; without it neither callback runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // Codes other than the two known ones are ignored.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            requestLocationData();
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            showResourceSelectDialog();
        }
    }

    public void requestLocationData() {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // After a permanent denial a new request would not prompt, so the user is sent to the app
        // settings instead; the dialog carries the request code so onActivityResult can match the
        // return.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            String appName = UIHelper.getString(requestCode == PERMISSION_REQUEST_LOCATION_CODE ?
                    R.string.lab_location : R.string.lab_storage);
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, appName))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build().show();
        } else {
            // Otherwise the same request is made again with its rationale, so each plain denial
            // leads to another prompt.
            requestPermission(requestCode);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // Only logs whether the permissions are held now; nothing is requested or continued from
        // here.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] locationPerms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, locationPerms)) {
                UIHelper.log("位置权限获取成功.");
            } else {
                UIHelper.log("再次请求位置权限.");
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, perms)) {
                UIHelper.log("读取权限获取成功.");
            } else {
                UIHelper.log("再次请求读取权限.");
            }
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Any code other than location is named as storage in the toast.
        int name = requestCode == PERMISSION_REQUEST_LOCATION_CODE ?
                R.string.lab_location : R.string.lab_storage;
        UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(name)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on return from the settings screen. The permissions are checked again instead of
        // relying on resultCode, and if they are still missing the user gets the same toast as for
        // a refused rationale.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] locationPerms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, locationPerms)) {
                requestLocationData();
            } else {
                onRationaleDenied(requestCode);
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, perms)) {
                showResourceSelectDialog();
            } else {
                onRationaleDenied(requestCode);
            }
        }
        // Every request code, including unrelated ones, is still passed on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showResourceSelectDialog() {

    }
}
