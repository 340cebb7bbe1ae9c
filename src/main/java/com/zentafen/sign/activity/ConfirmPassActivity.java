/*
 * Last step of a password reset. It reads the email and verification code passed to it and checks
 * that the new password has at least six characters and was typed the same twice. It then sends
 * the code, the email and the MD5 of the password through the presenter. A successful reply shows
 * a dialog that only its confirm button closes, and confirming restarts the app at its splash
 * screen; any other reply shows a toast.
 */
package com.zentafen.sign.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

import io.rong.imlib.MD5;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc 忘记密码设置新密码
 */

public class ConfirmPassActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView {

    private String email;
    private String code;
    private EditText newAgainPassEt, newPassEt;
    private Button confirmBt;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_confirm_pass);
        return true;
    }

    @Override
    protected void initViews() {
        newAgainPassEt = super.findViewById(R.id.activity_confirm_pass_new_again_et);
        newPassEt = super.findViewById(R.id.activity_confirm_pass_new_et);
        TextView headerContentTv = super.findViewById(R.id.header_layout_content_tv);
        confirmBt = super.findViewById(R.id.activity_confirm_pass_bt);

        // These extras are sent back unchanged as "mail" and "authCode"; a missing extra stays
        // null, and Gson then leaves that key out of the body.
        email = super.getIntent().getStringExtra("email");
        code = super.getIntent().getStringExtra("code");
        headerContentTv.setText(R.string.lab_forgot_password);

        UIHelper.showKeyBoard(newPassEt);
    }

    @Override
    protected void initListener() {
        confirmBt.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == confirmBt.getId()) {
            String newPass = newPassEt.getText().toString();
            String newAgainPass = newAgainPassEt.getText().toString();

            // The length check comes first, so "12345" typed twice gets the length message, not
            // the mismatch message.
            if (newPass.length() < 6) {
                UIHelper.showToast(R.string.password_length_error);
                return;
            }

            if (!newPass.equals(newAgainPass)) {
                UIHelper.showToast(R.string.lab_pass_match_error);
                return;
            }

            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("authCode", code);
            paramMap.put("mail", email);
            // Only the output of MD5.encrypt is sent, not the typed password.
            paramMap.put("newPwd", MD5.encrypt(newPass));
            String body = new Gson().toJson(paramMap);
            mPresenter.forgetPassChange(body, true);
        }
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(final Result result, Object o) {
        // Success needs isSuccess, code 200 and non-empty data; every other reply falls through to
        // the toast below.
        if (result.isSuccess() && result.getCode() == 200) {
            if (!StringUtils.isEmpty(result.getData())) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(R.string.lab_pass_reset_success);
                // Not cancelable, so back cannot dismiss it; the confirm button is the only way
                // out.
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((App) App.mContext).exitAppStartSplash();
                    }
                });
                alertDialog.show();
                return;
            }
        }
        // Passes the result and the network-failure string to the toast helper.
        UIHelper.showToast(result, R.string.network_request_failed);
    }

}
