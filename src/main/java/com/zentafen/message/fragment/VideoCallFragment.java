/*
 * Shows a paged, pull-to-refresh list of users for video calls. The refresh view calls onRefresh
 * or onLoadMore with page numbers, and both fetch through findVideoCall. findDataCallBack reports
 * every result to the refresh view and hands a parsed page back only on success. Item taps open a
 * user detail screen through a deep-link URI, call taps go to the base class's call-permission
 * flow, and MessageTabType events from the bus trigger scrollToPositionRefresh.
 */
package com.zentafen.message.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.fragment.BaseCallPermissionMvpFragment;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.message.R;
import com.zentafen.message.adapter.VideoCallAdapter;
import com.zentafen.message.entity.MessageTabType;
import com.zentafen.message.presenter.MessagePresenter;

import java.lang.reflect.Type;
import java.util.Locale;

public abstract class VideoCallFragment extends BaseCallPermissionMvpFragment<IBaseView, MessagePresenter> implements IBaseView, GeneralRefreshView.LoadingListener, VideoCallAdapter.OnClickItemListener {

    private GeneralRefreshView generalRefreshView;

    private VideoCallAdapter videoCallAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_call, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View view) {
        // The gender values from the subclass are fixed into the adapter when it is created.
        videoCallAdapter = new VideoCallAdapter(App.mContext, getGenderParams());
        generalRefreshView = view.findViewById(R.id.general_refresh_content_view);
        generalRefreshView.setBaseAdapter(videoCallAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        initListener();
    }

    @Override
    protected void initListener() {
        videoCallAdapter.setOnClickItemListener(this);
    }

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    @Override
    protected void loadData() {
        // Loading starts through the refresh view rather than by calling the presenter directly.
        generalRefreshView.loadData();
    }

    @Override
    public void onRefresh(int page, int pageSize) {
        mPresenter.findVideoCall(page, pageSize);
    }

    @Override
    public void onLoadMore(int loadPages, int pageSize) {
        mPresenter.findVideoCall(loadPages, pageSize);
    }

    @Override
    public void findDataCallBack(Result result, Object received) {
        // Called before the success check, so failed results also reach the refresh view; data is
        // set only on success with code 200.
        generalRefreshView.refreshComplete(result);
        if (result.isSuccess() && result.getCode() == 200) {
            Type type = new TypeToken<PageDates<BaseUserInfo>>() {
            }.getType();
            PageDates<BaseUserInfo> dates = new Gson().fromJson(result.getData(), type);
            generalRefreshView.setRecyclerData(dates, true);
        }
    }

    @Override
    public void onItemClick(BaseUserInfo userInfo) {
        // Skips navigation when Tools.isNotFindUserDetail is true for this id.
        if (Tools.isNotFindUserDetail(userInfo.getUserId())){
            return;
        }
        Uri.Builder builder = Uri.parse("senior"
                + ":" + "//"
                + App.mContext.getApplicationInfo().processName).buildUpon()
                .appendPath("UserDetail")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("nickName", userInfo.getNickName())
                .appendQueryParameter("userId", userInfo.getUserId());
        Uri uri = builder.build();
        super.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onCallClick(BaseUserInfo userInfo) {
        // The base class handles permissions for the call.
        requestCallPermission(userInfo);
    }

    public void onEventMainThread(@NonNull MessageTabType tabType) {
        // Reacts to VideoCall, posted when the tab is reselected, and to All, passed on from a
        // main-tab selection by MessageFragment.
        if (tabType == MessageTabType.VideoCall || tabType == MessageTabType.All) {
            generalRefreshView.scrollToPositionRefresh();
        }
    }

    /**
     * The values handed to VideoCallAdapter when it is constructed in initViews.
     */
    protected abstract int[] getGenderParams();
}
