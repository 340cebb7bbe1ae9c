/*
 * Lets the user write an answer to one profile question and saves it to the server. The question
 * comes from the "questionInfo" extra or, when that is absent, is picked at random from
 * "questionInfos", preferring unanswered ones. Tapping the list view opens AboutListActivity to
 * choose another question, and typing updates a live length counter. The header's right view
 * checks the text, maps the question to a JSON field and calls UserPresenter.updateIntroduction.
 * On success findDataCallBack refreshes the Me tab and closes the screen.
 */
package com.lorvator.seniors.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.lorvator.seniors.R;
import com.lorvator.seniors.entitiy.QuestionInfo;
import com.lorvator.seniors.presenter.UserPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class EditAboutActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView, TextWatcher {

    private EditText contentEt;
    private View listView;
    private TextView titleTv, minLengthTv;
    private View rightView;
    /**
     * Answer length bounds in characters, both inclusive; an empty answer skips them.
     */
    private int minLength = 10, maxLength = 200;
    private QuestionInfo questionInfo;
    private ArrayList<QuestionInfo> questionInfos;

    @Override
    protected boolean onMyCreate(Bundle bundle) {
        super.setContentView(R.layout.activity_edit_about);
        return true;
    }

    @Override
    protected void initViews() {
        questionInfos = super.getIntent().getParcelableArrayListExtra("questionInfos");
        questionInfo = super.getIntent().getParcelableExtra("questionInfo");
        minLengthTv = super.findViewById(R.id.activity_edit_about_min_length_tv);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        contentEt = super.findViewById(R.id.activity_edit_about_content_et);
        listView = super.findViewById(R.id.activity_edit_about_list_view);
        titleTv = super.findViewById(R.id.activity_edit_about_title_tv);
        TextView headerTv = super.findViewById(R.id.header_layout_content_tv);
        UIHelper.showKeyBoard(contentEt);
        headerTv.setText(R.string.lab_write_answer);
        initQuestionView();
    }

    /**
     * Chooses a question only when none was passed, then shows its content as the title and its
     * remark as the input hint. Example: with five questions of which two lack an answer, the pick
     * is one of those two; if all five are answered, it is any of the five. After
     * AboutListActivity returns, questionInfo is already set, so only the labels change.
     */
    private void initQuestionView() {
        if (questionInfo == null && questionInfos != null) {
            List<QuestionInfo> infos = filterQuestionInfos(questionInfos, true);
            if (infos.size() > 0) {
                int random = new Random().nextInt(infos.size());
                questionInfo = infos.get(random);
            } else {
                int random = new Random().nextInt(questionInfos.size());
                questionInfo = questionInfos.get(random);
            }
        }
        contentEt.setHint(questionInfo.getRemark());
        titleTv.setText(questionInfo.getContent());
    }

    /**
     * Splits the list by whether StringUtils.isEmpty holds for the answer: true keeps unanswered
     * questions and false keeps answered ones. A null list gives an empty result, never null.
     */
    private ArrayList<QuestionInfo> filterQuestionInfos(List<QuestionInfo> questionInfos, boolean isEmptyAnswer) {
        ArrayList<QuestionInfo> newQuestionInfos = new ArrayList<>();
        if (questionInfos != null) {
            for (QuestionInfo questionInfo : questionInfos) {
                if (isEmptyAnswer && StringUtils.isEmpty(questionInfo.getAnswer())) {
                    newQuestionInfos.add(questionInfo);
                } else if (!isEmptyAnswer && !StringUtils.isEmpty(questionInfo.getAnswer())) {
                    newQuestionInfos.add(questionInfo);
                }
            }
        }
        return newQuestionInfos;
    }

    @Override
    protected void initListener() {
        // Each view gets its own ClickListener instance, and onDelayClick tells the two apart by
        // view id.
        listView.setOnClickListener(new ClickListener());
        rightView.setOnClickListener(new ClickListener());
        // The watcher is added before setText, so the pre-filled answer drives the counter in
        // onTextChanged at once. The cursor is then moved past the existing text.
        contentEt.addTextChangedListener(this);
        contentEt.setText(questionInfo.getAnswer());
        int index = contentEt.getText().toString().length();
        contentEt.setSelection(index);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_operate_view) {
            String content = contentEt.getText().toString();
            // Zero length is allowed, so an answer can be cleared; otherwise 10 to 200 characters
            // pass. For example, 5 characters show the error toast and nothing is sent, while 10
            // or 200 go through.
            if (content.length() > 0 && (content.length() < minLength || content.length() > maxLength)) {
                UIHelper.showToast(R.string.about_length_error);
                return;
            }
            // The answer is set on the in-memory question before the request, so it holds the new
            // text whether or not the request succeeds.
            questionInfo.setAnswer(content);
            Map<String, String> map = new HashMap<>();
            // The JSON key is chosen by comparing the question's content with localized labels. A
            // match gives a body such as {"aboutMe":"..."}, and a question that matches none of
            // them gives an empty map, so the body is "{}".
            if (UIHelper.getString(R.string.lab_about_me).equals(questionInfo.getContent())) {
                map.put("aboutMe", questionInfo.getAnswer());
            } else if (UIHelper.getString(R.string.lab_headline).equals(questionInfo.getContent())) {
                map.put("headLine", questionInfo.getAnswer());
            } else if (UIHelper.getString(R.string.lab_about_my_match).equals(questionInfo.getContent())) {
                map.put("aboutMyMatch", questionInfo.getAnswer());
            } else if (UIHelper.getString(R.string.lab_my_first_date_idea).equals(questionInfo.getContent())) {
                map.put("myFirstDateIdea", questionInfo.getAnswer());
            }
            String body = new Gson().toJson(map);
            mPresenter.updateIntroduction(body, true);
        } else if (v.getId() == R.id.activity_edit_about_list_view) {
            // Passes the full question list so the picker can show every question. The choice
            // comes back through onActivityResult under request code 20023.
            Intent intent = new Intent(this, AboutListActivity.class);
            intent.putParcelableArrayListExtra("questionInfos", questionInfos);
            super.startActivityForResult(intent, 20023);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a RESULT_OK reply to this screen's own request code replaces the current question;
        // a cancelled picker keeps the existing question and its text.
        if (requestCode == 20023 && resultCode == RESULT_OK) {
            questionInfo = data.getParcelableExtra("questionInfo");
            contentEt.setHint(questionInfo.getRemark());
            // Setting the text fires onTextChanged, so the counter shows the length of the chosen
            // question's stored answer.
            contentEt.setText(questionInfo.getAnswer());
            initQuestionView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object params) {
        // Both the success flag and code 200 are required. Anything else shows the server message
        // or the network-failure string and keeps the screen open.
        if (result.isSuccess() && result.getCode() == 200) {
            // Posting MainTabType.Me on the event bus lets listeners for that tab react before
            // this screen closes.
            EventBusManager.Instance().post(MainTabType.Me);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter uses the trimmed length and shows it green at 10 or more and red below that.
        // For example, 12 characters render a green 12 followed by "/200".
        String param = s.toString().trim();
        int length = param.length();
        String color = length >= minLength ? "#008000" : "#ff0000";
        String lengthStr = "<font color='" + color + "'>" + length + "</font>";
        minLengthTv.setText(Html.fromHtml(lengthStr + "/" + maxLength));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
