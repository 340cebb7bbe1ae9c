/*
 * Base fragment that asks for storage or location permission through EasyPermissions, then calls
 * one of two empty hooks, requestLocationData or showResourceSelectDialog, for subclasses to
 * override. The request code picks the branch in every callback. A grant calls the hook, a plain
 * denial asks again, and a permanent denial opens the system settings dialog. The return from
 * settings either calls the hook or shows the same toast as a declined rationale.
 */
package com.zentafen.library.fragment;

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
 * 功  能：统一申请权限
 */
public abstract class BasePermissionFragment extends NormalBaseFragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Each code is passed through the request and the settings dialog, so the callbacks can tell
     * storage from location.
     */
    protected static final int PERMISSION_REQUEST_WRITE_CODE = 10021;
    protected static final int PERMISSION_REQUEST_LOCATION_CODE = 10031;

    /**
     * 请求权限
     */
    protected void requestPermission(int actionId) {
        String app = UIHelper.getString(R.string.app_name);
        // Storage is the default; any action id other than the location code gets this list and
        // rationale.
        String[] permissionList = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int permissionName = R.string.lab_permission_lib;
        if (actionId == PERMISSION_REQUEST_LOCATION_CODE) {
            String locationPer = Manifest.permission.ACCESS_FINE_LOCATION;
            String locationCoarsePer = Manifest.permission.ACCESS_COARSE_LOCATION;
            permissionList = new String[]{locationPer, locationCoarsePer};
            permissionName = R.string.lab_permission_location;
        }

        // The rationale text is formatted with the app name as its argument.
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
        // Forwards the system result so EasyPermissions can call the grant, deny and rationale
        // callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Codes other than these two do nothing on grant.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            // EasyPermissions also calls this for a partial grant; requestLocationData checks both
            // location permissions itself.
            requestLocationData();
        }else if(requestCode == PERMISSION_REQUEST_WRITE_CODE){
            showResourceSelectDialog();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The label is storage unless the code is location, so one string names the blocked group.
        // The settings dialog keeps the request code so its return reaches onActivityResult.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            int permissionName = R.string.lab_storage;
            if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
                permissionName = R.string.lab_location;
            }
            String permission = UIHelper.getString(permissionName);
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, permission))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build().show();
        } else {
            // A plain denial starts the same request again.
            requestPermission(requestCode);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // Only logs whether the permissions are already held; nothing else follows from here.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String locationPer = Manifest.permission.ACCESS_FINE_LOCATION;
            String locationCoarsePer = Manifest.permission.ACCESS_COARSE_LOCATION;
            String[] perm = {locationPer, locationCoarsePer};
            if (UIHelper.isHasPermission(App.mContext, perm)) {
                UIHelper.log("位置权限获取成功.");
            } else {
                UIHelper.log("再次请求位置权限.");
            }
        }else if(requestCode == PERMISSION_REQUEST_WRITE_CODE){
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
        // Any code other than location is named as storage in the toast.
        int permissionName = R.string.lab_storage;
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            permissionName = R.string.lab_location;
        }
        UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(permissionName)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the settings screen, location needs both fine and coarse granted before
        // requestLocationData runs; otherwise the declined-rationale toast is reused.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String locationPer = Manifest.permission.ACCESS_FINE_LOCATION;
            String locationCoarsePer = Manifest.permission.ACCESS_COARSE_LOCATION;
            String[] permission = {locationPer, locationCoarsePer};
            if(UIHelper.isHasPermission(App.mContext, permission)){
                requestLocationData();
            }else{
                onRationaleDenied(requestCode);
            }
        }else if(requestCode == PERMISSION_REQUEST_WRITE_CODE){
            // Storage follows the same rule with the write permission alone.
            String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, perm)) {
                showResourceSelectDialog();
            } else {
                onRationaleDenied(requestCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty by default, so a subclass that does not override these gets no action after a grant.
     */
    public void requestLocationData(){}
    public void showResourceSelectDialog(){}
}
