/*
 * Email and password login screen. It prefills the email, validates both fields locally with
 * messages in a hint view per field, and sends the login through the presenter. A valid reply
 * stores the user, calls connectRong, posts an ActivityFinish event naming the subclass's splash
 * screen, opens the main route and closes this screen. Typing in a field clears that field's hint.
 */
package com.zentafen.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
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
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Desc 登录界面
 */

public abstract class LoginActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView {

    private EditText credentialEt, identityEt;
    /**
     * Each hint view shows the error for its own field.
     */
    private TextView credentialHintTv, identityHintTv;
    private View forgotPassView, loginView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_login);
        return true;
    }

    @Override
    protected void initViews() {
        credentialHintTv = super.findViewById(R.id.activity_login_credential_hint_tv);
        identityHintTv = super.findViewById(R.id.activity_login_identity_hint_tv);
        forgotPassView = super.findViewById(R.id.activity_login_forgot_pass_view);
        credentialEt = super.findViewById(R.id.activity_login_credential_et);
        identityEt = super.findViewById(R.id.activity_login_identity_et);
        TextView headerContentTv = super.findViewById(R.id.header_layout_content_tv);
        String email = super.getIntent().getStringExtra("identity");
        loginView = super.findViewById(R.id.activity_login_now_bt);

        // An "identity" extra wins; the stored user's identity is used only when the extra is
        // missing or empty.
        if (StringUtils.isEmpty(email)) {
            BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
            if (basicInfo != null) {
                email = basicInfo.getIdentity();
            }
        }

        // Focus and keyboard go to the password field when an email is already known, otherwise to
        // the email field.
        UIHelper.showKeyBoard(StringUtils.isEmpty(email) ? identityEt : credentialEt);
        credentialHintTv.setText(null);
        identityHintTv.setText(null);
        // setText(null) leaves the field empty when no email was found.
        identityEt.setText(email);
        headerContentTv.setText(R.string.login_welcome);
    }

    @Override
    protected void initListener() {
        credentialEt.addTextChangedListener(new OnTextChangedListener(credentialHintTv));
        identityEt.addTextChangedListener(new OnTextChangedListener(identityHintTv));

        forgotPassView.setOnClickListener(this.new ClickListener());
        loginView.setOnClickListener(this.new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Checks run in order and stop at the first failure: empty email, then format, then
        // password length. Example: "ab@mail" fails on format; a valid email with "12345" shows
        // the length error.
        if (v.getId() == loginView.getId()) {
            String identity = identityEt.getText().toString();
            String credential = credentialEt.getText().toString();

            if (StringUtils.isEmpty(identity)) {
                identityHintTv.setText(R.string.email_address_not_null);
                return;
            }

            if (!verifyEmailFormat(identity)) {
                identityHintTv.setText(R.string.email_format_error);
                return;
            }

            if (credential.length() < 6) {
                credentialHintTv.setText(R.string.password_length_error);
                // The email has passed by this point, so its earlier error is cleared.
                identityHintTv.setText(null);
                return;
            }

            identityHintTv.setText(null);
            // Both hints are cleared before the request so no earlier error stays on screen.
            credentialHintTv.setText(null);
            mPresenter.login(identity, credential, "1", true);

        } else if (v.getId() == forgotPassView.getId()) {
            // 忘记密码
            super.startActivity(new Intent(this, ForgotPassActivity.class));
        }
    }

    private boolean verifyEmailFormat(String string) {
        String emailRegex = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern emailPattern = Pattern.compile(emailRegex);
        Matcher emailMatcher = emailPattern.matcher(string);
        return emailMatcher.matches();
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(final Result result, Object o) {
        // Success needs isSuccess, code 200 and non-empty data; only replies failing these get the
        // toast.
        if (result.isSuccess() && result.getCode() == 200) {
            if (!StringUtils.isEmpty(result.getData())) {
                BaseInfo baseInfo = AppUserManager.Instance().getBaseInfo(result.getData());
                BasicInfo basicInfo = baseInfo != null ? (BasicInfo) baseInfo : null;

                if (basicInfo != null && !StringUtils.isEmpty(basicInfo.getUserId())) {
                    basicInfo.setIdentityType(1);
                    AppUserManager.Instance().setUserInfo(basicInfo);
                    String ryToken = AppUserManager.Instance().getRyToken();
                    ((App) App.mContext).connectRong(ryToken);
                    String activityName = getSplashSimpleName();
                    // The name comes from getSplashSimpleName, so each subclass decides which
                    // screen the event names.
                    EventBusManager.Instance().post(new ActivityFinish(activityName));
                    ARouter.getInstance().build("/app/MainActivity").navigation();
                    // Finishing keeps the login screen off the back stack once the main screen
                    // opens.
                    super.finish();
                }
                // Also reached when the data holds no usable user, so such a reply ends without
                // any message.
                return;
            }
        }
        UIHelper.showToast(result, R.string.network_request_failed);
    }

    /**
     * Supplied by the subclass and used only as the name inside the ActivityFinish event.
     */
    protected abstract String getSplashSimpleName();

    /**
     * One instance per field, each bound to that field's hint view.
     */
    class OnTextChangedListener implements TextWatcher {

        private TextView hintTv;

        public OnTextChangedListener(TextView hintTv) {
            this.hintTv = hintTv;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change, even deleting a character, clears the field's error message.
            hintTv.setText(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
