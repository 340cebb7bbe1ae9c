/*
 * Shows one contacts tab as a horizontal, snapping gallery of contact cards, with a name and age
 * header, a progress bar for the selected card and an action button. initViews reads the tab type
 * from the arguments and sets up the views. loadData then asks the presenter for page 1, but only
 * if no items are shown yet. findDataCallBack parses the page with Gson, installs a fresh adapter
 * built by the subclass, and moves the empty view to Empty, Complete or Failed. Card selection and
 * tab refresh events go back through setUserNameAge and failedClick.
 */
package com.zentafen.contacts.template.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.contacts.R;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.presenter.ContactsPresenter;
import com.zentafen.contacts.recycler.CustomPagerSnapHelper;
import com.zentafen.contacts.recycler.GalleryOnScrollListener;
import com.zentafen.contacts.template.adapter.ContactsTemplateAdapter;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ContactsInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.EmptyRelativeView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：模板子类
 */

public abstract class TemplateContactsChildFragment extends BaseMvpFragment<IBaseView,ContactsPresenter> implements
        IBaseView,
        CustomPagerSnapHelper.OnSelectGalleryListener,
        EmptyRelativeView.FailedListener,
        EmptyRelativeView.EmptyListener{

    /**
     * Set to 30 in the constructor and sent as the page size with every findContacts request.
     */
    private int pageSize ;
    /**
     * Read from the "contactsTabType" argument in initViews. It chooses the empty text, the button
     * style, the upgrade source string and which refresh events apply.
     */
    private ContactsTabType contactsTabType;
    private TextView ageTv;
    private TextView nameTv;
    private Button operateView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private EmptyRelativeView emptyView;
    private View contentView;

    /**
     * Fragments are recreated through a no-argument constructor, so the tab type comes from
     * arguments rather than from a parameter.
     */
    public TemplateContactsChildFragment(){
        pageSize = 30;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_child_template, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Paired with unregister in onDestroy, so tab refresh events reach this fragment from
        // activity creation until destruction.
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
        // Arguments must hold a ContactsTabType under "contactsTabType" before the views are
        // built, since the value is read here directly.
        Bundle bundle = super.getArguments();
        contactsTabType = (ContactsTabType)bundle.getSerializable("contactsTabType");
        contentView = view.findViewById(R.id.fragment_contact_child_content_view);
        progressBar = view.findViewById(R.id.fragment_contact_child_progress_bar);
        recyclerView = view.findViewById(R.id.fragment_contact_child_content_rv);
        operateView = view.findViewById(R.id.fragment_contact_child_operate_bt);
        emptyView = view.findViewById(R.id.fragment_contact_child_empty_view);
        nameTv = view.findViewById(R.id.fragment_contact_child_name_tv);
        ageTv = view.findViewById(R.id.fragment_contact_child_age_tv);
        // The recycler and listeners must exist before loadData runs, because loadData reads the
        // adapter and the empty view.
        initRecyclerView();
        initListener();
        initData();
        loadData();
    }

    @Override
    protected void loadData() {
        // Until the first response arrives there is no adapter, so count is 0 and a request is
        // made.
        ContactsTemplateAdapter templateAdapter = (ContactsTemplateAdapter) recyclerView.getAdapter();
        int count = templateAdapter == null ? 0 : templateAdapter.getObjCount();
        // No request is sent when cards are already shown or the empty view's animation is already
        // running.
        if(count == 0 && !emptyView.getLottieView().isAnimating()){
            failedClick();
        }
    }

    @Override
    public void failedClick() {
        // Shows the loading state and hides the content, then requests page 1. The answer arrives
        // in findDataCallBack.
        emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Loading);
        contentView.setVisibility(View.GONE);
        loadData(1);
    }

    @Override
    public void emptyClick() {
        // Same steps as failedClick: shows loading, hides the content and requests page 1 again.
        emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Loading);
        contentView.setVisibility(View.GONE);
        loadData(1);
    }

    private void initData(){
        // Only three tab values get their own empty text. Any other value, such as All, keeps the
        // view's default.
        if(contactsTabType == ContactsTabType.LikedMe){
            emptyView.setEmptyDesc(R.string.lab_empty_liked_me_des);
        }else if(contactsTabType == ContactsTabType.Visitors){
            emptyView.setEmptyDesc(R.string.lab_empty_visitors_des);
        }else if(contactsTabType == ContactsTabType.MyLikes){
            emptyView.setEmptyDesc(R.string.lab_empty_my_likes_des);
        }
    }

    private void setOperateView(){
        // VIP users, and anyone on the MyLikes tab, get the chat style. Everyone else gets the
        // unlock style. It is called from onResume, so a VIP change made elsewhere shows on
        // return.
        if(AppUserManager.Instance().isVipFlag() || contactsTabType == ContactsTabType.MyLikes){
            operateView.setBackgroundResource(R.drawable.android_theme_ripple_circle_style);
            operateView.setText(R.string.lab_start_full_chat);
        }else{
            operateView.setBackgroundResource(R.drawable.android_eab72c_ripple_circle_style);
            operateView.setText(R.string.lab_unlock_photo);
        }
    }

    private void initRecyclerView(){
        Resources resources = super.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        //设置layout布局
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams)recyclerView.getLayoutParams();
        // The gallery is 65% of the screen width plus two item_15 margins. For example, a width of
        // 1080 with item_15 at 45 px gives 702 + 90 = 792 px.
        layoutParams.height = (int)(screenWidth * 0.65f + resources.getDimensionPixelOffset(
            R.dimen.item_15) * 2.0f);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setLayoutManager(new LinearLayoutManager(App.mContext, RecyclerView.HORIZONTAL, false));
        // SnapHelper.attachToRecyclerView throws if an OnFlingListener is already set, so any
        // existing one is cleared first.
        recyclerView.setOnFlingListener(null);
        // This fragment is passed as the OnSelectGalleryListener; its onSelect updates the header
        // from the selected view's tag.
        CustomPagerSnapHelper pagerSnapHelper = new CustomPagerSnapHelper(recyclerView,this);
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new GalleryOnScrollListener());
    }



    /**
     * Every caller in this class passes page 1.
     */
    private void loadData(int pageNumber){
        mPresenter.findContacts(pageNumber, pageSize, contactsTabType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the button on each resume, so it follows the current VIP flag.
        setOperateView();
    }



    @Override
    public ContactsPresenter createPresenter() {
        return new ContactsPresenter();
    }

    @Override
    protected void initListener() {
        // The operate button uses the base fragment's click listener; its id is handled in
        // onDelayClick.
        operateView.setOnClickListener(new NormalBaseFragment.ClickListener());
        emptyView.setAllListener(this,this);
    }

    @Override
    protected void onDelayClick(View v) {
        int viewId = v.getId();
        // VIP users open a chat with the contact stored in the button tag. Everyone else starts
        // the upgrade flow with a source string for the tab.
        if(viewId ==R.id.fragment_contact_child_operate_bt){
            if(AppUserManager.Instance().isVipFlag()){
                Object object = v.getTag();
                // The check passes only when the tag's runtime class is ContactsInfo or a
                // supertype of it. Before any contact has been shown the tag is null, and the
                // click does nothing.
                if(object !=null && object.getClass().isAssignableFrom(ContactsInfo.class)){
                    ContactsInfo info = (ContactsInfo) object;
                    ObjectUserInfo obj = info.getUserInfo();
                    String otherUid = obj.getUserId();
                    String nickName = obj.getNickName();
                    String userHead = obj.getCropUrl(80);
                    HashMap<String,String> hashMap = new HashMap<>();
                    // The chat flag is passed as the string "true" or "false" in the extras map.
                    hashMap.put("chatFlag",String.valueOf(obj.isChatFlag()));
                    UIHelper.startChatActivity(otherUid,userHead,nickName,hashMap);
                }
                // Returns here so a VIP click never reaches the upgrade branch.
                return;
            }
            if(contactsTabType == ContactsTabType.MyLikes){
                UIHelper.startPlayActivity("Contacts_myLikes_upgrade_success",3);
            }else if(contactsTabType == ContactsTabType.LikedMe){
                UIHelper.startPlayActivity("Contacts_likedMe_upgrade_success",3);
            }else if(contactsTabType == ContactsTabType.Visitors){
                UIHelper.startPlayActivity("Contacts_visitors_upgrade_success",3);
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Both isSuccess and code 200 are needed. Any other result shows the Failed state.
        if(result.isSuccess() && result.getCode() == 200){
            Type type = new TypeToken<PageDates<ContactsInfo>>(){}.getType();
            // The raw data is parsed as PageDates<ContactsInfo> through the TypeToken type.
            PageDates pageDates = new Gson().fromJson(result.getData(), type);
            GeneralRecyclerAdapter contactsTemplateAdapter = this.getContactsAdapter(super.mActivity,contactsTabType,pageDates.getDataList());
            // Each response replaces the adapter instead of adding to it, so only the latest
            // page's items are shown.
            recyclerView.setAdapter(contactsTemplateAdapter);
            int currentPage = pageDates.getCurrentPage();
            boolean firstPage = currentPage == 1;
            contentView.setVisibility(contactsTemplateAdapter.getObjCount() > 0 ? View.VISIBLE : View.GONE);
            // Only page 1 fills the header, from its first item.
            if(firstPage && contactsTemplateAdapter.getObjCount() > 0){
                Object templateObject = contactsTemplateAdapter.getItemObj(0);
                setUserNameAge(templateObject);
            }
            // Empty is shown only when page 1 comes back with no items. Later empty pages give
            // Complete, with the content hidden by the line above.
            emptyView.setLoadingType((firstPage && contactsTemplateAdapter.getObjCount() == 0) ?
                    EmptyRelativeView.RefreshEnum.Empty : EmptyRelativeView.RefreshEnum.Complete);
        }else{
            emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Failed);
        }
    }

    /**
     * The subclass supplies the array passed to the Tools gender icon and background lookups.
     */
    protected abstract int[] getGenderParams();

    /**
     * The returned adapter must be a ContactsTemplateAdapter, because loadData and setUserNameAge
     * cast the current adapter to that type.
     */
    protected abstract GeneralRecyclerAdapter getContactsAdapter(Context context,
                                                                 ContactsTabType contactsTabType,
                                                                 List<ContactsInfo> contactsInfoList);


    @Override
    public void onSelect(View v) {
        Object object = v.getTag();
        setUserNameAge(object);
    }

    private void setUserNameAge(Object object){
        // The header and button tag are set only for ContactsInfo tags. The progress bar below
        // still updates for any non-null object.
        if(object != null && object.getClass().isAssignableFrom(ContactsInfo.class)){
            ContactsInfo contactsInfo =(ContactsInfo) object;
            ObjectUserInfo userInfo = contactsInfo.getUserInfo();
            ageTv.setCompoundDrawablesWithIntrinsicBounds(Tools.getUserGenderIcon(userInfo.getGender(),getGenderParams()),0,0,0);
            nameTv.setCompoundDrawablesWithIntrinsicBounds(0,0,userInfo.isVipFlag() ? R.mipmap.icon_vip_medium : 0,0);
            ageTv.setBackgroundResource(Tools.getUserGenderIconBg(userInfo.getGender(),getGenderParams()));
            ageTv.setText(String.valueOf(Tools.getAgeByBirth(userInfo.getBirthday())));
            nameTv.setText(userInfo.getNickName());
            // Stores the contact so a VIP click on the button opens a chat with this person.
            operateView.setTag(object);
        }
        ContactsTemplateAdapter templateAdapter = (ContactsTemplateAdapter) recyclerView.getAdapter();
        if(templateAdapter != null && object != null){
            int templateCount = templateAdapter.getObjCount();
            // With zero or one item the bar is hidden. Otherwise its max is the item count and its
            // progress is the position plus one; for example, the third of five items gives 3 of
            // 5. An object not in the list gives progress 0.
            if(templateCount <= 1){
                progressBar.setVisibility(View.GONE);
            }else{
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(templateCount);
                List<?> objectList = templateAdapter.getObjects();
                int index = objectList.indexOf(object);
                progressBar.setProgress(index + 1);
            }
        }
    }

    /**
     * 修改数据之后，需要刷新页面
     */
    public void onEventMainThread(@NonNull ContactsTabType contactsTabType){
        // Reloads page 1 through failedClick when the event matches this tab or is All. The reload
        // replaces the adapter and resets the header from the first item.
        if(contactsTabType == this.contactsTabType || contactsTabType == ContactsTabType.All){
            failedClick();
        }
    }
}
