/*
 * First step of a password reset. The continue button is enabled only while the typed text matches
 * an email pattern. Tapping it asks the presenter to send a verification code to that address. A
 * successful reply opens VerifCodeConfActivity with the address in its "email" extra.
 */
package com.zentafen.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Desc 忘记密码
 */
@Route(path = "/sign/ForgotPassActivity")
public class ForgotPassActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements TextWatcher, IBaseView {

    private Button continueBt;
    private EditText emailEt;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_forgot_pass);
        return true;
    }

    @Override
    protected void initViews() {
        continueBt = super.findViewById(R.id.activity_forget_pass_continue_bt);
        TextView headerContentTv = super.findViewById(R.id.header_layout_content_tv);
        emailEt = super.findViewById(R.id.activity_forget_pass_email_et);

        headerContentTv.setText(R.string.lab_forgot_password);
        UIHelper.showKeyBoard(emailEt);
    }

    @Override
    protected void initListener() {
        continueBt.setOnClickListener(new ClickListener());
        emailEt.addTextChangedListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_forget_pass_continue_bt) {
            String email = emailEt.getText().toString();
            // Empty text sends nothing.
            if (!StringUtils.isEmpty(email)) {
                mPresenter.sendVerificationCode(email, true);
            }
        }
    }

    private boolean verifyEmailFormat(String string) {
        // The same pattern as the login screen's.
        String emailRegex = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern emailPattern = Pattern.compile(emailRegex);
        Matcher emailMatcher = emailPattern.matcher(string);
        return emailMatcher.matches();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String email = s.toString();
        // Runs on every edit, so the button follows validity as the user types; a half-typed
        // "ab@mail" keeps it disabled.
        continueBt.setEnabled(verifyEmailFormat(email));
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(final Result result, Object o) {
        // Success needs isSuccess, code 200 and non-empty data; otherwise a toast is shown and the
        // screen stays.
        if (result.isSuccess() && result.getCode() == 200) {
            if (!StringUtils.isEmpty(result.getData())) {
                Intent intent = new Intent(this, VerifCodeConfActivity.class);
                // The address comes from the callback's second argument via toString, not from the
                // text field.
                intent.putExtra("email", o.toString());
                super.startActivity(intent);
                return;
            }
        }
        UIHelper.showToast(result, R.string.network_request_failed);
    }

}
