/*
 * Runs a multi-step registration wizard. A subclass supplies the ordered page fragments, and the
 * activity shows one page at a time in the content frame. The submit button moves forward one page
 * when the current page reports no message, and back presses move back one page until the first,
 * where the screen closes. The shared basicInfo goes to each page as its "basicInfo" argument and
 * is replaced by that page's getBasicInfo before the wizard moves on. On the last page the
 * collected data goes to the presenter's register call. A successful findDataCallBack stores the
 * user, connects with the user's token, posts an ActivityFinish for the splash screen, routes to
 * the subclass's path and finishes.
 */
package com.zentafen.sign.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.fragment.BaseRegisterFragment;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class RegisterActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView, BaseActivity.OnBackListener {
    /**
     * Registration data carried between pages; may be null, in which case no source event is
     * logged in initViews.
     */
    protected BasicInfo basicInfo;
    /**
     * Subclasses set this to false to keep the step indicator hidden on every page.
     */
    protected boolean isShowStep = true;
    /**
     * Page now shown; null until the first onRegisterProgress call, which picks index 0.
     */
    private BaseRegisterFragment currPageFragment;
    /**
     * Replaced in initViews by the subclass list, whose order is the page order; pages are located
     * with indexOf, so a fragment listed twice always resolves to its first position.
     */
    private List<BaseRegisterFragment> progressFragments = new ArrayList<>();
    private Button submitView;//提交按钮
    private Button stepView;//步骤按钮.

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_register);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarTint();
    }

    /**
     * 设置提交按钮是否可用.
     *
     * @param isEnable 是否可用.
     */
    public void setSubmitViewEnable(boolean isEnable) {
        submitView.setEnabled(isEnable);
    }


    @Override
    protected void initViews() {
        // Logs the registration source once, using basicInfo as it stands when the views are set
        // up.
        String name = registerSourceEventName(basicInfo);
        if (!StringUtils.isEmpty(name))
            Tools.statisticsEvent(name);
        submitView = super.findViewById(R.id.activity_register_submit_view);
        stepView = super.findViewById(R.id.activity_register_step_view);
        // Must be filled before onRegisterProgress, which reads index 0; an empty list throws
        // there.
        progressFragments = getRegisterFragment();
        // With currPageFragment still null, this shows the first page with no animation.
        onRegisterProgress(false, false);
    }

    private String registerSourceEventName(BasicInfo basicInfo) {
        String name = null;
        if (basicInfo != null) {
            // Identity type 5 maps to Google, 4 to Phone, 3 to Apple and 2 to Facebook, and any
            // other value maps to Email; for example, type 4 gives "Phone_register_source".
            // findDataCallBack reuses this name with "source" replaced by "success".
            name = (basicInfo.getIdentityType() == 5 ? "Google_register_source" :
                    basicInfo.getIdentityType() == 4 ? "Phone_register_source" :
                            basicInfo.getIdentityType() == 3 ? "Apple_register_source" :
                                    basicInfo.getIdentityType() == 2 ? "Facebook_register_source" :
                                            "Email_register_source");
        }
        return name;
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        changeBackIconColor();
    }

    public BaseRegisterFragment getCurrPageFragment() {
        return currPageFragment;
    }

    /**
     * 改变icon的图标.
     */
    protected void changeBackIconColor() {
        Toolbar toolbar = super.findViewById(R.id.activity_header_tool_view);
        if (toolbar != null) {
            // SRC_ATOP paints the icon's visible pixels in colorPrimary and keeps its shape; if
            // the drawable cannot be loaded, the navigation icon is set to null.
            Drawable backDrawable = ContextCompat.getDrawable(App.mContext, R.mipmap.icon_back_left);
            if (backDrawable != null) {
                backDrawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            }
            toolbar.setNavigationIcon(backDrawable);
        }
    }

    /**
     * @param animOpen 是否开启切换动画.
     * @param backIcon 是否返回上一页.
     */
    private void onRegisterProgress(boolean animOpen, boolean backIcon) {
        FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
        // Forward steps stop at the last page and back steps stop at the first, so moving past
        // either end re-shows the same fragment.
        if (currPageFragment == null) {
            currPageFragment = progressFragments.get(0);
        } else {
            int fragmentSize = progressFragments.size();
            int currIndex = progressFragments.indexOf(currPageFragment);
            //当前不是最后一页.
            if (!backIcon && currIndex < fragmentSize - 1)
                currPageFragment = progressFragments.get(currIndex + 1);
            else if (backIcon && currIndex > 0)
                currPageFragment = progressFragments.get(currIndex - 1);
        }
        // Forward moves slide in from the right using the push_left animations, and back moves use
        // the push_right pair.
        if (animOpen) {
            if (!backIcon) {
                fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            } else
                fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        }
        int currPageIndex = progressFragments.indexOf(currPageFragment);
        if (!isShowStep)
            stepView.setVisibility(View.GONE);
        // On the last page the step label is hidden and the button reads submit. Otherwise, with 3
        // pages at index 1, register_step is filled with 2 and 3 and the button reads continue.
        if (currPageIndex == progressFragments.size() - 1) {
            stepView.setBackgroundResource(R.drawable.android_ripple_oval_style);
            stepView.setVisibility(View.GONE);
            submitView.setText(R.string.lab_submit);
        } else {
            stepView.setText(UIHelper.getString(R.string.register_step, (currPageIndex + 1), progressFragments.size()));
            if (isShowStep)
                stepView.setVisibility(View.VISIBLE);
            submitView.setText(R.string.continue_txt);
            stepView.setBackground(null);
        }
        // Each page receives the current basicInfo in a fresh arguments bundle just before it is
        // attached.
        Bundle bundle = new Bundle();
        bundle.putParcelable("basicInfo", basicInfo);
        currPageFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the page swap run even after the activity state is saved,
        // though the change may then be lost on restore.
        fragmentTransaction.replace(R.id.activity_register_content_frame, currPageFragment).commitAllowingStateLoss();
    }

    @Override
    protected void initListener() {
        // Makes backOperate below the base class's back callback.
        onBackListener = this;
        submitView.setOnClickListener(new ClickListener());
    }

    /**
     * 继续注册.
     */
    public void continueRegister() {
        // Pages that need a server check start it themselves; other pages go straight to
        // submitData.
        if (currPageFragment.isNetworkCheck()) {
            currPageFragment.startNetworkCheck();
        } else {
            submitData();
        }
    }

    /**
     * 过度到下个界面.
     */
    public void submitData() {
        // Any non-empty message from the page stops the step here, with nothing shown by this
        // method.
        if (StringUtils.isEmpty(currPageFragment.getMessage())) {
            basicInfo = currPageFragment.getBasicInfo();
            // Every page logs its progress event. Earlier pages then advance, and the last page
            // sends basicInfo to register, whose reply arrives in findDataCallBack.
            int index = progressFragments.indexOf(currPageFragment);
            if (index < progressFragments.size() - 1) {
                registerProgressStatistics(index);
                onRegisterProgress(true, false);
            } else {
                registerProgressStatistics(index);
                mPresenter.register(basicInfo, true);
            }
        }
    }

    /**
     * 注册进度统计.
     *
     * @param index 对应的index数字.
     */
    private void registerProgressStatistics(int index) {
        // The event is named after the page index, so the second page logs "Register_progress_1"
        // with the page's getFragmentName as the "fragmentName" parameter.
        String eventName = "Register_progress_" + index;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("fragmentName", currPageFragment.getFragmentName());
        Tools.statisticsEvent(eventName, paramsMap);
    }

    /**
     * 模拟点击提交按钮.
     */
    public void submitPerformClick() {
        // Triggers the submit button's click listener as a real tap would.
        submitView.performClick();
    }


    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_left_operate_view) {
            backOperate();
        } else if (v.getId() == R.id.activity_register_submit_view) {
            continueRegister();
        }
    }

    /**
     * 返回操作.
     */
    @Override
    public void backOperate() {
        // Finishes only from the first page; on any other page, checkBack has already moved back
        // one page.
        if (checkBack())
            super.finish();
    }

    /**
     * 检查是否可以能够返回.
     *
     * @return true 表示当前是第一页, 可以直接返回.
     */
    private boolean checkBack() {
        // Has a side effect: on a later page it animates back one page and returns false, so the
        // caller does not close the screen.
        int currIndex = progressFragments.indexOf(currPageFragment);
        if (currIndex == 0) {
            return true;
        } else {
            onRegisterProgress(true, true);
            return false;
        }
    }


    /**
     * 进度操作.
     *
     * @return 返回的fragment.
     */
    protected abstract List<BaseRegisterFragment> getRegisterFragment();

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    /**
     * 网络结果请求.
     *
     * @param object 需要的对象信息
     */
    @Override
    public void findDataCallBack(Result result, Object object) {
        // Success needs isSuccess, code 200 and non-empty data; anything else shows a toast, with
        // network_request_failed as the fallback text.
        if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
            BasicInfo userInfoEn = null;
            // The parsed user is cast to BasicInfo; a null result or a user with an empty id
            // leaves the screen as it is.
            BaseInfo baseInfo = AppUserManager.Instance().getBaseInfo(result.getData());
            if (baseInfo != null)
                userInfoEn = (BasicInfo) baseInfo;
            if (userInfoEn != null && !StringUtils.isEmpty(userInfoEn.getUserId())) {
                // The request's extra object carries the identity type as text, for example "5",
                // which yields the "Google_register_success" event.
                userInfoEn.setIdentityType(Integer.parseInt(object.toString()));
                String name = registerSourceEventName(userInfoEn);
                if (!StringUtils.isEmpty(name)) {
                    Tools.statisticsEvent(name.replace("source", "success"), new HashMap<>());
                }
                // The user must be stored before the token is read back from the manager for
                // connectRong.
                AppUserManager.Instance().setUserInfo(userInfoEn);
                String ryToken = AppUserManager.Instance().getRyToken();
                ((App) App.mContext).connectRong(ryToken);
                String splashSimpleName = getSplashSimpleName();
                // Posts the splash screen's simple class name so subscribers can close that screen
                // before this one routes onward and finishes.
                EventBusManager.Instance().post(new ActivityFinish(splashSimpleName));
                ARouter.getInstance().build(getRoutePath()).navigation();
                super.finish();
            }
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * 获取splash的类名.
     */
    protected abstract String getSplashSimpleName();

    /**
     * 路由.activity
     */
    protected abstract String getRoutePath();

    /**
     * 关闭当前界面.
     */
    @Override
    public void onBackPressed() {
        // The system back key follows the same page-by-page rule as backOperate.
        if (checkBack())
            super.onBackPressed();
    }

}
