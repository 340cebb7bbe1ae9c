/*
 * Hosts three contact lists (liked me, visitors, my likes) as ViewPager pages under a TabLayout,
 * with a count badge on each tab. A RefreshContactsStatisticInfo event with a true flag asks
 * ContactsPresenter.statisticNewFlag for new counts; view creation and loadData both send one.
 * findDataCallBack writes the counts into the badges and posts their total as a MainNotifyInfo.
 * Events from the main tabs switch the page or make every list refresh, and reselecting a tab
 * refreshes only its own list.
 */
package com.zentafen.contacts.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zentafen.contacts.R;
import com.zentafen.contacts.entity.ContactsStatisticInfo;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.event.RefreshContactsStatisticInfo;
import com.zentafen.contacts.presenter.ContactsPresenter;
import com.zentafen.library.adapter.BasePagerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.NotifyChildTabInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

public abstract class ContactsFragment extends BaseMvpFragment<IBaseView,ContactsPresenter> implements TabLayout.OnTabSelectedListener,IBaseView {
    private ViewPager viewPager;
    private TabLayout tabView;
    private BasePagerAdapter pagerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_contacts,container,false);

        // The counts are requested before the tabs and badges exist, which is why findDataCallBack
        // checks each badge lookup for null.
        onEventMainThread(new RefreshContactsStatisticInfo(true));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void loadData() {
        onEventMainThread(new RefreshContactsStatisticInfo(true));
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View view) {
        viewPager= view.findViewById(R.id.fragment_contacts_pager_view);
        TextView headerTitle = view.findViewById(R.id.header_layout_content_tv);
       tabView= view.findViewById(R.id.fragment_contacts_tab_view);

        headerTitle.setText(R.string.tab_contacts);

        initListener();

        // childTab picks the starting page and stays 0 when there are no arguments or no key; it
        // follows getViews order, so 1 opens the visitors list.
        Bundle args=super.getArguments();
        List<Fragment> views=getViews();
        int childTab=0;
        if (args!=null)
            childTab=args.getInt("childTab",0);

        pagerAdapter=new BasePagerAdapter(super.getChildFragmentManager(), views);

        // A limit equal to the page count keeps all three pages alive, so swiping away does not
        // drop their loaded lists.
        viewPager.setOffscreenPageLimit(views.size());
        // The tabs are built from the pager's adapter; setTabLayout runs only after the adapter is
        // set, because it expects a tab at each index from 0 to 2.
        tabView.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(childTab);

        setTabLayout();
    }

    @Override
    protected void initListener() {
        tabView.addOnTabSelectedListener(this);
    }

    /**
     * This order fixes each type's page index, and it must match tabItems and the badge tags in
     * setTabLayout and the mapping in onTabReselected; changing one means changing all of them.
     */
    private List<Fragment> getViews(){
        List<Fragment> fragmentList=new ArrayList<>();

        Fragment likeFragment=getContactsChildFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("contactsTabType", ContactsTabType.LikedMe);
        likeFragment.setArguments(bundle);
        fragmentList.add(likeFragment);

        Fragment lookFragment=getContactsChildFragment();

        Bundle bundle2=new Bundle();
        bundle2.putSerializable("contactsTabType", ContactsTabType.Visitors);
        lookFragment.setArguments(bundle2);
        fragmentList.add(lookFragment);

        Fragment topicFragment=getContactsChildFragment();

        Bundle bundle3=new Bundle();
        bundle3.putSerializable("contactsTabType", ContactsTabType.MyLikes);
        topicFragment.setArguments(bundle3);
        fragmentList.add(topicFragment);

        return fragmentList;
    }

    private void setTabLayout(){
        int[] tabItems=new int[]{
                R.string.lab_liked_me,
                R.string.lab_visitors,
                R.string.lab_my_likes
        };

        for (int i=0;i<tabItems.length;i++){
            TabLayout.Tab tab=tabView.getTabAt(i);
            // The tab's own view group gets the ripple background, and its second child is used as
            // the badge target.
            ViewGroup tabViewGroup= (ViewGroup) tab.view;
            tabViewGroup.setBackgroundResource(R.drawable.android_ripple_style);

            int stringId=tabItems[i];
            tab.setText(stringId);

            // Each badge is tagged with its list type so findDataCallBack can find it with
            // findViewWithTag; the MyLikes badge gets a tag but no count is written to it here.
            BadgeView badgeView=new BadgeView(App.mContext);
            badgeView.setBadgeGravity(Gravity.RIGHT|Gravity.TOP);
            badgeView.setTargetView(tabViewGroup.getChildAt(1));
            badgeView.setShowNum(false);

            if (i==0)
                badgeView.setTag(ContactsTabType.LikedMe);
            else if (i==1)
                badgeView.setTag(ContactsTabType.Visitors);
            else if (i==2)
                badgeView.setTag(ContactsTabType.MyLikes);
        }
    }

    /**
     * A main-tab signal for Contacts or All becomes a ContactsTabType.All event, which makes every
     * child list scroll back and refresh.
     */
    public void onEventMainThread(@NonNull MainTabType tabType){
        if (tabType==MainTabType.Contacts|| tabType==MainTabType.All){
            EventBusManager.Instance().post(ContactsTabType.All);
        }
    }

    /**
     * getChildTab is read as a page index in getViews order.
     */
    public void onEventMainThread(@NonNull NotifyChildTabInfo info){
        if (info.getTabType()==MainTabType.Contacts){
            viewPager.setCurrentItem(info.getChildTab());
        }
    }

    /**
     * Only the reselected tab's type is posted, so just that list scrolls and refreshes; an index
     * outside 0 to 2 posts nothing.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        int currentItem=tabView.getSelectedTabPosition();
        if (currentItem==0)
            EventBusManager.Instance().post(ContactsTabType.LikedMe);
        else if (currentItem==1)
            EventBusManager.Instance().post(ContactsTabType.Visitors);
        else if (currentItem==2)
            EventBusManager.Instance().post(ContactsTabType.MyLikes);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {}

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    protected abstract Fragment getContactsChildFragment();

    @Override
    public ContactsPresenter createPresenter() {
        return new ContactsPresenter();
    }

    /**
     * An event with a false flag is ignored and sends no request.
     */
    public void onEventMainThread(@NonNull RefreshContactsStatisticInfo info){
        if (info.isRefresh()){
            mPresenter.statisticNewFlag();
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.isSuccess()&&result.getCode()==200){
            // The data field fills likeNewNum and lookNewNum; the MyLikes tab has no count of its
            // own.
            ContactsStatisticInfo statisticInfo=new Gson().fromJson(result.getData(), ContactsStatisticInfo.class);
            BadgeView lookView=tabView.findViewWithTag(ContactsTabType.Visitors);
            if (lookView!=null)
                lookView.setTextValue(String.valueOf(statisticInfo.getLookNewNum()));

            BadgeView likeView=tabView.findViewWithTag(ContactsTabType.LikedMe);
            if (likeView!=null)
                likeView.setTextValue(String.valueOf(statisticInfo.getLikeNewNum()));

            // The total, for example 3 new likes plus 2 new visitors giving 5, is posted with
            // MainTabType.Contacts for the main tab's count.
            int num=statisticInfo.getLikeNewNum()+statisticInfo.getLookNewNum();

            MainNotifyInfo notifyInfo=new MainNotifyInfo(MainTabType.Contacts,num);
            EventBusManager.Instance().post(notifyInfo);
        }
    }
}
