/*
 * Collects and validates the email address during registration. getMessage runs the local checks
 * (not empty, matches a pattern), shows any error in the hint view and returns it. When those
 * checks pass, startNetworkCheck asks the presenter whether the address is free. findDataCallBack
 * then either clears isNeedVerifyEmail and calls submitData on the RegisterActivity, or shows a
 * "taken" hint with a tappable login link. The flag is shared state between these steps: a "true"
 * reply clears it and any text edit sets it again, so isNetworkCheck reports true after each
 * change.
 */
package com.zentafen.sign.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.activity.RegisterActivity;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.regex.Pattern;

public class RegisterEmailFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView,
        TextWatcher {

    private EditText paramEt;
    private TextView hintTv;
    /**
     * True while the current text has not been confirmed as available by the server;
     * isNetworkCheck returns it.
     */
    private boolean isNeedVerifyEmail = true;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        paramEt = view.findViewById(R.id.fragment_register_param_et);
        hintTv = view.findViewById(R.id.fragment_register_hint_tv);
        paramEt.setText(basicInfo.getIdentity());
        // The text watcher is attached only afterwards in initListener, so the setText above does
        // not trigger onTextChanged; the flag is reset here so a prefilled address is still
        // checked.
        isNeedVerifyEmail = true;
        hintTv.setText(null);
        initListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opens the soft keyboard on the field once the host activity exists.
        UIHelper.showKeyBoard(paramEt);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_email, container, false);
    }

    @Override
    protected void initListener() {
        paramEt.addTextChangedListener(this);
    }

    @Override
    public String getMessage() {
        // Returns null when the address is valid; otherwise it returns the same message it puts in
        // hintTv, so a null or empty result means the step passes.
        String identity = paramEt.getText().toString();
        String message = null;
        if (StringUtils.isEmpty(identity)) {
            message = UIHelper.getString(R.string.email_address_not_null);
        } else if (!verifyEmailFormat(identity)) {
            message = UIHelper.getString(R.string.email_format_error);
        }
        hintTv.setText(message);
        return message;
    }

    private boolean verifyEmailFormat(String identity) {
        String regex = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(identity).matches();
    }

    @Override
    public BasicInfo getBasicInfo() {
        String identity = paramEt.getText().toString();
        // Stores the raw, untrimmed text in the shared basicInfo and returns that same object.
        basicInfo.setIdentity(identity);
        return basicInfo;
    }

    @Override
    public boolean isNetworkCheck() {
        return isNeedVerifyEmail;
    }

    @Override
    public void startNetworkCheck() {
        // getMessage runs first so the hint is refreshed. The server is asked only when local
        // validation gave no message; otherwise the error already shown in hintTv stays.
        String message = getMessage();
        String identity = paramEt.getText().toString();
        if (StringUtils.isEmpty(message)) {
            mPresenter.checkEmail(identity, true);
        }
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // Only a successful result with code 200 is examined; anything else shows a toast, with
        // the network-failure text as fallback.
        if (result.isSuccess() && result.getCode() == 200) {
            // The server marks the address as available with the data string "true". The flag is
            // cleared before submitData, so isNetworkCheck returns false while submitData runs.
            if ("true".equals(result.getData())) {
                isNeedVerifyEmail = false;
                ((RegisterActivity) super.mActivity).submitData();
            } else {
                int color = ContextCompat.getColor(App.mContext, R.color.colorPrimary);
                // The hint text must contain the login label, because initAgreement searches for
                // that label inside it to make it tappable.
                this.hintTv.setText(R.string.email_already_taken);
                initAgreement(this.hintTv, color);
            }
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    public void initAgreement(TextView view, int color) {
        // Spans the first occurrence of the login label within the current text. For example, the
        // label "Log in" inside "Taken, Log in" covers indices 7 to 13.
        String mTxtAgree = view.getText().toString();
        String mTxtPrivacy = UIHelper.getString(R.string.lab_sign_log_in);
        SpannableString spannableInfo = new SpannableString(mTxtAgree);
        Clickable clickPrivacy = new Clickable(new TxtClickListener(), color);
        spannableInfo.setSpan(clickPrivacy, mTxtAgree.indexOf(mTxtPrivacy), mTxtAgree.indexOf(mTxtPrivacy) + mTxtPrivacy.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannableInfo);
        // LinkMovementMethod routes touches to the ClickableSpan; the transparent highlight hides
        // the tap flash.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * A span that underlines its text in the given color and forwards clicks to the wrapped
     * listener.
     */
    public static class Clickable extends ClickableSpan {
        private int color;
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener listener, int color) {
            mListener = listener;
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(color);
        }
    }

    public class TxtClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // Passes the typed address as "identity" to the login screen through ARouter, then
            // closes the registration activity.
            String mUsername = paramEt.getText().toString();
            Bundle bundle = new Bundle();
            bundle.putString("identity", mUsername);
            ARouter.getInstance().build("/app/LoginActivity").with(bundle).navigation();
            mActivity.finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit clears the old hint and marks the address as needing a new server check.
        this.hintTv.setText(null);
        this.isNeedVerifyEmail = true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
