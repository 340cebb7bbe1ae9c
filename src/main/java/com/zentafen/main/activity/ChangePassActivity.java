/*
 * Lets the user change the password with three fields: the old password, the new one and the new
 * one repeated. Each field has an eye checkbox that toggles between masked and plain text. The
 * save view in the header validates the input locally, then calls the presenter's updateUserPass.
 * The presenter's reply in findDataCallBack either shows a success toast and closes the screen or
 * shows an error toast. The forgot-password view routes to "/sign/ForgotPassActivity" through
 * ARouter.
 */
package com.zentafen.main.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;

public class ChangePassActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, CompoundButton.OnCheckedChangeListener {

    private CheckBox newPassCb, oldPassCb, newPassAgainCb;
    private EditText newPassEt, oldPassEt, newPassAgainEt;
    private View saveView, forgotPassView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_change_pass);
        return true;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        newPassAgainCb = super.findViewById(R.id.activity_change_new_pass_again_eye_cb);
        newPassAgainEt = super.findViewById(R.id.activity_change_new_pass_again_et);
        forgotPassView = super.findViewById(R.id.activity_change_forgot_pass_view);
        newPassCb = super.findViewById(R.id.activity_change_new_pass_eye_cb);
        oldPassCb = super.findViewById(R.id.activity_change_old_pass_eye_cb);
        newPassEt = super.findViewById(R.id.activity_change_new_pass_et);
        oldPassEt = super.findViewById(R.id.activity_change_old_pass_et);
        saveView = super.findViewById(R.id.header_layout_right_operate_view);

        // All three checkboxes use the same eye icon, plain when unchecked and tinted with
        // colorPrimary when checked.
        newPassAgainCb.setButtonDrawable(getStateListDrawable(R.mipmap.icon_eye_nor));
        oldPassCb.setButtonDrawable(getStateListDrawable(R.mipmap.icon_eye_nor));
        newPassCb.setButtonDrawable(getStateListDrawable(R.mipmap.icon_eye_nor));

        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        contentTv.setText(R.string.change_password);
        // The keyboard opens on the old password field, the first one to fill.
        UIHelper.showKeyBoard(oldPassEt);
    }

    /**
     * Builds a two-state icon from one image resource. The checked entry must be added first,
     * because StateListDrawable picks the first entry that matches. The empty state set matches
     * every state, so if it came first the tinted icon would never show.
     */
    private StateListDrawable getStateListDrawable(int id) {
        Drawable drawable = super.getResources().getDrawable(id);
        Drawable selectDrawable = getStateDrawable(id);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, selectDrawable);
        stateListDrawable.addState(new int[]{}, drawable);
        return stateListDrawable;
    }

    private Drawable getStateDrawable(int id) {
        // This copy is loaded separately from the plain one so that it can carry the tint.
        Drawable drawable = ContextCompat.getDrawable(App.mContext, id);
        if (drawable != null) {
            // SRC_ATOP paints colorPrimary only over the icon's opaque pixels, so the shape stays
            // and only its color changes.
            drawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    @Override
    protected void initListener() {
        // Both views route their clicks into onDelayClick, which tells them apart by view id.
        forgotPassView.setOnClickListener(new BaseActivity.ClickListener());
        saveView.setOnClickListener(new BaseActivity.ClickListener());
        newPassAgainCb.setOnCheckedChangeListener(this);
        newPassCb.setOnCheckedChangeListener(this);
        oldPassCb.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_operate_view) {
            String oldPass = oldPassEt.getText().toString();
            String newPass = newPassEt.getText().toString();
            String newPassAgain = newPassAgainEt.getText().toString();
            // The checks run in order and stop at the first failure, and only a minimum length of
            // 6 is enforced. For example, old "abc12" fails on length alone. Old "abc123" with new
            // "abc123" passes the length check but fails as identical. Old "abc123", new "abcdef"
            // and repeat "abcdeg" fail only on the mismatch.
            if (oldPass.length() < 6 || newPass.length() < 6) {
                UIHelper.showToast(R.string.password_length_error);
            } else if (oldPass.equals(newPass)) {
                // Only the old and new passwords are length-checked; the repeat needs no separate
                // check because it must equal the new password.
                UIHelper.showToast(R.string.lab_pass_equals);
            } else if (!newPass.equals(newPassAgain)) {
                UIHelper.showToast(R.string.lab_pass_match_error);
            } else {
                mPresenter.updateUserPass(oldPass, newPass, true);
            }
        } else if (v.getId() == R.id.activity_change_forgot_pass_view) {
            ARouter.getInstance().build("/sign/ForgotPassActivity").navigation();
        }

    }

    @Override
    public void findDataCallBack(Result result, Object event) {
        // Success requires both the success flag and code 200; any other result goes to the error
        // toast.
        if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * One handler serves all three eye checkboxes and picks the field by the checkbox id. Checked
     * shows the plain text, and unchecked masks it again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.activity_change_new_pass_again_eye_cb) {
            newPassAgainEt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() :
                    PasswordTransformationMethod.getInstance());
            // Swapping the transformation method re-renders the text, so the cursor is put back at
            // the end of the input.
            newPassAgainEt.setSelection(newPassAgainEt.getText().toString().length());
        } else if (buttonView.getId() == R.id.activity_change_new_pass_eye_cb) {
            newPassEt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() :
                    PasswordTransformationMethod.getInstance());
            newPassEt.setSelection(newPassEt.getText().toString().length());
        } else if (buttonView.getId() == R.id.activity_change_old_pass_eye_cb) {
            oldPassEt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() :
                    PasswordTransformationMethod.getInstance());
            oldPassEt.setSelection(oldPassEt.getText().toString().length());
        }

    }
}
