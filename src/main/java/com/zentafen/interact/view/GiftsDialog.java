/*
 * Bottom gift-picker dialog that shows the user's coin balance and a paged grid of gifts, and
 * sends the selected gift to the user named by the targetId argument. Gift pages come either from
 * the GiftsManager cache or from InteractPresenter.findGifts. Both routes end in findDataCallBack
 * under the tag findGifts, which fills the grid and refreshes the cache. Sending calls giveGift.
 * Its result, also handled in findDataCallBack, either posts a FindCoinsMinutes event, sends a
 * private RongIM custom message and closes the dialog, or opens the coin purchase screen when the
 * code is 20001.
 */
package com.zentafen.interact.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.interact.R;
import com.zentafen.interact.adapter.GiftsAdapter;
import com.zentafen.interact.presenter.InteractPresenter;
import com.zentafen.library.dialog.DialogBaseFragment;
import com.zentafen.library.dialog.DialogBaseMvpFragment;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.listener.ISendGiftMessageCallback;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.manager.GiftsManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.AppRecyclerView;
import com.zentafen.library.view.GeneralRefreshView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.reflect.Type;

@Route(path = "/interact/GiftsDialog")
public class GiftsDialog extends DialogBaseMvpFragment<IBaseView, InteractPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
    private GiftsAdapter baseAdapter;
    private GeneralRefreshView refreshView;
    private TextView coinsNumTv;
    private View emptyView;
    private View sendView;
    private String targetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so the look comes entirely from the theme.
        super.setStyle(0, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gifts, container, false);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog background.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return view;
    }

    @Override
    protected void initViews(View view) {
        UserCoinsMinutes userCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        // A missing balance shows as 0.
        int coins = userCoinsMinutes != null ? userCoinsMinutes.getCoins() : 0;
        // The arguments bundle must exist; targetId is both the recipient passed to giveGift and
        // the RongIM conversation target.
        targetId = super.getArguments().getString("targetId");
        coinsNumTv = view.findViewById(R.id.dialog_gifts_coins_num_tv);
        refreshView = view.findViewById(R.id.dialog_gifts_grid_view);
        emptyView = view.findViewById(R.id.dialog_gifts_empty_view);
        sendView = view.findViewById(R.id.dialog_gifts_send_view);
        AppRecyclerView appRecyclerView = refreshView.getAppRecyclerView();
        baseAdapter = new GiftsAdapter(super.getContext(), appRecyclerView);
        coinsNumTv.setText(String.valueOf(coins));
        // The adapter and listener are set before initAppRecyclerView. All views are bound before
        // loadData, because the cached path calls findDataCallBack immediately and touches
        // refreshView.
        refreshView.setBaseAdapter(baseAdapter);
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();
        initListener();
        loadData();
    }

    @Override
    protected void loadData() {
        PageDates<GiftInfo> pageDateGifts = GiftsManager.Instance().getPageDateGifts();
        // A null or empty cache falls back to the refresh view's own load. A cached page is turned
        // back into JSON so that it goes through the same parse path as a server Result.
        if (pageDateGifts != null && pageDateGifts.getDataList().size() > 0) {
            String string = new Gson().toJson(pageDateGifts);
            findDataCallBack(new Result("findGifts", true, 200, string), null);
        } else {
            refreshView.loadData();
        }
    }

    @Override
    protected void initListener() {
        coinsNumTv.setOnClickListener(new DialogBaseFragment.ClickListener());
        emptyView.setOnClickListener(new DialogBaseFragment.ClickListener());
        sendView.setOnClickListener(new DialogBaseFragment.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Tapping the empty view closes the dialog. Tapping send does nothing until the adapter
        // has a selected gift.
        if (v.getId() == emptyView.getId()) {
            super.dismissAllowingStateLoss();
        } else if (v.getId() == sendView.getId()) {
            GiftInfo selectObj = baseAdapter.getSelectItemObj();
            if (selectObj != null) {
                mPresenter.giveGift(selectObj, targetId);
            }
        } else if (v.getId() == coinsNumTv.getId()) {
            // Tapping the balance opens the coin purchase screen and closes this dialog.
            UIHelper.startBuyCoinsActivity();
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onRefresh(int startPage, int pageSize) {
        // Refresh and load-more issue the same request; the page arguments decide which page comes
        // back.
        mPresenter.findGifts(startPage, pageSize);
    }

    @Override
    public void onLoadMore(int startPage, int pageSize) {
        mPresenter.findGifts(startPage, pageSize);
    }

    @Override
    public void findDataCallBack(Result result, Object viewObj) {
        if ("findGifts".equals(result.getTag())) {
            // refreshComplete receives every findGifts result, including failures, so the loading
            // state ends either way.
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<PageDates<GiftInfo>>() {
                }.getType();
                PageDates<GiftInfo> pageDates = new Gson().fromJson(result.getData(), type);
                refreshView.setRecyclerData(pageDates, true);
                // Each received page replaces the cached PageDates, so the next loadData shows the
                // most recently fetched page.
                GiftsManager.Instance().setPageDateGifts(pageDates);
            }
        } else if ("giveGift".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                String msg = new Gson().toJson(viewObj);
                // On success the coin event is posted first. The serialized viewObj is then sent
                // to targetId as a type 2 GiftMsg custom message in a private conversation.
                EventBusManager.Instance().post(new FindCoinsMinutes());
                CustomizeMessage myMessage = new CustomizeMessage(2, msg, "GiftMsg");
                Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, myMessage);
                RongIM.getInstance().sendMessage(message, null, null, new ISendGiftMessageCallback());
                super.dismissAllowingStateLoss();
            } else if (result.getCode() == 20001) {
                UIHelper.startBuyCoinsActivity();
                super.dismissAllowingStateLoss();
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }
}
