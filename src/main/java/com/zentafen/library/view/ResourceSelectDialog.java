/*
 * Shows a dialog that lets the user take a camera photo or pick an image from a gallery app, then
 * hands the result to an OnResourceSelectListener as a one-element Uri list. A click on the photo
 * view or the gallery view starts an external activity. When the result comes back,
 * onActivityResult either delivers the Uri and dismisses, or, when the sourceType argument is
 * addPhoto or album, starts a 1:1 crop and delivers the cropped file instead. The camera path
 * first goes through an EasyPermissions flow, whose callbacks call goToTakeAPhoto once access is
 * granted. The imageUri and cropOutputUri fields carry file locations from the launching call to
 * its result.
 */
package com.zentafen.library.view;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.SourceType;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.SDCard;
import com.zentafen.library.utils.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 资源选择弹窗.
 * 1. 打开摄像头.
 * 2. 打开相册.
 */

public class ResourceSelectDialog extends DialogFragment implements EasyPermissions.PermissionCallbacks,
		EasyPermissions.RationaleCallbacks {

	/* 选择相册结果 */
	private static final int GALLERY_REQUEST_CODE = 0x4E2A;
	/* 调用相机拍照 */
	private static final int TAKE_A_PHOTO_REQUEST_CODE = 0x4E34;
	/* 剪切图后的回传结果 */
	private static final int CROP_REQUEST_CODE = 0x4E20;
	/* 请求获取权限 */
	private static final int PERMISSION_REQUEST_CAMERA_PHOTO_CODE = 0x4E3E;

	/* 拍照后保存的照片 */
	private Uri imageUri;
	/* 剪切后保存的图片 */
	private Uri cropOutputUri;

	private View cancelView;
	private View emptyView;
	private View photoView;
	private View libView;
	/**
	 * Optional. Every delivery checks it for null, so with none set the dialog still closes but
	 * the result is dropped.
	 */
	private OnResourceSelectListener onSelectListener;

	/**
	 * Read from the "sourceType" argument. When there are no arguments it stays null, which sends
	 * both photo and gallery results down the no-crop branch.
	 */
	private SourceType sourceType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Dialog 从底部往上脚移动.
		super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_resource_select, container, false);
		// 弹窗背景透明.
		super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return view;
	}

	public void setOnSelectListener(OnResourceSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = super.getArguments();
		View view = super.getView();

		if (bundle != null) {
			sourceType = (SourceType) bundle.getSerializable("sourceType");
		}

		// The views are looked up here rather than in onCreateView, so click handling only exists
		// after onActivityCreated has run.
		cancelView = view.findViewById(R.id.dialog_resource_select_cancel_view);
		emptyView = view.findViewById(R.id.dialog_resource_select_empty_view);
		photoView = view.findViewById(R.id.dialog_resource_select_photo_view);
		libView = view.findViewById(R.id.dialog_resource_select_lib_view);
		initListener();
	}


	/**
	 * Each view gets its own ClickListener, but the listener routes by view id, so all four
	 * instances behave the same.
	 */
	private void initListener() {
		cancelView.setOnClickListener(new ClickListener());
		emptyView.setOnClickListener(new ClickListener());
		photoView.setOnClickListener(new ClickListener());
		libView.setOnClickListener(new ClickListener());
	}

	/**
	 * 检查相机权限后前往拍照.
	 */
	private void takePhoto() {
		String[] photoPermissions = new String[]{Manifest.permission.CAMERA};
		// With camera permission already granted the camera opens at once. Otherwise the request
		// goes through EasyPermissions, and onPermissionsGranted opens the camera later.
		if (UIHelper.isHasPermission(App.mContext, photoPermissions)) {
			goToTakeAPhoto();
		} else {
			requestPermission(PERMISSION_REQUEST_CAMERA_PHOTO_CODE, R.string.lab_permission_camera,
					photoPermissions);
		}
	}

	/**
	 * 前往拍照.
	 */
	private void goToTakeAPhoto() {
		//启动相机程序
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo file goes under the cache path in senior/img, and imageUri keeps its location
		// for onActivityResult.
		File path = new File(SDCard.getCachePath(), "/senior/img/");
		if (!path.exists())
			path.mkdirs();


		File file = new File(path, SDCard.getImageName());
		imageUri = Uri.fromFile(file);
		// From Android N a file Uri can't be handed to another app, so it is replaced with a
		// FileProvider content Uri. The authority must match a FileProvider declared for this
		// package, or getUriForFile throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// setFlags replaces the flags, unlike the addFlags below. So on N and later the intent
			// ends up with both read and write grants, and before N with write only.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
			String authority = App.mContext.getPackageName() + ".FileProvider";
			imageUri = FileProvider.getUriForFile(App.mContext, authority, file);
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// The fragment's own startActivityForResult is used so that the result returns to this
		// dialog's onActivityResult.
		super.startActivityForResult(intent, TAKE_A_PHOTO_REQUEST_CODE);
	}

	/**
	 * 前往相册.
	 */
	private void goToGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, GALLERY_REQUEST_CODE);
	}

	/**
	 * android6.0 权限请求.
	 */
	protected void requestPermission(int permissionRequestCode, int requestMsgResId, @NonNull String[] permissions) {
		String appName = UIHelper.getString(R.string.app_name);
		EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, permissionRequestCode, permissions)
				.setRationale(UIHelper.getString(requestMsgResId, appName))
				.setPositiveButtonText(R.string.lab_confirm)
				.setNegativeButtonText(R.string.lab_cancel)
				.build());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For a gallery pick, addPhoto and album go to a 500x500 1:1 crop and return early, so the
		// dialog stays open for the crop result. A cancelled pick matches no branch and leaves the
		// dialog open.
		if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			if (uri != null) {
				if (sourceType == SourceType.addPhoto || sourceType == SourceType.album) {
					cropImage(uri, 1, 1, 500, 500);
					return;
				} else {
					ArrayList<Uri> list = new ArrayList<>();
					list.add(uri);
					if (this.onSelectListener != null) {
						this.onSelectListener.onResourceSelect(list);
					}
				}
			}

			super.dismissAllowingStateLoss();
		} else if (requestCode == TAKE_A_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// 如果是拍照.
			if (sourceType == SourceType.addPhoto || sourceType == SourceType.album) {
				// Reads the Uri stored by goToTakeAPhoto. This branch relies on that field still
				// being set when the result arrives.
				cropImage(imageUri, 1, 1, 500, 500);
				return;
			} else {
				// Types that skip the crop receive imageUri as it is: a content Uri on N and
				// later, a file Uri before that.
				ArrayList<Uri> list = new ArrayList<>();
				list.add(imageUri);
				if (this.onSelectListener != null) {
					this.onSelectListener.onResourceSelect(list);
				}
			}

			super.dismissAllowingStateLoss();
		} else if (requestCode == CROP_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<Uri> list = new ArrayList<>();
				list.add(cropOutputUri);
				if (this.onSelectListener != null) {
					this.onSelectListener.onResourceSelect(list);
				}
			}

			super.dismissAllowingStateLoss();
		} else if (requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
			//弹窗询问是否打开权限-打开权限后回调.
			String[] photoPermissions = new String[]{Manifest.permission.CAMERA};
			// This request code arrives on return from the AppSettingsDialog. If camera access is
			// still missing, a toast is shown and the dialog closes; if it was granted, the dialog
			// stays open for another tap.
			if (!UIHelper.isHasPermission(App.mContext, photoPermissions)) {
				UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(R.string.lab_camera)));
				super.dismissAllowingStateLoss();
			}
		}

		// The branches that start a crop return before this call, so super only sees results that
		// finish here.
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * The destination is stored first so that the CROP_REQUEST_CODE result can report it. Setting
	 * return-data to false asks the crop app to write to EXTRA_OUTPUT instead of returning the
	 * bitmap in the Intent.
	 */
	private void cropImage(Uri sourceUri, int aspectX, int aspectY, int outputX, int outputY) {
		cropOutputUri = getOutPutUri();

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(sourceUri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", false);
		Uri outputUri = cropOutputUri;
		// Grant flags cover the intent's data and ClipData Uris but not Uris in extras. Putting
		// the content Uri into ClipData is therefore what gives the crop app write access to the
		// output.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			String authority = App.mContext.getPackageName() + ".FileProvider";
			outputUri = FileProvider.getUriForFile(App.mContext, authority, new File(cropOutputUri.getPath()));
			intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outputUri));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		super.startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	/**
	 * Builds a fresh file Uri on each call. From Android R it uses the public Pictures directory,
	 * before that the cache path, each with a senior/img subfolder created on demand.
	 */
	private Uri getOutPutUri() {
		File directory;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else {
			directory = new File(SDCard.getCachePath());
		}

		File path = new File(directory, "/senior/img/");

		if (!path.exists())
			path.mkdirs();

		File file = new File(path, SDCard.getImageName());
		Uri uri = Uri.fromFile(file);
		return uri;
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		// Granting the permission opens the camera straight away, so the user doesn't need to tap
		// again.
		if (perms.contains(Manifest.permission.CAMERA)) {
			if (requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
				this.goToTakeAPhoto();
			}
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		// A permanently denied permission can only be changed in system settings, so a settings
		// dialog carrying the same request code is shown. Otherwise the request is simply made
		// again.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			String permissionName = null;

			//弹窗询问是否打开相机权限
			if (requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
				permissionName = UIHelper.getString(R.string.lab_camera);
			}
			new AppSettingsDialog.Builder(this).setRationale(
					UIHelper.getString(R.string.lab_permission_setting, permissionName))
					.setPositiveButton(R.string.lab_allow)
					.setNegativeButton(R.string.lab_deny).setRequestCode(requestCode).build().show();
		} else {
			if (requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
				this.requestPermission(requestCode, R.string.lab_permission_camera, perms.toArray(new String[0]));
			}
		}
	}

	@Override
	public void onRationaleAccepted(int requestCode) {
		// This only logs. The request itself continues inside EasyPermissions.
		if (requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
			String[] photoPermissions = new String[]{Manifest.permission.CAMERA};
			if (UIHelper.isHasPermission(App.mContext, photoPermissions)) {
				UIHelper.log("相机权限获取成功.");
			} else {
				UIHelper.log("再次请求相机权限.");
			}
		}
	}

	@Override
	public void onRationaleDenied(int requestCode) {
		// Declining the rationale ends the camera flow with a toast and closes the dialog.
		if (requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
			UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(R.string.lab_camera)));
			super.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding the system result is what makes EasyPermissions call onPermissionsGranted or
		// onPermissionsDenied here.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * 窗口点击事件.
	 */
	public class ClickListener extends NoDoubleClickListener {

		@Override
		public void onNoDoubleClick(View v) {
			if (v.getId() == R.id.dialog_resource_select_empty_view
					|| v.getId() == R.id.dialog_resource_select_cancel_view) {
				//空白区域, 取消按钮.
				ResourceSelectDialog.this.dismissAllowingStateLoss();

			} else if (v.getId() == R.id.dialog_resource_select_photo_view) {
				//拍照
				ResourceSelectDialog.this.takePhoto();

			} else if (v.getId() == R.id.dialog_resource_select_lib_view) {
				//图库
				ResourceSelectDialog.this.goToGallery();

			}
		}
	}

	/**
	 * 监听资源选择的结果.
	 */
	public interface OnResourceSelectListener {

		/**
		 * In every delivery path of this dialog, the list holds exactly one Uri.
		 */
		void onResourceSelect(ArrayList<Uri> uris);
	}
}
