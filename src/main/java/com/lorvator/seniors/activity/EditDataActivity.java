/*
 * Lets the user edit one free-text profile field whose hint, title, starting text and length
 * bounds all come from the launching Intent. initViews reads the extras and sets up the input, and
 * initListener then adds the text watcher before putting in the starting text, so the counter and
 * confirm button already reflect it. onTextChanged keeps a coloured length counter and enables
 * confirm only while the trimmed length is within bounds. On confirm, the title decides what
 * happens: the name title hands the text back to the caller, and four other titles send a one-key
 * JSON object through the presenter, whose callback finishes the screen on success.
 */
package com.lorvator.seniors.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.lorvator.seniors.R;
import com.lorvator.seniors.presenter.UserPresenter;

import org.json.JSONObject;

@Route(path = "/app/EditDataActivity")
public class EditDataActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView, TextWatcher {
    private EditText contentEt;
    private View confirmView;
    private TextView minLengthTv;
    /**
     * title is compared with string resources in onDelayClick, so it decides both the header text
     * and where the value is sent.
     */
    private String title, content;
    private int maxLength;
    private int minLength;

    @Override
    protected boolean onMyCreate(Bundle bundle) {
        super.setContentView(R.layout.activity_edit_data);
        return true;
    }


    @Override
    protected void initViews() {
        String hint = super.getIntent().getStringExtra("hint");
        title = super.getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        TextView centerTv = super.findViewById(R.id.header_layout_content_tv);
        contentEt = super.findViewById(R.id.activity_edit_data_content_et);
        confirmView = super.findViewById(R.id.activity_edit_data_confirm_bt);
        minLengthTv = super.findViewById(R.id.activity_edit_data_min_length_tv);
        // Without these extras the bounds are 1 and 500 characters.
        minLength = getIntent().getIntExtra("minLength", 1);
        maxLength = getIntent().getIntExtra("maxLength", 500);
        // The filter caps raw input, spaces included, at maxLength, while the counter and button
        // check use the trimmed length.
        contentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
        }});
        // Short fields such as one with maxLength 20 stay on one line; the default of 500 allows
        // several lines.
        contentEt.setSingleLine(maxLength <= 20);
        UIHelper.showKeyBoard(contentEt);
        contentEt.setHint(hint);
        centerTv.setText(title);
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new BaseActivity.ClickListener());
        contentEt.addTextChangedListener(this);
        // Setting the text after the watcher is added makes onTextChanged run for the prefilled
        // content, so the counter and button start correct.
        contentEt.setText(content);
        int select = contentEt.getText().toString().length();
        contentEt.setSelection(select);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Trimmed length, so "  ab " counts as 2 toward both bounds.
        int length = charSequence.toString().trim().length();
        // With minLength 1 and maxLength 500, "hi" shows a green "2/500" and empty text shows a
        // red "0/500".
        String htmlStr = "<font color='" + ((length >= minLength) ? "#008000" : "#ff0000") + "'>" + length + "</font>";
        minLengthTv.setText(Html.fromHtml(htmlStr + "/" + maxLength));
        boolean enabled = (length >= minLength && length <= maxLength);
        confirmView.setEnabled(enabled);
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == confirmView.getId()) {
            String value = contentEt.getText().toString().trim().trim();
            if (StringUtils.isEmpty(value)) {
                UIHelper.showToast(R.string.not_submit_content);
            } else if (UIHelper.getString(R.string.lab_name).equals(title)) {
                Intent intent = new Intent();
                intent.putExtra("nickName", value);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // json stays null when the title matches none of the four fields, so nothing is
                // sent and the screen stays open.
                String json = null;
                try {
                    if (UIHelper.getString(R.string.lab_about_me).equals(title)) {
                        JSONObject aboutMeObj = new JSONObject();
                        aboutMeObj.put("aboutMe", value);
                        json = aboutMeObj.toString();
                    } else if (UIHelper.getString(R.string.lab_headline).equals(title)) {
                        JSONObject headLineObj = new JSONObject();
                        headLineObj.put("headLine", value);
                        json = headLineObj.toString();
                    } else if (UIHelper.getString(R.string.lab_about_my_match).equals(title)) {
                        JSONObject aboutMyMatchObj = new JSONObject();
                        aboutMyMatchObj.put("aboutMyMatch", value);
                        json = aboutMyMatchObj.toString();
                    } else if (UIHelper.getString(R.string.lab_my_first_date_idea).equals(title)) {
                        JSONObject myFirstDateIdeaObj = new JSONObject();
                        myFirstDateIdeaObj.put("myFirstDateIdea", value);
                        json = myFirstDateIdeaObj.toString();
                    }
                } catch (Exception e) {
                    UIHelper.log("JSON组装失败:" + e.getMessage());
                }
                if (!StringUtils.isEmpty(json)) {
                    mPresenter.updateIntroduction(json, true);
                }
            }
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Both the success flag and code 200 are needed; anything else shows a toast and keeps the
        // screen open for a retry.
        if (result.isSuccess() && result.getCode() == 200) {
            // The Me tab event is posted before finishing so its listeners can refresh the
            // profile.
            EventBusManager.Instance().post(MainTabType.Me);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
