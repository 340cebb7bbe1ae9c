/*
 * Base fragment that keeps its host activity, builds views once the activity exists, and turns
 * user-visibility changes into loadData or fragmentHide calls. Both setUserVisibleHint and
 * onActivityCreated feed visibleOperate, which does nothing until a view exists, so a hint
 * arriving before the view is applied when onActivityCreated runs. It also tracks at most one
 * loading dialog and offers click listeners that throttle repeat clicks and forward them to
 * overridable hooks.
 */
package com.zentafen.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.listener.NoDoubleItemClickListener;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.LoadingDialog;

/**
 * 通用的fragment基类
 */
public abstract class NormalBaseFragment extends Fragment {

    /**
     * Starts false, so a fragment that never receives setUserVisibleHint(true) gets fragmentHide
     * rather than loadData when its view is built.
     */
    private boolean isVisible = false;

    protected FragmentActivity mActivity;

    /**
     * Shared click listener with a 1000 ms window; one instance attached to several views
     * throttles them all together.
     */
    protected ClickListener clickListener = new ClickListener(1000);

    protected LoadingDialog loadingDialog;

    /**
     * 显示等待dialog
     * @param cancelable 是否能够取消
     */
    protected void showDialog(boolean cancelable){
        // Dropping the previous dialog first keeps only one tracked LoadingDialog; mActivity must
        // already be set by onAttach.
        dismissDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(cancelable);
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(loadingDialog,"loadingDialog");
        // Allowing state loss avoids an exception when called after the activity saved its state,
        // at the cost of the dialog not being restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * 取消dialog的显示
     */
    protected void dismissDialog(){
        if(loadingDialog != null){
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity or this cast throws ClassCastException.
        initActivity((FragmentActivity) context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initActivity((FragmentActivity) activity);
    }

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
     * 显示出来需要进行的操作
     */
    private void visibleOperate() {
        if (getView() == null) {
            return;
        }
        // loadData runs each time the fragment is reported visible, so it may run more than once.
        if (isVisible) {
            loadData();
        }else {
            fragmentHide();
        }
    }

    protected void fragmentHide(){

    }

    /**
     * 初始化界面
     */
    protected abstract void initViews(View view);

    protected void initListener() {

    }

    protected void loadData(){

    }

    /**
     * 点击事件处理
     *
     * @param v 被点击的view
     */
    protected void onDelayClick(View v){

    }

    /**
     * ListView的Item点击事件
     *
     */
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id){
        UIHelper.log("listView item click");
    }

    /**
     * 点击事件监听器
     */
    public class ClickListener extends NoDoubleClickListener{

        public ClickListener(int minClickTime){
            super(minClickTime);
        }

        public ClickListener(){
            super();
        }

        @Override
        public void onNoDoubleClick(View v) {
            onDelayClick(v);
        }
    }

    /**
     * item点击事件监听器
     */
    public class ClickItemListener extends NoDoubleItemClickListener{
        @Override
        public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            onDelayItemClick(parent,view,position,id);
        }
    }

}
