/*
 * A DialogFragment base that keeps the host FragmentActivity, shows and hides a LoadingDialog,
 * routes clicks from clickListener to onDelayClick, and runs loadData or fragmentHide from the
 * visibility hint. The activity is stored in onAttach, and every later step that uses mActivity
 * depends on it. onActivityCreated calls initViews and then visibleOperate. setUserVisibleHint
 * also calls visibleOperate, but that does nothing until a view exists. Subclasses implement
 * initViews and may override the empty hooks.
 */
package com.zentafen.library.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.view.LoadingDialog;

/**
 * 带Window的Fragment
 */
public abstract class DialogBaseFragment extends DialogFragment {

    protected FragmentActivity mActivity;
    protected LoadingDialog loadingDialog;
    /**
     * Starts false, so unless setUserVisibleHint(true) is called, onActivityCreated runs
     * fragmentHide rather than loadData.
     */
    private boolean isVisible = false;
    /**
     * Built with 1000, the interval passed to NoDoubleClickListener. Subclasses set this on their
     * views and handle taps in onDelayClick.
     */
    protected ClickListener clickListener = new ClickListener(1000);

    /**
     * An inner (non-static) class, so onNoDoubleClick can call the enclosing fragment's
     * onDelayClick.
     */
    public class ClickListener extends NoDoubleClickListener {

        public ClickListener(int millisInterval) {
            super(millisInterval);
        }

        public ClickListener() {
        }

        @Override
        public void onNoDoubleClick(View v) {
            onDelayClick(v);
        }
    }

    /**
     * 子类点击事件
     *
     * @param view
     */
    protected void onDelayClick(View view) {
    }

    /**
     * 展示Dialog
     */
    protected void showDialog(boolean cancelable) {
        // Each call creates a new LoadingDialog and replaces the field, dismissing any dialog
        // shown by an earlier call first.
        dismissDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(cancelable);
        // Needs mActivity from onAttach. The activity's fragment manager is used, not this
        // fragment's child manager, so the loading dialog is added at activity level.
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(loadingDialog, "loadingDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where commit would throw.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏Dialog
     */
    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            // Clearing the field makes repeated dismiss calls no-ops.
            loadingDialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other host throws
        // ClassCastException. Either onAttach overload stores the same activity.
        initActivity((FragmentActivity) context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initActivity((FragmentActivity) activity);
    }

    /**
     * 初始化activity
     */
    protected void initActivity(FragmentActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        visibleOperate();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
        visibleOperate();
    }

    /**
     * 控制Fragment的显示与隐藏
     */
    private void visibleOperate() {
        // Returns early when there is no view yet, or no longer one, so hint changes outside that
        // window are ignored.
        if (getView() == null) {
            return;
        }
        if (isVisible) {
            loadData();
        } else {
            fragmentHide();
        }
    }

    /**
     * 初始化控件
     */
    protected abstract void initViews(View view);

    /**
     * 设置事件监听
     */
    protected void initListener() {
    }

    /**
     * 加载数据
     */
    protected void loadData() {
    }

    /**
     * 隐藏加载的操作
     */
    protected void fragmentHide() {
    }
}
