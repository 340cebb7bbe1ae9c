/*
 * Start-up screen that routes the user onward. With a stored token it asks the presenter for the
 * user's basic info and opens the main route on a valid reply; otherwise it opens the splash route
 * chosen by the subclass. Navigation waits until at least three seconds after onMyCreate, forwards
 * the launching intent's extras and finishes this screen. Cached email records are handed to
 * SendEmailUtils before the base onCreate runs.
 */
package com.zentafen.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.activity.BasePermissionMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.data.EmailHelper;
import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.SendEmailUtils;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

public abstract class LauncherActivity extends BasePermissionMvpActivity<IBaseView, SignPresenter> implements IBaseView {

    /**
     * Minimum time, in milliseconds, that the screen stays up before navigating.
     */
    private final long excessiveTime = 3000;
    /**
     * Set in onMyCreate and read by startAimsActivity to measure the elapsed time.
     */
    private long startDateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        cacheEmailCache();
        super.onCreate(savedInstanceState);
        // 设置Status Bar样式
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        startDateTime = System.currentTimeMillis();

        if (!super.isTaskRoot()) {
            Intent intent = super.getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // A launcher intent reaching an instance that is not the task root is passed to
                // UIHelper.notifyClick, and the screen closes at once, returning false instead of
                // inflating the layout.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    UIHelper.notifyClick(intent, this, true);
                    super.finish();
                    return false;
                }
            }
        }

        super.setContentView(R.layout.activity_launcher);
        return true;
    }

    private void cacheEmailCache() {
        // Every cached email record is queried and sent in one call.
        SendEmailUtils.sendEmails(new EmailHelper().queryAllEmailCache());
    }

    @Override
    protected void initViews() {
        String token = AppUserManager.Instance().getToken();
        if (!StringUtils.isEmpty(token)) {
            mPresenter.findUserBasicInfo(token);
        } else {
            startAimsActivity(getSplashActivity());
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onDelayClick(View v) {
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object token) {
        // Only a reply with isSuccess, code 200, non-empty data and a user id leads to the main
        // route; every other case, including a failed request, goes to the splash route.
        if (result.isSuccess() && result.getCode() == 200) {
            if (!StringUtils.isEmpty(result.getData())) {
                BaseInfo baseInfo = AppUserManager.Instance().getBaseInfo(result.getData());
                BasicInfo basicInfo = baseInfo != null ? (BasicInfo) baseInfo : null;

                if (basicInfo != null && !StringUtils.isEmpty(basicInfo.getUserId())) {
                    // The token arrives as the callback's second argument and is stored with the
                    // user info.
                    AppUserManager.Instance().setUserInfo(basicInfo, token.toString());
                    // The Rong token read back after setUserInfo is passed to connectRong before
                    // navigating.
                    String ryToken = AppUserManager.Instance().getRyToken();
                    ((App) App.mContext).connectRong(ryToken);
                    startAimsActivity("/app/MainActivity");
                    return;
                }
            }
        }
        startAimsActivity(getSplashActivity());
    }

    protected abstract String getSplashActivity();

    // 保证启动页面显示3秒钟
    protected void startAimsActivity(final String splashActivityName) {

        // Example: with 1200 ms elapsed, navigation is posted 1800 ms later; with 3500 ms elapsed,
        // it happens at once.
        long dateTime = System.currentTimeMillis() - startDateTime;
        if (dateTime >= excessiveTime) {
            getStartNewIntent(splashActivityName);
        } else {
            // The no-argument Handler binds to the calling thread's looper, so the delayed
            // navigation runs on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getStartNewIntent(splashActivityName);
                }
            }, excessiveTime - dateTime);
        }
    }

    private void getStartNewIntent(String splashActivityName) {
        Postcard postcard = ARouter.getInstance().build(splashActivityName);
        Intent intent = super.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Copies all extras of the launching intent onto the route, so the next screen
                // receives them.
                postcard.with(bundle);
            }
        }
        postcard.navigation();
        // Finishing after navigation keeps this screen off the back stack.
        super.finish();
    }

}
