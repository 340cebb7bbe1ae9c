/*
 * Lists blocked members in a paging refresh list, with the row adapter supplied by a subclass.
 * initViews attaches the adapter and this activity as the loading listener to GeneralRefreshView,
 * then asks it to load. Refresh and load-more both call the presenter's getBlockedMembers with the
 * page and page size they receive. The presenter answers in findDataCallBack, which ends the
 * refresh and, on success, parses the JSON page into PageDates<ObjectUserInfo> for the list.
 */
package com.zentafen.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;

import java.lang.reflect.Type;

public abstract class BlockedMembersActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {

    private GeneralRefreshView generalRefreshView;


    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_blocked_members);
        return true;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        contentTv.setText(R.string.blocked_members);
        generalRefreshView = super.findViewById(R.id.general_refresh_content_view);
        GeneralRecyclerAdapter blockedMembersAdapter = getBlockedMembersAdapter(this);
        generalRefreshView.setBaseAdapter(blockedMembersAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        generalRefreshView.loadData();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View v) {

    }


    @Override
    public void onRefresh(int page, int pageSize) {
        // Refresh and load-more make the same request; only the page number the view passes in
        // tells them apart.
        mPresenter.getBlockedMembers(page, pageSize);
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        mPresenter.getBlockedMembers(page, pageSize);
    }

    @Override
    public void findDataCallBack(Result result, Object event) {
        // This runs before the success check, so the view is told the request finished on failures
        // too.
        generalRefreshView.refreshComplete(result);
        if (result.isSuccess() && result.getCode() == 200) {
            // The anonymous TypeToken subclass keeps the generic type PageDates<ObjectUserInfo>,
            // so Gson builds ObjectUserInfo items instead of untyped maps.
            Type type = new TypeToken<PageDates<ObjectUserInfo>>() {
            }.getType();
            PageDates<ObjectUserInfo> pageDates = new Gson().fromJson(result.getData(), type);
            generalRefreshView.setRecyclerData(pageDates, true);
        }
    }

    /**
     * Called once from initViews; the adapter it returns must display ObjectUserInfo rows.
     */
    protected abstract GeneralRecyclerAdapter getBlockedMembersAdapter(Context context);
}
