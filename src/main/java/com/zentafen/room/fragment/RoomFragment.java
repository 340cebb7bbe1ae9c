/*
 * Lists video rooms in a GeneralRefreshView backed by RoomAdapter, under a header that shows the
 * user's coin balance. A refresh and a load-more both call the presenter's getVideoRooms with the
 * page and size they receive. Results come back through findDataCallBack, are parsed with Gson
 * into RoomInfo objects and are placed in the list. The fragment is registered on the event bus
 * from onActivityCreated to onDestroy, so it hears tab reselection and coin updates. Tapping a
 * room routes to /app/RoomActivity with that RoomInfo.
 */
package com.zentafen.room.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.room.R;
import com.zentafen.room.adapter.RoomAdapter;
import com.zentafen.room.entity.RoomInfo;
import com.zentafen.room.presenter.RoomPresenter;

import java.lang.reflect.Type;
import java.util.List;

public class RoomFragment extends BaseMvpFragment<IBaseView, RoomPresenter> implements IBaseView, GeneralRefreshView.LoadingListener , RoomAdapter.OnClickItemListener{

    private GeneralRefreshView refreshView;
    private RoomAdapter roomAdapter;
    private TextView coinsTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so the event handlers below only run while this
        // fragment exists.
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
        // The adapter reports taps back to this fragment through onClick.
        roomAdapter = new RoomAdapter(mActivity, this);
        refreshView = view.findViewById(R.id.general_refresh_content_view);
        TextView contentTv = view.findViewById(R.id.header_layout_content_tv);
        coinsTv = view.findViewById(R.id.header_layout_coins_view);
        refreshView.setBaseAdapter(roomAdapter);
        refreshView.setLoadingListener(this);
        // The adapter and the loading listener are set before the list is initialised.
        refreshView.initAppRecyclerView();
        contentTv.setText(R.string.tab_room);
        // coinsTv must already be assigned, because initListener uses it.
        initListener();
    }

    @Override
    protected void loadData() {
        refreshView.loadData();
    }

    @Override
    protected void initListener() {
        // The click on the header coin view is handled in onDelayClick, which opens the coin
        // purchase screen.
        coinsTv.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    @Override
    public void onResume() {
        // The balance is shown again on each resume. A null record leaves the previous text in
        // place.
        UserCoinsMinutes userCoinsMinutes =  AppUserManager.Instance().getMyCoinsMinutes();
        if (userCoinsMinutes != null) {
            coinsTv.setText(String.valueOf(userCoinsMinutes.getCoins()));
        }
        super.onResume();
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.header_layout_coins_view) {
            UIHelper.startBuyCoinsActivity();
        }
    }


    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Only replies tagged getVideoRooms are handled. refreshComplete runs before the success
        // check, so the loading state ends even when the request fails.
        if ("getVideoRooms".equals(result.getTag())) {
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                // A TypeToken keeps the generic element type, which erasure would otherwise lose,
                // so Gson builds RoomInfo objects.
                Type cityListType = new TypeToken<List<RoomInfo>>() {}.getType();
                List<RoomInfo> thirdUserInfoList = new Gson().fromJson(result.getData(), cityListType);
                final PageDates<RoomInfo> thirdUserInfoPageDates = new PageDates<>(thirdUserInfoList);
                refreshView.setRecyclerData(thirdUserInfoPageDates, true);
            }
        }
    }

    @Override
    public RoomPresenter createPresenter() {
        return new RoomPresenter();
    }

    /**
     * Reselecting the Room tab or the All tab scrolls the list to the top and refreshes it.
     */
    public void onEventMainThread(@NonNull MainTabType mainTabType) {
        if (mainTabType == MainTabType.Room || mainTabType == MainTabType.All) {
            refreshView.scrollToPositionRefresh();
        }
    }

    /**
     * Keeps the header in step with coin changes broadcast on the bus.
     */
    public void onEventMainThread(@NonNull UserCoinsMinutes userCoinsMinutes) {
        int coins = userCoinsMinutes.getCoins();
        coinsTv.setText(String.valueOf(coins));
    }


    @Override
    public void onRefresh(int page, int size) {
        mPresenter.getVideoRooms(page, size);
    }

    @Override
    public void onLoadMore(int page, int size) {
        // Uses the same request as a refresh. Only the page and size passed in by the refresh view
        // differ.
        mPresenter.getVideoRooms(page, size);
    }

    @Override
    public void onClick(RoomInfo roomInfo) {
        Bundle bundle = new Bundle();
        // RoomInfo is stored as a Parcelable under the key "roomInfo" for the target activity.
        bundle.putParcelable("roomInfo", roomInfo);
        ARouter.getInstance().build("/app/RoomActivity").with(bundle).navigation();

    }
}
