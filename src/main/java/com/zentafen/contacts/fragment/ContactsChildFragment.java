/*
 * Shows one paged grid of contacts for the tab type passed in the fragment's arguments, while
 * subclasses supply the adapter and play-event index. initViews reads that type, sets the matching
 * empty text and wires a GeneralGridRefreshView, whose refresh and load-more callbacks both ask
 * ContactsPresenter for a page. findDataCallBack ends the view's loading state and hands it the
 * parsed page. Event-bus events make the list scroll back and refresh, or mark one listed user as
 * greeted.
 */
package com.zentafen.contacts.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.contacts.R;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.presenter.ContactsPresenter;
import com.zentafen.contacts.view.GeneralGridRefreshView;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.ContactsInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.SayHiInfo;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.view.GeneralRefreshView;

import java.lang.reflect.Type;
import java.util.List;

public abstract class ContactsChildFragment extends BaseMvpFragment<IBaseView,ContactsPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
    private ContactsTabType contactsTabType;
    private GeneralRecyclerAdapter baseAdapter;
    private GeneralGridRefreshView generalGridRefreshView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_child,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Subscribes to the ContactsTabType and SayHiInfo events handled below; onDestroy removes
        // the subscription, so events stop reaching a destroyed fragment.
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
        // The arguments must hold a ContactsTabType under "contactsTabType", as
        // ContactsFragment.getViews provides; a fragment created without arguments fails here.
        contactsTabType= (ContactsTabType) super.getArguments().getSerializable("contactsTabType");

        baseAdapter=getContactsAdapter(mActivity,contactsTabType);

        generalGridRefreshView= view.findViewById(R.id.general_refresh_content_view);
        // Only the three list types get their own empty text; any other value keeps the view's
        // default.
        if (contactsTabType==ContactsTabType.Visitors)
            generalGridRefreshView.setEmptyDesc(R.string.lab_empty_visitors_des);
        else if (contactsTabType==ContactsTabType.MyLikes)
            generalGridRefreshView.setEmptyDesc(R.string.lab_empty_my_likes_des);
        else if (contactsTabType==ContactsTabType.LikedMe)
            generalGridRefreshView.setEmptyDesc(R.string.lab_empty_liked_me_des);

        generalGridRefreshView.setContactsTabType(contactsTabType);
        generalGridRefreshView.setBaseAdapter(baseAdapter);
        generalGridRefreshView.setLoadingListener(this);
        generalGridRefreshView.initAppRecyclerView();
    }

    @Override
    public ContactsPresenter createPresenter() {
        return new ContactsPresenter();
    }

    @Override
    protected void loadData() {
        generalGridRefreshView.loadData();
    }

    /**
     * Refresh and load-more send the same request, differing only in the page the view passes in,
     * and both results come back through findDataCallBack.
     */
    @Override
    public void onRefresh(int page, int pageSize) {
        mPresenter.findContacts(page,pageSize,contactsTabType);
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        mPresenter.findContacts(page,pageSize,contactsTabType);
    }

    protected abstract GeneralRecyclerAdapter getContactsAdapter(Context mActivity, ContactsTabType type);

    protected abstract PlayEventNameIndex getPlayEventNameIndex(ContactsTabType contactsTabType);

    /**
     * A specific type reaches only the list showing it, while All makes every list scroll and
     * refresh; ContactsFragment posts All when the main Contacts tab is signalled again.
     */
    public void onEventMainThread(@NonNull ContactsTabType tabType){
        if (tabType==contactsTabType||tabType==ContactsTabType.All){
            generalGridRefreshView.scrollToPositionRefresh();
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Runs before the success check, so the view ends its refresh or load-more even when the
        // request failed.
        generalGridRefreshView.refreshComplete(result);

        if (result.isSuccess()&&result.getCode()==200){
            Type type=new TypeToken<PageDates<ContactsInfo>>(){}.getType();
            // TypeToken keeps the ContactsInfo element type of the generic page, which a plain
            // class literal would lose, so Gson builds ContactsInfo items.
            PageDates<ContactsInfo> pageDates=new Gson().fromJson(result.getData(),type);

            generalGridRefreshView.setRecyclerData(pageDates,true);
        }
    }

    //招呼成功
    public void onEventMainThread(@NonNull SayHiInfo info){
        // The event comes from a list, so its position and user are checked against the current
        // items before use.
        int position=info.getPosition();
        // A negative position cannot index the list, so the event is dropped.
        if (position<0)
            return;

        List<ContactsInfo> contactsInfos=baseAdapter.getObjects();
        // A position past the end, or one that holds another user (the event reaches every tab,
        // and the list may have been reloaded since the greeting was sent), is dropped.
        if (position<contactsInfos.size()&&info.getUserId().equals(contactsInfos.get(position).getUserInfo().getUserId())){
            ContactsInfo contactsInfo=contactsInfos.get(position);
            // The stored item itself is changed, and the whole list is redrawn to show the greeted
            // state.
            contactsInfo.setSayHi(true);

            baseAdapter.notifyDataSetChanged();
        }
    }
}
