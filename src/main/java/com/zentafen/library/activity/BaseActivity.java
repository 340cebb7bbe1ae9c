/*
 * Common base for the app's activities: it fixes the set-up order and adds a throttled click path,
 * one optional loading dialog, status bar styling and tool bar back handling. Subclasses set the
 * layout in onMyCreate, find views in initViews and attach listeners in initListener. Clicks
 * routed through ClickListener or ClickItemListener land in onDelayClick or onDelayItemClick on
 * the activity itself. loadingDialog is the only state shared by showDialog and dismissDialog.
 */
package com.zentafen.library.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentafen.library.R;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.listener.NoDoubleItemClickListener;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.LoadingDialog;

/**
 * 通用的activity基类
 * onCreate runs onMyCreate, and only when it returns true initViews, initListener and the tool
 * bar set-up, in that order. Every activity is on the event bus from onCreate to onDestroy and
 * finishes itself on a matching ActivityFinish.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate before onMyCreate runs, so it is available during all set-up steps.
     */
    protected FragmentActivity mActivity;

    /**
     * Clicks routed through this listener reach onDelayClick at most once per 1000 ms.
     */
    protected ClickListener clickListener = new ClickListener(1000);

    /**
     * Null whenever no dialog is showing; showDialog and dismissDialog keep at most one at a time.
     */
    protected LoadingDialog loadingDialog;

    /**
     * Called by the tool bar's back button instead of finish() when set.
     */
    protected OnBackListener onBackListener;

    /**
     * Whether the tool bar gets its back button; a screen that must not be left sets it false in
     * initViews.
     */
    protected boolean isShowBackBut = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Registered before onMyCreate, so an ActivityFinish posted during set-up already reaches
        // this activity.
        EventBusManager.Instance().register(this);
        // If onMyCreate returns false none of the three steps run, yet the activity stays
        // registered until onDestroy.
        if (onMyCreate(savedInstanceState)) {
            initViews();
            initListener();
            initToolBar();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate, so every created activity leaves the bus, including
        // one whose set-up stopped early.
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    /**
     * Sets the content view; returning false stops the set-up, e.g. when the activity finishes
     * at once.
     */
    protected abstract boolean onMyCreate(Bundle savedInstanceState);

    /**
     * 初始化界面
     */
    protected abstract void initViews();

    protected void initListener() {

    }

    /**
     * Gives the layout's tool bar, if any, a back button that calls onBackListener or finishes.
     */
    protected void initToolBar() {
        // Looks up a fixed id; a layout without it skips the tool bar set-up entirely.
        Toolbar toolbar = super.findViewById(R.id.activity_header_tool_view);
        if (toolbar == null) {
            return;
        }
        // Clearing the icon removes the navigation button, so no click listener is attached
        // either.
        if (!isShowBackBut) {
            toolbar.setNavigationIcon(null);
            return;
        }
        // An icon already set in the layout is kept; the stock back arrow only fills an empty
        // slot.
        if (toolbar.getNavigationIcon() == null) {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackListener is read at click time, so a subclass may set or change it after
                // set-up.
                if (onBackListener != null) {
                    onBackListener.backOperate();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Finishes this activity for "finish all" unless it is the one named to keep, and for a
     * request that names its simple class name.
     */
    public void onEventMainThread(ActivityFinish activityFinish) {
        // Compares the runtime class's simple name, so activities with the same simple name in
        // different packages both match.
        String simpleName = getClass().getSimpleName();
        if (activityFinish.isAllFinish()) {
            if (!simpleName.equals(activityFinish.getFilterActivityName())) {
                super.finish();
            }
        } else if (simpleName.equals(activityFinish.getActivitySimpleName())) {
            super.finish();
        }
    }

    /**
     * 显示等待dialog
     * @param cancelable 是否能够取消
     */
    protected void showDialog(boolean cancelable) {
        // Any dialog already shown is dismissed first, so repeated calls never stack dialogs.
        dismissDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(cancelable);
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(loadingDialog, "loadingDialog");
        // Allowing state loss lets the dialog be shown even after the activity has saved its
        // state.
        ft.commitAllowingStateLoss();
    }

    /**
     * 取消dialog的显示
     */
    protected void dismissDialog() {
        if (loadingDialog != null) {
            // Also allows state loss, so it works after onSaveInstanceState; clearing the field
            // makes a second call do nothing.
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    /**
     * Lays the content under a transparent status bar; dark icons when darkFont is true (light
     * screens), light icons otherwise.
     */
    protected void setStatusBarStyle(boolean darkFont) {
        Window window = super.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN puts the content under the status bar; LAYOUT_STABLE keeps the insets
        // steady when bars change.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The light status bar flag, which gives dark icons, exists only from API 23; on older
        // versions darkFont has no effect.
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // Replaces every earlier system UI visibility flag with exactly this set.
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Tints the status bar with the primary colour, the content staying below it.
     */
    protected void setSystemBarTint() {
        Window window = super.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    public FragmentActivity getMyActivity() {
        return mActivity;
    }

    /**
     * 点击事件处理
     *
     * @param v 被点击的view
     */
    protected void onDelayClick(View v) {

    }

    /**
     * ListView的Item点击事件
     */
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The default only logs; a list screen overrides it to act on the item.
        UIHelper.log("listView item click");
    }

    /**
     * 点击事件监听器
     */
    public class ClickListener extends NoDoubleClickListener {

        public ClickListener(int minClickTime) {
            super(minClickTime);
        }

        /**
         * Leaves the interval to NoDoubleClickListener's own default.
         */
        public ClickListener() {
            super();
        }

        @Override
        public void onNoDoubleClick(View v) {
            // Hands the click to the enclosing activity, so one onDelayClick override serves every
            // view using this listener and tells them apart by id.
            onDelayClick(v);
        }
    }

    /**
     * item点击事件监听器
     */
    public class ClickItemListener extends NoDoubleItemClickListener {
        @Override
        public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same dispatch for list items, reaching onDelayItemClick on the enclosing activity.
            onDelayItemClick(parent, view, position, id);
        }
    }

    /**
     * 返回操作
     */
    public interface OnBackListener {
        void backOperate();
    }
}
