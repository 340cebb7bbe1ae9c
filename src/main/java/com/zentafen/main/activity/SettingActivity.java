/*
 * Settings screen that lets the user open the terms and privacy pages, reach blocked members,
 * feedback, password change and online users, log out, or disable the account. Three boolean
 * intent extras, each defaulting to true, decide during view setup which optional rows appear and
 * whether disabling the account asks for a password first. onDelayClick picks the action by the
 * clicked view's id. Disabling the account ends in MainPresenter.disableAccount, whose reply
 * arrives in findDataCallBack; on success that exits the app to the splash screen.
 */
package com.zentafen.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;
import com.zentafen.main.view.PassConfirmDialog;

import java.util.Locale;

@Route(path = "/main/SettingActivity")
public class SettingActivity extends BaseMvpActivity<IBaseView,MainPresenter> implements IBaseView, PassConfirmDialog.OnConfirmListener {

    private TextView versionNameTv;
    private Button serviceAgreementBt;
    private Button disableAccountBt;
    private Button blockedMembersBt;
    private Button privacyPolicyBt;
    private Button sendFeedbackBt;//发送反馈
    private View contactUsView;//联系我们
    private Button onlineUserBt;//在线用户
    private View onlineUserView;
    private View signOutView;
    private Button changePassBt;
    // 是否弹出输入密码提示框
    private boolean isInputPass;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        return true;
    }

    @Override
    protected void initViews() {
        // A missing extra defaults to true, so a plain launch shows the disable-account button,
        // the contact-us view and the change-password button.
        boolean isDeleteAccount = super.getIntent().getBooleanExtra("isDeleteAccount", true);
        boolean showContactUs = super.getIntent().getBooleanExtra("showContactUs", true);
        isInputPass = super.getIntent().getBooleanExtra("isInputPass", true);
        serviceAgreementBt = super.findViewById(R.id.activity_setting_service_agreement_bt);
        disableAccountBt = super.findViewById(R.id.activity_setting_disable_account_bt);
        blockedMembersBt = super.findViewById(R.id.activity_setting_blocked_members_bt);
        privacyPolicyBt = super.findViewById(R.id.activity_setting_privacy_policy_bt);
        onlineUserView = super.findViewById(R.id.activity_setting_online_user_view);
        sendFeedbackBt = super.findViewById(R.id.activity_setting_send_feedback_bt);
        // The online-user row is hidden unconditionally here, although its button still receives a
        // listener in initListener.
        onlineUserView.setVisibility(View.GONE);
        disableAccountBt.setVisibility(isDeleteAccount ? View.VISIBLE : View.GONE);
        contactUsView = super.findViewById(R.id.activity_setting_contact_us_view);
        versionNameTv = super.findViewById(R.id.activity_setting_version_name_tv);
        onlineUserBt = super.findViewById(R.id.activity_setting_online_user_bt);
        changePassBt = super.findViewById(R.id.activity_setting_change_pass_bt);
        contactUsView.setVisibility(showContactUs ? View.VISIBLE : View.GONE);
        changePassBt.setVisibility(isInputPass ? View.VISIBLE : View.GONE);
        //登出按钮
        signOutView = super.findViewById(R.id.activity_setting_sign_out_bt);
        TextView tv_header_back_tv = super.findViewById(R.id.header_layout_content_tv);
        versionNameTv.setText("V2.0.6");
        tv_header_back_tv.setText(R.string.setting);
    }

    @Override
    protected void initListener() {
        serviceAgreementBt.setOnClickListener(new ClickListener());
        blockedMembersBt.setOnClickListener(new ClickListener());
        disableAccountBt.setOnClickListener(new ClickListener());
        privacyPolicyBt.setOnClickListener(new ClickListener());
        sendFeedbackBt.setOnClickListener(new ClickListener());
        signOutView.setOnClickListener(new ClickListener());
        changePassBt.setOnClickListener(new ClickListener());
        versionNameTv.setOnClickListener(new ClickListener());
        onlineUserBt.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        // The terms and privacy branches build the same deep link. It uses the scheme "senior",
        // the app's process name as host and the path NetWeb/params, plus a webInfoJson query
        // holding the button label and the URL from Tools.getCompleteUrl, serialized by Gson. The
        // ACTION_VIEW intent opens whichever activity handles that link.
        if (view.getId() == R.id.activity_setting_service_agreement_bt) {
            String title = serviceAgreementBt.getText().toString();
            String webUrl = Tools.getCompleteUrl("terms");
            WebInfo webInfo = new WebInfo(title, webUrl);
            // Lower-casing with Locale.US keeps the path segment the same on every device locale.
            Uri uri = Uri.parse("senior://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("NetWeb").appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo)).build();
            super.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (view.getId() == R.id.activity_setting_privacy_policy_bt) {
            String title = privacyPolicyBt.getText().toString();
            String webUrl = Tools.getCompleteUrl("privacy");
            WebInfo webInfo = new WebInfo(title, webUrl);
            Uri uri = Uri.parse("senior://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("NetWeb").appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo)).build();
            super.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (view.getId() == R.id.activity_setting_blocked_members_bt) {
            ARouter.getInstance().build("/app/BlockedMembersActivity").navigation();
        } else if (view.getId() == R.id.activity_setting_send_feedback_bt) {
            super.startActivity(new Intent(this, FeedbackActivity.class));
        } else if (view.getId() == R.id.activity_setting_sign_out_bt) {
            // Logout asks for confirmation. setCancelable(false) stops back or outside taps from
            // closing the dialog, and cancel has no handler, so only the logout button calls
            // exitAppStartSplash.
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(mActivity);
            aBuilder.setMessage(R.string.want_to_log_out);
            aBuilder.setCancelable(false);
            aBuilder.setNegativeButton(R.string.lab_cancel, null);
            aBuilder.setPositiveButton(R.string.lab_logout, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((App) App.mContext).exitAppStartSplash();
                }
            });
            aBuilder.show();
        } else if (view.getId() == R.id.activity_setting_change_pass_bt) {
            super.startActivity(new Intent(this, ChangePassActivity.class));
        } else if (view.getId() == R.id.activity_setting_disable_account_bt) {
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
            aBuilder.setTitle(R.string.disable_your_account);
            aBuilder.setMessage(R.string.lab_disable_account_desc);
            // The button slots are swapped here: the positive slot holds cancel and the negative
            // slot holds the greyed, HTML-styled confirm label. The negative button is therefore
            // the one that disables the account.
            aBuilder.setPositiveButton(R.string.lab_cancel, null);
            String ico = "<font color='#c5c5c5'>" + super.getString(R.string.lab_confirm) + "</font>";
            aBuilder.setNegativeButton(Html.fromHtml(ico), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When isInputPass is set, the password dialog is shown first and
                    // disableAccount runs later from getValue. Otherwise disableAccount is called
                    // at once with null.
                    if (isInputPass) {
                        passConfirm();
                    } else {
                        mPresenter.disableAccount(null);
                    }
                }
            });
            aBuilder.show();
        } else if (view.getId() == R.id.activity_setting_online_user_bt) {
            ARouter.getInstance().build("/app/OnlineUserActivity").navigation();
        }
    }

    /**
     * 确认密码
     */
    private void passConfirm() {
        // The dialog is added under the tag "passConfirmDialog", and this activity is registered
        // as its OnConfirmListener. commitAllowingStateLoss lets the transaction proceed even
        // after the activity state has been saved, where a plain commit would throw.
        PassConfirmDialog dialog = new PassConfirmDialog();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(dialog, "passConfirmDialog");
        dialog.setOnConfirmListener(SettingActivity.this);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }


    @Override
    public void findDataCallBack(Result data, Object arg) {
        // disableAccount is the only presenter request made here, so every reply is treated as its
        // result. Only success with code 200 exits to the splash screen; any other reply shows a
        // toast through UIHelper with the result and the network_request_failed string.
        boolean isTip = true;
        if (data.isSuccess() && data.getCode() == 200) {
            isTip = false;
            ((App) App.mContext).exitAppStartSplash();
        }
        if (isTip) {
            UIHelper.showToast(data, R.string.network_request_failed);
        }
    }

    @Override
    public void getValue(String value) {
        // Receives the value entered in PassConfirmDialog and passes it on to disableAccount,
        // whose reply returns to findDataCallBack.
        mPresenter.disableAccount(value);
    }
}
