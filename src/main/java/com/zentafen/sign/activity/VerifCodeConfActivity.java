/*
 * Handles the verification-code step of password recovery for the address passed in the "email"
 * extra. On entry it starts a 120-second countdown that keeps the resend link disabled. The
 * confirm button is enabled only while exactly 6 characters are typed, and confirming hands the
 * email and code to ConfirmPassActivity. Resend asks the presenter to send a new code, and a
 * successful reply in findDataCallBack restarts the countdown. The single countDownTimer is shared
 * state: it is cancelled before a replacement starts and again in onDestroy.
 */
package com.zentafen.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

/**
 * 验证码
 */
public class VerifCodeConfActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements TextWatcher, IBaseView {
    private TextView resendCodeTv;
    private Button confirmBt;
    private EditText codeEt;
    /**
     * Read from the intent; when it is null or empty, the resend tap does nothing.
     */
    private String email;
    private CountDownTimer countDownTimer;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_verif_code_conf);
        return true;
    }

    @Override
    protected void initViews() {
        resendCodeTv = super.findViewById(R.id.activity_verif_code_conf_resend_tv);
        TextView header = super.findViewById(R.id.header_layout_content_tv);
        confirmBt = super.findViewById(R.id.activity_verif_code_conf_bt);
        codeEt = super.findViewById(R.id.activity_verif_code_conf_et);
        email = super.getIntent().getStringExtra("email");
        header.setText(R.string.lab_forgot_password);
        UIHelper.showKeyBoard(codeEt);
        startDownTime();
    }

    /**
     * 开始倒计时.
     */
    private void startDownTime() {
        // Resend stays disabled until onFinish re-enables it.
        resendCodeTv.setEnabled(false);
        int time = 120;
        // Cancelling the old timer first stops two timers from both writing the label.
        if (countDownTimer != null)
            countDownTimer.cancel();
        resendCodeTv.setText(UIHelper.getString(R.string.lab_resend_code2, time));
        // Runs for 120 × 1000 = 120000 ms and ticks every 1000 ms; integer division turns a
        // remaining 59999 ms into 59 on the label.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int currTime = (int) (millisUntilFinished / 1000);
                resendCodeTv.setText(UIHelper.getString(R.string.lab_resend_code2, currTime));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the label switches to lab_resend_code1 and the link
                // becomes tappable again.
                if (countDownTimer != null)
                    countDownTimer.cancel();
                resendCodeTv.setText(R.string.lab_resend_code1);
                resendCodeTv.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void initListener() {
        resendCodeTv.setOnClickListener(new ClickListener());
        confirmBt.setOnClickListener(new ClickListener());
        codeEt.addTextChangedListener(this);

    }

    /**
     * 在触发了点击事件之后, 在此进行操作.
     */
    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_verif_code_conf_resend_tv) {
            if (!StringUtils.isEmpty(email))
                mPresenter.sendVerificationCode(email, true);
        } else if (v.getId() == R.id.activity_verif_code_conf_bt) {
            String code = codeEt.getText().toString();
            // An empty code does nothing here; the code itself is passed on unchecked.
            if (!StringUtils.isEmpty(code)) {
                Intent intent = new Intent(this, ConfirmPassActivity.class);
                intent.putExtra("email", email);
                intent.putExtra("code", code);
                super.startActivity(intent);
            }

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String code = s.toString();
        // Exactly 6 characters enables confirm, so 5 or 7 disables it; until the first edit, the
        // button's state comes from the layout.
        confirmBt.setEnabled(code.length() == 6);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating views after the screen is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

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
        // Only a successful resend restarts the 120-second lockout; a failure shows a toast and
        // leaves the link as it was.
        if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
            startDownTime();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
