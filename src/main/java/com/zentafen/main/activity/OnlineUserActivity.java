/*
 * Lists online users in a refreshable recycler view, with the adapter supplied by the concrete
 * subclass. A refresh asks the presenter for online users, and findDataCallBack turns the JSON
 * list in a successful reply into one page for the view. Tapping a user opens their detail screen
 * through a Uri, and the call action goes through the base class's permission request.
 */
package com.zentafen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseCallPermissionMvpActivity;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.main.R;
import com.zentafen.main.adapter.OnlineUserAdapter;
import com.zentafen.main.presenter.MainPresenter;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public abstract class OnlineUserActivity extends BaseCallPermissionMvpActivity<IBaseView,MainPresenter>
        implements IBaseView,GeneralRefreshView.LoadingListener,OnlineUserAdapter.OnClickItemListener{
    private GeneralRefreshView refreshView;

    @Override
    public MainPresenter createPresenter(){
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        TextView headerTitleTv = super.findViewById(R.id.header_layout_content_tv);
        refreshView = super.findViewById(R.id.general_refresh_content_view);
        // The adapter gets this activity as its context, and the loading listener is registered
        // before initAppRecyclerView and loadData run.
        refreshView.setBaseAdapter(getOnlineUserAdapter(this));
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();

        headerTitleTv.setText(R.string.lab_online_user);
        refreshView.loadData();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View v) {

    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_online_user);
        return true;
    }

    protected abstract GeneralRecyclerAdapter getOnlineUserAdapter(Context context) ;


    @Override
    public void findDataCallBack(Result result, Object object) {
        // refreshComplete receives every reply, successful or not, before the success check.
        refreshView.refreshComplete(result);
        if(result.isSuccess() && result.getCode() == 200){
            Type type = new TypeToken<List<BaseUserInfo>>(){}.getType();
            // The data is parsed as a JSON array of BaseUserInfo and wrapped as a single
            // PageDates; the whole list arrives in one request, since onRefresh ignores page and
            // size.
            List<BaseUserInfo> userInfoList = new Gson().fromJson(result.getData(), type);
            PageDates<BaseUserInfo> pageDates = new PageDates<>(userInfoList);
            refreshView.setRecyclerData(pageDates,true);
        }
    }

    @Override
    public void onRefresh(int page, int size) {
        mPresenter.findOnlineUsers();
    }

    @Override
    public void onLoadMore(int page, int size) {

    }

    @Override
    public void onItemClick(BaseUserInfo userInfo) {
        // Users for which Tools.isNotFindUserDetail returns true get no detail screen.
        if(Tools.isNotFindUserDetail(userInfo.getUserId())) return;
        Uri uri = Uri.parse("senior://" + super.getApplicationInfo().processName)
                .buildUpon().appendPath("UserDetail")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("nickName", userInfo.getNickName())
                .appendQueryParameter("userId", userInfo.getUserId())
                .build();
        super.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onCallClick(BaseUserInfo userInfo) {
        requestCallPermission(userInfo);
    }
}
