/*
 * Provides a base for search screens: a paged result list in a GeneralRefreshView plus a filter
 * drawer that slides down over it. Saved search parameters are read as JSON when the view is
 * created, paged through SearchPresenter, and rewritten when the filter is confirmed. After
 * saving, an EventBus MainTabType.Search event reaches onEventMainThread, which calls
 * scrollToPositionRefresh on the list. Subclasses supply the condition type T, the adapter, extra
 * drawer clicks and the drawer's initial values. The drawer counts as open when its translationY
 * is 0 and hidden when it equals filterViewBottom.
 */
package com.zentafen.search.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.fragment.BaseMvpFragment;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.library.view.SectionSelectDialog;
import com.zentafen.search.R;
import com.zentafen.search.entity.SearchParamInfo;
import com.zentafen.search.presenter.SearchPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class SearchFragment<T> extends BaseMvpFragment<IBaseView, SearchPresenter> implements IBaseView,
        RadioGroup.OnCheckedChangeListener, GeneralRefreshView.LoadingListener, GeneralRefreshView.EmptyEditListener {
    protected View filterSubmitView;
    protected View showMeView;
    protected RadioGroup distanceRg;
    protected View ageRangeView;
    protected RadioButton nearbyRb;
    protected RadioButton earthRb;
    protected RadioButton planeRb;
    protected RadioButton carRb;
    protected GeneralRefreshView generalRefreshView;
    protected TextView showMeTv;
    protected TextView ageRangeTv;
    protected View filterResetView;

    /**
     * Holds the page and the condition sent to the presenter; it is created in onCreateView, paged
     * in onRefresh and onLoadMore, and rewritten and saved on confirm.
     */
    protected SearchParamInfo<T> searchParamInfo;

    /**
     * Must run after the layout is inflated; initViews calls it before initListener, so the click
     * setup finds these views bound. Each distance button gets a left, center or right background
     * and a top icon that are tinted only while checked.
     */
    protected void initFilterView(View view) {
        filterResetView = view.findViewById(R.id.search_filter_item_reset_bt);
        filterSubmitView = view.findViewById(R.id.search_filter_item_confirm_bt);
        showMeView = view.findViewById(R.id.search_filter_item_show_me_view);
        ageRangeView = view.findViewById(R.id.search_filter_item_age_range_view);
        showMeTv = view.findViewById(R.id.search_filter_item_show_me_tv);
        ageRangeTv = view.findViewById(R.id.search_filter_item_age_range_tv);
        nearbyRb = view.findViewById(R.id.search_filter_item_distance_rb1);
        carRb = view.findViewById(R.id.search_filter_item_distance_rb2);
        planeRb = view.findViewById(R.id.search_filter_item_distance_rb3);
        earthRb = view.findViewById(R.id.search_filter_item_distance_rb4);
        distanceRg = view.findViewById(R.id.search_filter_item_distance_view);
        nearbyRb.setBackground(getStateListDrawable(R.mipmap.icon_distance_left_nor));
        carRb.setBackground(getStateListDrawable(R.mipmap.icon_distance_center_nor));
        planeRb.setBackground(getStateListDrawable(R.mipmap.icon_distance_center_nor));
        earthRb.setBackground(getStateListDrawable(R.mipmap.icon_distance_right_nor));

        nearbyRb.setCompoundDrawablesWithIntrinsicBounds(null, getStateListDrawable(R.mipmap.icon_distance_1), null, null);
        carRb.setCompoundDrawablesWithIntrinsicBounds(null, getStateListDrawable(R.mipmap.icon_distance_2), null, null);
        planeRb.setCompoundDrawablesWithIntrinsicBounds(null, getStateListDrawable(R.mipmap.icon_distance_3), null, null);
        earthRb.setCompoundDrawablesWithIntrinsicBounds(null, getStateListDrawable(R.mipmap.icon_distance_4), null, null);
    }

    protected void initFilterListener() {
        // onDelayClick dispatches on these view ids: the reset, show-me and age-range ids fall
        // through to the subclass's onFilterDelayClick.
        showMeView.setOnClickListener(new NormalBaseFragment.ClickListener());
        ageRangeView.setOnClickListener(new NormalBaseFragment.ClickListener());
        filterResetView.setOnClickListener(new NormalBaseFragment.ClickListener());
        filterSubmitView.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    protected abstract void onFilterDelayClick(View view);

    /**
     * Joins the ids in list order, for example ids "3" and "7" with "," give "3,7"; an empty list
     * gives "".
     */
    protected String appendMutableValue(ArrayList<MutableArray> data, String separator) {
        StringBuffer stringBuffer = new StringBuffer();
        for (MutableArray mutableArray : data) {
            stringBuffer.append(StringUtils.isEmpty(stringBuffer.toString()) ? mutableArray.getId() : separator + mutableArray.getId());
        }
        return stringBuffer.toString();
    }

    /**
     * The stored value is a JSON list of rows shaped [key, id, optional desc]. For example, the
     * row ["Over 30","4"] becomes id "4", key "Over 30" and desc null. A row with fewer than two
     * items would throw.
     */
    protected ArrayList<MutableArray> getMutableArrays(int[] types) {
        KeyValue keyValue = AppDataManager.Instance().findDataById(types);
        Type listType = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> data = new Gson().fromJson(keyValue.getValue(), listType);
        ArrayList<MutableArray> mutableArrays = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            List<String> subData = data.get(i);
            String id = subData.get(1);
            String key = subData.get(0);
            String desc = subData.size() > 2 ? subData.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, key, desc);
            mutableArrays.add(mutableArray);
        }
        return mutableArrays;
    }

    /**
     * Returns the table rows whose id appears in the comma-separated value, in table order rather
     * than value order. An empty value returns an empty list before the table is looked up. An id
     * repeated in the value adds its row once per repeat.
     */
    protected ArrayList<MutableArray> getSelectData(String value, int[] types) {
        ArrayList<MutableArray> mutableArrays = new ArrayList<>();
        if (StringUtils.isEmpty(value)) return mutableArrays;
        String[] keys = value.split(",");
        KeyValue keyValue = AppDataManager.Instance().findDataById(types);
        Type listType = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> data = new Gson().fromJson(keyValue.getValue(), listType);
        for (int i = 0; i < data.size(); i++) {
            List<String> subData = data.get(i);
            String id = subData.get(1);
            String key = subData.get(0);
            String desc = subData.size() > 2 ? subData.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, key, desc);
            for (String filterKey : keys) {
                if (id.equals(filterKey)) {
                    mutableArrays.add(mutableArray);
                }
            }
        }
        return mutableArrays;
    }

    /**
     * Only non-VIP users are blocked. clearCheck fires this listener again with -1, and the
     * checkedId guard stops that second call from starting the activity twice.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!AppUserManager.Instance().isVipFlag() && checkedId != -1) {
            group.clearCheck();
            PlayEventNameIndex playEventNameIndex = getPlayEventNameIndex();
            UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
        }
    }

    protected abstract PlayEventNameIndex getPlayEventNameIndex();

    /**
     * Builds the range choices from the same [key, id, desc] table, keyed by key. A later row with
     * the same key replaces the earlier one in the map. For example, table keys A,B,C,D,E with
     * isAgeTime false offer B,C,D; confirming minIndex 0 and maxIndex 2 sets the text "B - D" and
     * the tag [B, D].
     */
    protected void selectCombinationData(final TextView textView, int resId, final int[] types, boolean isAgeTime, final int difference, final boolean isReset) {
        KeyValue keyValue = AppDataManager.Instance().findDataById(types);
        Type listType = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> data = new Gson().fromJson(keyValue.getValue(), listType);
        final Map<String, MutableArray> mutableArrayHashMaps = new LinkedHashMap<>();
        final List<String> keys = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            List<String> subData = data.get(i);
            String id = subData.get(1);
            String key = subData.get(0);
            String desc = subData.size() > 2 ? subData.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, key, desc);
            mutableArrayHashMaps.put(key, mutableArray);
            // The first and last entries are only offered when isAgeTime is set
            if (i == 0 || (i == data.size() - 1)) {
                if (isAgeTime) {
                    keys.add(key);
                }
            } else {
                keys.add(key);
            }
        }
        final SectionSelectDialog sectionSelectDialog = new SectionSelectDialog();
        sectionSelectDialog.setOnConfirmListener(new SectionSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(int maxIndex, int minIndex) {
                StringBuffer stringBuffer = new StringBuffer();
                ArrayList<MutableArray> mutableArrays = new ArrayList<>();
                // When either index is -198, nothing is looked up, and the view gets empty text
                // and an empty tag list.
                if (maxIndex != -198 && minIndex != -198) {
                    String maxKey = keys.get(maxIndex);
                    String minKey = keys.get(minIndex);
                    MutableArray maxMutableArray = mutableArrayHashMaps.get(maxKey);
                    MutableArray minMutableArray = mutableArrayHashMaps.get(minKey);
                    // The tag list is stored as [min, max], and the text reads "min - max", as the
                    // block at the bottom reads it.
                    mutableArrays.add(minMutableArray);
                    mutableArrays.add(maxMutableArray);
                    for (MutableArray mutableArray : mutableArrays) {
                        stringBuffer.append(StringUtils.isEmpty(stringBuffer.toString()) ? mutableArray.getKey() : " - " + mutableArray.getKey());
                    }
                }
                textView.setText(stringBuffer.toString());
                textView.setTag(mutableArrays);
            }
        });
        Bundle bundle = new Bundle();
        int minAgeTime = 0;
        int maxAgeTime = 0;
        // Reads back the previous [min, max] tag to preselect the dialog. A key missing from keys
        // gives indexOf -1, and with no tag both values stay 0.
        ArrayList<MutableArray> mutableArrays = (ArrayList<MutableArray>) textView.getTag();
        if (mutableArrays != null && mutableArrays.size() == 2) {
            MutableArray minMutableArray = mutableArrays.get(0);
            MutableArray maxMutableArray = mutableArrays.get(1);
            int minIndex = keys.indexOf(minMutableArray.getKey());
            int maxIndex = keys.indexOf(maxMutableArray.getKey());
            minAgeTime = minIndex;
            maxAgeTime = maxIndex;
        }
        bundle.putInt("minValue", minAgeTime);
        bundle.putInt("maxValue", maxAgeTime);
        bundle.putBoolean("isReset", isReset);
        // keys is built as an ArrayList above, so this cast holds.
        bundle.putStringArrayList("data", (ArrayList<String>) keys);
        bundle.putInt("difference", difference);
        bundle.putString("headerTitle", getString(resId));
        sectionSelectDialog.setArguments(bundle);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Added through the child fragment manager, so the dialog belongs to this fragment.
        // commitAllowingStateLoss lets it be shown even after state has been saved.
        fragmentTransaction.add(sectionSelectDialog, "sectionSelectDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected abstract void initFilterData();

    protected abstract T getFilterCondition();

    protected abstract GeneralRecyclerAdapter getRecyclerAdapter(Context mContext);

    /**
     * Header button that toggles the drawer; other code closes or opens the drawer by calling
     * performClick on it.
     */
    private View rightView;
    /**
     * The drawer is moved only through translationY: 0 means open, filterViewBottom means hidden.
     */
    private View filterView;

    protected void resetFilterData() {
        // Clearing fires onCheckedChanged with -1, which the guard there ignores.
        distanceRg.clearCheck();
    }

    public boolean closeFilter() {
        //Determine whether the filter option is open, and if it is open, close it
        if (filterView != null && filterView.getTranslationY() == 0) {
            rightView.performClick();
            // Returns false when this call closed the drawer and true when it was already closed
            // or not yet created.
            return false;
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String searchFilterKey = "searchFilterKey";
        // Falls back to "{}", so a first run still parses to an empty SearchParamInfo.
        String jsonData = Tools.getDataParam(searchFilterKey, "{}");
        searchParamInfo = new Gson().fromJson(jsonData, SearchParamInfo.class);
        // The page always restarts at 1 with 20 items, whatever page was saved.
        searchParamInfo.setPage(new PageParam(1, 20));
        return inflater.inflate(R.layout.fragment_search, container, false);
    }


    @Override
    protected void initViews(View view) {
        generalRefreshView = view.findViewById(R.id.general_refresh_content_view);
        filterView = view.findViewById(R.id.fragment_search_filter_drawer_view);
        GeneralRecyclerAdapter recyclerAdapter = getRecyclerAdapter(mActivity);
        rightView = view.findViewById(R.id.header_layout_right_operate_view);
        TextView headerTv = view.findViewById(R.id.header_layout_content_tv);
        generalRefreshView.setBaseAdapter(recyclerAdapter);
        generalRefreshView.setEmptyEditListener(this);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        headerTv.setText(R.string.lab_search);
        initFilterView(view);
        initListener();
        final ViewTreeObserver vto = filterView.getViewTreeObserver();
        // On the first layout, the drawer is moved up by its own bottom so that it sits above the
        // screen. For example, a bottom of 600 stores -600 and sets translationY to -600. The
        // filterViewBottom == 0 check stops later layouts from repeating this, because the
        // listener stays attached.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (filterViewBottom == 0) {
                    filterViewBottom = filterView.getBottom();
                    // The drawer becomes visible only after it has been moved out of view, so it
                    // never shows in its open position.
                    filterView.setVisibility(View.VISIBLE);
                    filterViewBottom = -filterViewBottom;
                    filterView.setTranslationY(filterViewBottom);
                }
            }
        });

        Bundle bundle = super.getArguments();
        if (bundle == null) {
            // Without arguments no data is loaded here, and the toolbar keeps its default icon.
            return;
        }
        boolean isShowBack = bundle.getBoolean("isShowBack", false);
        Toolbar toolbar = view.findViewById(R.id.activity_header_tool_view);
        if (isShowBack) {
            // Loading starts only when a back button is shown; otherwise something else must call
            // loadData.
            loadData();
            if (toolbar != null) {
                Drawable drawable = super.getResources().getDrawable(
                        R.mipmap.icon_back_left);
                toolbar.setNavigationIcon(drawable);
                toolbar.setNavigationOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        mActivity.finish();
                    }
                });
            }
        }
    }

    @Override
    protected void initListener() {
        // A click on the drawer itself matches none of the ids in onDelayClick, so it goes to
        // onFilterDelayClick.
        filterView.setOnClickListener(new NormalBaseFragment.ClickListener());
        rightView.setOnClickListener(new NormalBaseFragment.ClickListener());
        initFilterListener();
    }

    /**
     * Negated bottom of the drawer measured at first layout; it stays 0 until that layout runs.
     */
    private float filterViewBottom;

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_operate_view) {
            // At translationY 0 the drawer is open and gets hidden. Any other value, including
            // part way through an animation, reopens it after initFilterData refreshes its
            // controls.
            if (filterView.getTranslationY() == 0) {
                hiddenAnimation(filterView);
            } else {
                initFilterData();
                showAnimation(filterView);
            }

        } else if (v.getId() == R.id.search_filter_item_confirm_bt) {
            // The drawer is open while its confirm button is pressed, so this click closes it.
            rightView.performClick();
            //set search condition
            T condition = getFilterCondition();
            // A new condition restarts paging at page 1 with 20 items before it is saved.
            PageParam page = new PageParam(1, 20);
            searchParamInfo.setPage(page);
            searchParamInfo.setCondition(condition);
            String jsonData = new Gson().toJson(searchParamInfo);
            String searchFilterKey = "searchFilterKey";
            // Saved under the same key that onCreateView reads, so the filter survives the next
            // view creation.
            Tools.updateDataSp(searchFilterKey, jsonData);
            // This fragment is itself registered, so onEventMainThread receives this event and
            // refreshes the list.
            EventBusManager.Instance().post(MainTabType.Search);
        } else {
            onFilterDelayClick(v);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registration here pairs with unregister in onDestroy. Events posted before
        // onActivityCreated, or after onDestroy, are not delivered here.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }


    @Override
    protected void loadData() {
        generalRefreshView.loadData();
    }

    @Override
    public void onRefresh(int page, int limit) {
        // Reuses the saved PageParam, creating one only if it is missing, and then overwrites its
        // page and size with the values from the list.
        PageParam pageParam = searchParamInfo.getPage();
        if (pageParam == null) {
            pageParam = new PageParam(page, limit);
            searchParamInfo.setPage(pageParam);
        }
        pageParam.setPage(page);
        pageParam.setSize(limit);
        mPresenter.searchPaging(searchParamInfo, false);

    }

    @Override
    public void onLoadMore(int page, int limit) {
        // Same update as onRefresh, for the next page; both calls pass false to searchPaging.
        PageParam pageParam = searchParamInfo.getPage();
        if (pageParam == null) {
            pageParam = new PageParam(page, limit);
            searchParamInfo.setPage(pageParam);
        }
        pageParam.setPage(page);
        pageParam.setSize(limit);
        mPresenter.searchPaging(searchParamInfo, false);
    }

    private StateListDrawable getStateListDrawable(int resId) {
        Drawable normalDrawable = super.getResources().getDrawable(resId);
        Drawable selectDrawable = getStateDrawable(resId);
        // The checked state is added first because a StateListDrawable uses the first state that
        // matches. The empty state set matches everything, so adding it first would hide the
        // tinted version.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, selectDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }


    private Drawable getStateDrawable(int resId) {
        Drawable drawable = ContextCompat.getDrawable(App.mContext, resId);
        if (drawable != null) {
            // SRC_ATOP paints colorPrimary over the icon's visible pixels only, keeping its shape.
            drawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }


    private void showAnimation(View view) {
        // Animates from the current offset, so an open that starts while a hide is still running
        // continues from where the drawer is.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0);
        animator.setDuration(350);
        animator.start();
    }

    private void hiddenAnimation(View view) {
        // Always animates from 0, the open position, to the offset stored at first layout, over
        // the same 350 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, filterViewBottom);
        animator.setDuration(350);
        animator.start();
    }

    @Override
    public void emptyEditClick() {
        // Opens the drawer only when it is fully hidden; in any other position, this click does
        // nothing.
        if (filterView.getTranslationY() == filterViewBottom) {
            rightView.performClick();
        }
    }

    public void onEventMainThread(@NonNull MainTabType mainTabType) {
        // Reacts to both the Search event posted on confirm and the All event.
        if (mainTabType == MainTabType.Search || mainTabType == MainTabType.All) {
            generalRefreshView.scrollToPositionRefresh();
        }
    }

    @Override
    public SearchPresenter createPresenter() {
        return new SearchPresenter();
    }
}
