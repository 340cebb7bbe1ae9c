/*
 * Lets the user write one free-text profile section and submits it as a one-key JSON object. The
 * introduceType extra is used as the heading text and also selects the JSON key. The introduceHint
 * extra only sets the input hint. A tap on the header's right view checks the input and sends the
 * update through UserPresenter, and findDataCallBack closes the screen once the server reports
 * success.
 */
package com.lorvator.seniors.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class PerfectDateActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {
    private TextView titleTv;
    private EditText contentEt;
    private View rightView;
    private String introduceType;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_perfect_date);

        return true;
    }

    @Override
    protected void initViews() {
        // Both extras may be absent. A null introduceType matches none of the known section
        // labels, so submitting would then send nothing.
        String introduceHint = super.getIntent().getStringExtra("introduceHint");
        introduceType = super.getIntent().getStringExtra("introduceType");

        contentEt = super.findViewById(R.id.activity_perfect_date_content_et);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        titleTv = super.findViewById(R.id.activity_perfect_date_title_tv);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        contentTv.setText(super.getString(R.string.lab_edit_introduce, introduceType));

        titleTv.setText(introduceType);
        contentEt.setHint(introduceHint);
        UIHelper.showKeyBoard(contentEt);

        isShowBackBut = false;
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if(v.getId() == R.id.header_layout_right_operate_view) {
            String textContent = contentEt.getText().toString().trim();
            // The input is trimmed first, so whitespace-only text counts as empty and is rejected
            // with a toast before any JSON is built.
            if(StringUtils.isEmpty(textContent)) {
                UIHelper.showToast(R.string.not_submit_content);
                return;
            }

            String jsonData = null;
            // Only the three known section labels produce a payload. For example, the lab_about_me
            // section with the text Hi becomes {"aboutMe":"Hi"}. Any other introduceType leaves
            // jsonData null.
            try {
                if(UIHelper.getString(R.string.lab_about_me).equals(introduceType)) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("aboutMe", textContent);
                    jsonData = jsonObj.toString();
                }
                else if(UIHelper.getString(R.string.lab_headline).equals(introduceType)) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("headLine", textContent);
                    jsonData = jsonObj.toString();
                }
                else if(UIHelper.getString(R.string.lab_about_my_match).equals(introduceType)) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("aboutMyMatch", textContent);
                    jsonData = jsonObj.toString();
                }
            }
            catch (Exception e) {
                // A JSON failure is only logged. jsonData then stays null, and the check below
                // skips the request.
                UIHelper.log("JSON组装失败:" + e.getMessage());
            }

            if(!StringUtils.isEmpty(jsonData)) {
                //更新信息
                mPresenter.updateIntroduction(jsonData, true);
            }
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Success needs both the success flag and code 200. Anything else shows a toast built from
        // the result and network_request_failed, and the screen stays open for another try.
        if(result.isSuccess() && result.getCode() == 200) {
            // Events for the Card and Me tabs are posted before the activity finishes.
            EventBusManager.Instance().post(MainTabType.Card);
            EventBusManager.Instance().post(MainTabType.Me);
            UIHelper.log("更新用户简介信息成功.");
            super.finish();
        }
        else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
