/*
 * Collects the nickname, using the same two-stage check as the email step. getMessage validates
 * the trimmed text locally, then startNetworkCheck calls SignPresenter.checkName, and the reply
 * arrives in findDataCallBack. Only a "true" reply clears isNeedVerifyName, and any edit sets it
 * again. On a "true" reply, findDataCallBack calls submitData on the register activity.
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
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

public class RegisterNickFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView,TextWatcher {

    private EditText paramEt;
    private TextView hintTv;
    private boolean isNeedVerifyName = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_nick, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        paramEt = view.findViewById(R.id.fragment_register_param_et);
        hintTv = view.findViewById(R.id.fragment_register_hint_tv);
        paramEt.setText(basicInfo.getNickName());
        // The text is set before the watcher is attached, so onTextChanged does not fire for it
        // and the flag is reset here.
        isNeedVerifyName = true;
        hintTv.setText(null);
        initListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIHelper.showKeyBoard(paramEt);
    }


    @Override
    protected void initListener() {
        paramEt.addTextChangedListener(this);
    }

    @Override
    public String getMessage() {
        // Leading and trailing spaces are ignored; for example, "  abc " trims to "abc", whose
        // length of 3 fails the minimum of 4.
        String name = paramEt.getText().toString().trim();
        String message = null;
        if (StringUtils.isEmpty(name)) {
            message = UIHelper.getString(R.string.name_not_null);
        } else if (name.length() < 4) {
            message = UIHelper.getString(R.string.name_length_error);
        }
        hintTv.setText(message);
        return message;
    }

    @Override
    public BasicInfo getBasicInfo() {
        // Stores the trimmed form, which is the same text that was validated and sent to the
        // server.
        String name = paramEt.getText().toString().trim();
        basicInfo.setNickName(name);
        return basicInfo;
    }

    @Override
    public boolean isNetworkCheck() {
        return isNeedVerifyName;
    }

    @Override
    public void startNetworkCheck() {
        String message = getMessage();
        String name = paramEt.getText().toString().trim();
        // The availability request is sent only when local validation returned no message.
        if (StringUtils.isEmpty(message)) {
            mPresenter.checkName(name,true);
        }
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        if (result.isSuccess() && result.getCode() == 200) {
            // A data string of "true" means the name is free; any other value shows the "used"
            // hint and leaves the flag set.
            if ("true".equals(result.getData())) {
                isNeedVerifyName = false;
                super.getRegisterActivity().submitData();
            } else {
                this.hintTv.setText(R.string.name_has_been_used);
            }
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit clears the hint and requires a new availability check.
        hintTv.setText(null);
        isNeedVerifyName = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
