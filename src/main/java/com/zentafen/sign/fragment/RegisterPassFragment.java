/*
 * Handles the password step of registration inside BaseRegisterFragment, which supplies basicInfo.
 * initViews pre-fills the field from basicInfo's credential and attaches the text watcher.
 * getMessage checks the entry and shows any error, and getBasicInfo writes the typed text back
 * into basicInfo. Typing clears the error hint, and the keyboard is requested once the host
 * activity has been created.
 */
package com.zentafen.sign.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

public class RegisterPassFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView, TextWatcher {

    private EditText paramEt;
    private TextView hintTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_pass, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        paramEt = rootView.findViewById(R.id.fragment_register_param_et);
        hintTv = rootView.findViewById(R.id.fragment_register_hint_tv);
        paramEt.setText(basicInfo.getCredential());
        // Starts with an empty hint, so no error shows before getMessage has checked anything.
        hintTv.setText(null);
        initListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The keyboard is requested here, after the host activity exists, rather than in
        // initViews.
        UIHelper.showKeyBoard(paramEt);
    }

    @Override
    protected void initListener() {
        paramEt.addTextChangedListener(this);
    }

    /**
     * Returns null when the password has at least 6 characters and the localized length error
     * otherwise. For example, "abc12" (5 characters) yields the error and "abc123" yields null.
     * The result is also put in hintTv, so a null clears any earlier error.
     */
    @Override
    public String getMessage() {
        String password = paramEt.getText().toString();
        String message = null;
        if (password.length() < 6) {
            message = UIHelper.getString(R.string.password_length_error);
        }
        hintTv.setText(message);
        return message;
    }

    @Override
    public BasicInfo getBasicInfo() {
        String credential = paramEt.getText().toString();
        // Stores the raw typed text; SignModel.register hashes it later.
        basicInfo.setCredential(credential);
        return basicInfo;
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object extra) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // Any edit clears an earlier error until getMessage runs again.
        hintTv.setText(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean isNetworkCheck() {
        return false;
    }
}
