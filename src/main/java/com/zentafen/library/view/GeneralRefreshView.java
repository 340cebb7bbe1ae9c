/*
 * Wraps a pull-to-refresh list and adds three overlays: a loading animation, a failed-load button
 * and an empty-content panel. It also drives paging for a host that supplies the data. The list's
 * refresh and load-more events come back to this view, which passes the page number and page size
 * to a LoadingListener. refreshComplete stops the indicators and handles failures, and
 * setRecyclerData feeds a received page in. The page stored in the list, the header count and the
 * adapter's item count decide which overlay shows. setBaseAdapter must be called before
 * initAppRecyclerView and before any page arrives.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zentafen.library.R;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;

public class GeneralRefreshView extends RelativeLayout implements XRecyclerView.LoadingListener {

    protected AppRecyclerView appRecyclerView;
    private Button loadingFailedView, emptyContentBt;
    private View emptyContentView;
    private LottieAnimationView lottieView;

    private LoadingListener loadingListener;
    private EmptyEditListener emptyEditListener;
    private TextView emptyContentTv;

    /**
     * Sent unchanged with every refresh and load-more request. The page_size attribute can replace
     * the default of 20.
     */
    private int pageSize = 20;//每页个数
    /**
     * Defaults to 2 and can be replaced by the grid_span_count attribute. It is protected so
     * subclasses can read it.
     */
    protected int gridSpanCount = 2;
    private GeneralRecyclerAdapter baseAdapter;

    public GeneralRefreshView(Context context) {
        super(context);
    }

    public GeneralRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public GeneralRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public GeneralRefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    /**
     * Inflates the layout into this view and reads the custom attributes when they are present.
     * The empty button is shown only when empty_data_bt has text, and empty_data_desc is parsed as
     * HTML so it may carry markup.
     */
    public void initViews(Context context, AttributeSet attrs){
        LayoutInflater.from(context).inflate(R.layout.general_refresh_view, this, true);
        loadingFailedView = super.findViewById(R.id.general_refresh_loading_failed_view);
        emptyContentView = super.findViewById(R.id.general_refresh_empty_content_view);
        appRecyclerView = super.findViewById(R.id.general_refresh_x_recycler_view);
        emptyContentBt = super.findViewById(R.id.general_refresh_empty_content_bt);
        emptyContentTv = super.findViewById(R.id.general_refresh_empty_content_tv);
        lottieView = super.findViewById(R.id.general_refresh_search_loading_view);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RefreshTask);
            String emptyBtDesc = typedArray.getString(R.styleable.RefreshTask_empty_data_bt);
            String emptyDesc = typedArray.getString(R.styleable.RefreshTask_empty_data_desc);
            pageSize = typedArray.getInteger(R.styleable.RefreshTask_page_size, pageSize);
            emptyContentBt.setVisibility(StringUtils.isEmpty(emptyBtDesc) ? GONE : VISIBLE);
            gridSpanCount = typedArray.getInteger(R.styleable.RefreshTask_grid_span_count, gridSpanCount);
            if(!StringUtils.isEmpty(emptyDesc)){
                emptyContentTv.setText(Html.fromHtml(emptyDesc));
            }
            emptyContentBt.setText(emptyBtDesc);
        }
        // A null type falls through to the last branch of setLoadingType, so the view starts with
        // every overlay hidden and the animation stopped.
        setLoadingType(null);
        initListener();
    }

    public AppRecyclerView getAppRecyclerView() {
        return appRecyclerView;
    }

    /**
     * Forwards any object to the adapter's onRefresh. setBaseAdapter must have been called first.
     */
    public void adapterRefreshData(Object object){
        baseAdapter.onRefresh(object);
    }

    public void setEmptyDesc(int descRes){
        String desc = UIHelper.getString(descRes);
        emptyContentTv.setText(Html.fromHtml(desc));
    }

    private void initListener(){
        // Routes the list's pull-to-refresh and load-more events to onRefresh and onLoadMore
        // below.
        appRecyclerView.setLoadingListener(this);
        // One listener class serves both buttons and tells them apart by view ID.
        emptyContentBt.setOnClickListener(new ClickListener());
        loadingFailedView.setOnClickListener(new ClickListener());
    }

    public void setEmptyEditListener(EmptyEditListener emptyEditListener) {
        this.emptyEditListener = emptyEditListener;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setBaseAdapter(GeneralRecyclerAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
    }

    public GeneralRecyclerAdapter getBaseAdapter() {
        return baseAdapter;
    }

    /**
     * Attaches the adapter field as it stands, so call this after setBaseAdapter. Load-more starts
     * disabled and is turned on only by setRecyclerData when more pages remain.
     */
    public void initAppRecyclerView(){
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        appRecyclerView.setLayoutManager(layoutManager);
        appRecyclerView.setAdapter(baseAdapter);
        appRecyclerView.setRefreshProgressStyle(22);
        appRecyclerView.setLoadingMoreProgressStyle(0);
        appRecyclerView.setArrowImageView(R.mipmap.icon_arrow);
        appRecyclerView.setLoadingMoreEnabled(false);
    }

    /**
     * Returns a vertical linear list by default. Subclasses can override this to supply another
     * layout manager.
     */
    protected RecyclerView.LayoutManager getLayoutManager(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(App.mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return linearLayoutManager;
    }

    /**
     * Starts a load only when the list shows nothing, not even headers, and the animation is not
     * already running. This keeps repeated calls during a load from starting a second refresh.
     */
    public void loadData(){
        if(dataCount() == 0){
            if(!lottieView.isAnimating()){
                lottieView.setVisibility(VISIBLE);
                lottieView.playAnimation();
                appRecyclerView.refresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, so the host receives 1 here whatever was loaded
        // before.
        appRecyclerView.setCurrentPage(1);
        int currentPage = appRecyclerView.getCurrentPage();
        // The loading overlay appears only over an empty list. With items or headers on screen,
        // the list's own pull indicator is the only feedback.
        if(dataCount() == 0){
            setLoadingType(RefreshEnum.Loading);
        }
        if(loadingListener != null){
            loadingListener.onRefresh(currentPage, pageSize);
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the stored one without changing the stored value: with page 3
        // stored, the host gets 4. The stored page moves forward only when setRecyclerData
        // receives that page.
        int currentPage = appRecyclerView.getCurrentPage();
        if(loadingListener != null){
            loadingListener.onLoadMore(++currentPage, pageSize);
        }
    }

    /**
     * Counts headers plus adapter items, so a list holding only headers is never treated as empty.
     * A missing adapter counts as zero items.
     */
    private int dataCount(){
        int headSize = appRecyclerView.getHeadersCount();
        return headSize + (baseAdapter == null ? 0 : baseAdapter.getItemCount());
    }

    /**
     * Shows at most one of the three overlays. Any value other than the three constants, including
     * null, hides them all and stops the animation.
     */
    private void setLoadingType(RefreshEnum loadingType){
        if(loadingType == RefreshEnum.Loading){
            lottieView.playAnimation();
            lottieView.setVisibility(VISIBLE);
            emptyContentView.setVisibility(GONE);
            loadingFailedView.setVisibility(GONE);
        }else if(loadingType == RefreshEnum.Failed){
            lottieView.cancelAnimation();
            lottieView.setVisibility(GONE);
            emptyContentView.setVisibility(GONE);
            loadingFailedView.setVisibility(VISIBLE);
        }else if(loadingType == RefreshEnum.empty){
            lottieView.cancelAnimation();
            lottieView.setVisibility(GONE);
            loadingFailedView.setVisibility(GONE);
            emptyContentView.setVisibility(VISIBLE);
        }else{
            lottieView.cancelAnimation();
            lottieView.setVisibility(GONE);
            emptyContentView.setVisibility(GONE);
            loadingFailedView.setVisibility(GONE);
        }
    }

    enum RefreshEnum{
        Loading,
        Failed,
        empty
    }

    public void loadInitMore(){
        appRecyclerView.loadInitMore();
    }

    /**
     * 滑到顶部刷新
     */
    public void scrollToPositionRefresh(){
        appRecyclerView.scrollToPosition(0);
        appRecyclerView.refresh();
    }

    /**
     * Stops the animation and both the refresh and load-more indicators whatever the outcome. A
     * result counts as failed when isSuccess is false or the code is anything but 200. The failed
     * overlay then appears only if nothing is on screen, so a failed load-more keeps the existing
     * items visible.
     */
    public void refreshComplete(Result result){
        lottieView.cancelAnimation();
        appRecyclerView.refreshComplete();
        appRecyclerView.loadMoreComplete();
        lottieView.setVisibility(GONE);
        if(!result.isSuccess() || result.getCode() != 200){
            if(dataCount() == 0){
                setLoadingType(RefreshEnum.Failed);
            }
        }
    }

    /**
     * 第一页有数据且 playNotification 为 true 时播放系统通知
     */
    public void setRecyclerData(final PageDates<?> page, final boolean playNotification){
        // The page number is taken from the response, so the next onLoadMore asks for the page
        // after it.
        this.appRecyclerView.setCurrentPage(page.getCurrentPage());
        // The second argument tells the adapter whether this is the first page.
        baseAdapter.onRefresh(page.getDataList(), appRecyclerView.getCurrentPage() == 1);
        // Load-more stays on while pages remain: page 2 of 5 enables it, and page 5 of 5 disables
        // it.
        appRecyclerView.setLoadingMoreEnabled(appRecyclerView.getCurrentPage() < page.getTotalPage());
        // Empty and notification handling run only for the first page. An empty later page shows
        // no overlay.
        if(appRecyclerView.getCurrentPage() == 1){
            if(dataCount() == 0){
                setLoadingType(RefreshEnum.empty);
            }else if(playNotification){
                UIHelper.playSystemNotification();
            }
        }
    }

    public void setRecyclerData(final PageDates<?> page){
        this.setRecyclerData(page, false);
    }

    class ClickListener extends NoDoubleClickListener{
        @Override
        public void onNoDoubleClick(View view) {
            // Tapping the failed view retries by refreshing the list. A tap on the empty button is
            // handed to the host instead.
            if(view.getId() == R.id.general_refresh_loading_failed_view){
                appRecyclerView.refresh();
            }else if(view.getId() == R.id.general_refresh_empty_content_bt){
                if(emptyEditListener != null){
                    emptyEditListener.emptyEditClick();
                }
            }
        }
    }

    /**
     * Implemented by the host to fetch data. onRefresh always receives page 1, and onLoadMore
     * receives the stored page plus one.
     */
    public interface LoadingListener {
        void onRefresh(int currentPage, int pageSize);
        void onLoadMore(int currentPage, int pageSize);
    }

    public interface EmptyEditListener {
        void emptyEditClick();
    }

}
