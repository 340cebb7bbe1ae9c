/*
 * Shows the users in one room in a paged, refreshable list and controls who may open a profile or
 * start a call. The room comes from the starting intent, and subclasses provide the list adapter
 * from the room's name and coin price. Entry and each tap pass through the same coin check; a user
 * who fails it gets a join dialog that can close the room, open the coin store or start an
 * upgrade. Server pages arrive in findDataCallBack and are handed to the refresh view.
 */
package com.zentafen.room.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseCallPermissionMvpActivity;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.room.R;
import com.zentafen.room.adapter.RoomUserAdapter;
import com.zentafen.room.entity.RoomInfo;
import com.zentafen.room.entity.RoomUserInfo;
import com.zentafen.room.presenter.RoomPresenter;
import com.zentafen.room.view.RoomJoinDialog;

import java.lang.reflect.Type;
import java.util.Locale;

public abstract class RoomActivity extends BaseCallPermissionMvpActivity<IBaseView, RoomPresenter> implements IBaseView, GeneralRefreshView.LoadingListener, RoomUserAdapter.OnClickItemListener {

    private GeneralRefreshView refreshView;
    private RoomInfo roomInfo;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {

        super.setContentView(R.layout.activity_room);
        return true;
    }

    /**
     * Subclasses build the row adapter; the room name and coin price are passed so rows can show
     * them.
     */
    protected abstract GeneralRecyclerAdapter getRoomUserAdapter(Context context, String name, int coins);

    private GeneralRecyclerAdapter getRoomUserAdapter() {
        // Reads roomInfo, so it may run only after initViews has loaded the room from the intent.
        return getRoomUserAdapter(this, roomInfo.getName(), roomInfo.getCoins());
    }

    @Override
    protected void initViews() {

        refreshView = super.findViewById(R.id.general_refresh_content_view);
        // Must come before the adapter and title setup below, which both read roomInfo.
        roomInfo = super.getIntent().getParcelableExtra("roomInfo");
        TextView mTextView = super.findViewById(R.id.header_layout_content_tv);

        // Adapter and loading listener are attached before initAppRecyclerView and loadData, so
        // the first load has somewhere to deliver rows and a listener to ask.
        refreshView.setBaseAdapter(getRoomUserAdapter());
        mTextView.setText(roomInfo.getName());
        refreshView.setLoadingListener(RoomActivity.this);
        refreshView.initAppRecyclerView();

        // Runs before the first load; the list still loads behind the dialog if the user fails the
        // check.
        checkJoinQualifications();
        refreshView.loadData();
    }

    @Override
    protected void initListener() {

    }

    // VIP users may always join; others need at least the room's coin price
    private boolean isSatisfy() {
        final UserCoinsMinutes userCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        // With no coin record the user counts as having 0 coins; for example, a non-VIP user with
        // 30 coins fails a room priced at 50, but passes one priced at 30.
        final int coins = userCoinsMinutes != null ? userCoinsMinutes.getCoins() : 0;
        return AppUserManager.Instance().isVipFlag() || coins >= roomInfo.getCoins();
    }

    /**
     * Shows the join dialog only when isSatisfy fails; otherwise does nothing.
     */
    private void checkJoinQualifications() {

        if (!isSatisfy()) {
            final FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
            final RoomJoinDialog roomJoinDialog = new RoomJoinDialog();

            Bundle bundle = new Bundle();
            bundle.putParcelable("roomInfo", roomInfo);
            roomJoinDialog.setArguments(bundle);
            roomJoinDialog.setOnClickListener(new RoomJoinDialog.OnClickListener() {
                @Override
                public void onOperateClick(int type) {

                    // Type 0 closes the room, type 1 opens the coin store and closes the room,
                    // type 2 starts the upgrade flow and leaves the room open; any other value is
                    // ignored.
                    if (type == 0) {
                        RoomActivity.this.finish();
                    } else if (type == 1) {
                        UIHelper.startBuyCoinsActivity();
                        RoomActivity.this.finish();
                    } else if (type == 2) {
                        UIHelper.startPlayActivity("Room_join_upgrade_success", 6);
                    }
                }
            });
            fragmentTransaction.add(roomJoinDialog, "roomJoinDialog");
            // Not cancelable, so the dialog closes only through one of its buttons.
            roomJoinDialog.setCancelable(false);
            // Allowing state loss lets the dialog be added even after the activity state was
            // saved, where a plain commit would throw.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public RoomPresenter createPresenter() {
        return new RoomPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // The refresh or load-more indicator is stopped first, on every result including failures.
        refreshView.refreshComplete(result);
        if (result.isSuccess()) {
            // Rows are parsed and shown only on a successful result whose code is also 200; other
            // results change nothing in the list.
            if (result.getCode() == 200) {
                Type type = new TypeToken<PageDates<RoomUserInfo>>(){}.getType();
                Gson gson = new Gson();
                PageDates<RoomUserInfo> pageDates = gson.fromJson(result.getData(), type);
                refreshView.setRecyclerData(pageDates, true);
            }
        }
    }

    @Override
    public void onRefresh(int page, int pageSize) {
        // Refresh and load more send the same request; only the page numbers from the refresh view
        // differ.
        mPresenter.getVideoRoomUsers(page, pageSize, roomInfo.getId());
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        mPresenter.getVideoRoomUsers(page, pageSize, roomInfo.getId());
    }

    @Override
    protected void onDelayClick(View view) {

    }

    @Override
    public void onItemClick(RoomUserInfo roomUserInfo) {
        // Each tap checks coins again, since the balance may have changed since the room opened.
        if (!isSatisfy()) {
            checkJoinQualifications();
        } else {
            // Returns with no action when Tools says this user's details cannot be shown.
            if (Tools.isNotFindUserDetail(roomUserInfo.getUserId())) {
                return;
            }

            // open the user detail page through the app's deep link
            final String packageName = super.getApplicationInfo().processName;
            Uri uri = Uri.parse("senior://" + packageName).buildUpon()
                    .appendPath("UserDetail")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("nickName", roomUserInfo.getNickName())
                    .appendQueryParameter("userId", roomUserInfo.getUserId()).build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            super.startActivity(intent);
        }
    }

    @Override
    public void onCallClick(RoomUserInfo roomUserInfo) {
        if (!isSatisfy()) {
            checkJoinQualifications();
        } else {
            // The call starts only through the base class permission request, with the tapped user
            // passed along.
            requestCallPermission(roomUserInfo);
        }
    }

    /**
     * A MainTabType.All event scrolls the list back up and refreshes it.
     */
    public void onEventMainThread(@NonNull MainTabType tabType) {

        // Other tab types are ignored here.
        if (tabType == MainTabType.All) {
            refreshView.scrollToPositionRefresh();
        }
    }
}
