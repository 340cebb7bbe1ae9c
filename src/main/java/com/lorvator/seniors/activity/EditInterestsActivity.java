/*
 * Lets the user pick interests as labels from the interest dictionary. Labels already stored in
 * the ExtraDetailInfo passed in are preselected, and the selection is saved as comma-separated ids
 * through the presenter. An isPerfect extra switches to a mode with a centred title and no back
 * button; back presses are ignored, and a Card tab event is posted too on success. initViews reads
 * the extras and builds the labels through initData, and onDelayClick sends the selection.
 * findDataCallBack closes the screen only on a successful reply.
 */
package com.lorvator.seniors.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.lorvator.seniors.R;
import com.lorvator.seniors.data.SMMDataID;
import com.lorvator.seniors.entitiy.ExtraDetailInfo;
import com.lorvator.seniors.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EditInterestsActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    /**
     * Read once in initViews and used again in findDataCallBack and onBackPressed.
     */
    private boolean isPerfect;

    private ExtraDetailInfo extraDetailInfo;
    private LabelsView labelView;
    private View rightView;

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_interests);
        return true;
    }

    @Override
    protected void initViews() {
        extraDetailInfo = getIntent().getParcelableExtra("extraDetailInfo");
        isPerfect = getIntent().getBooleanExtra("isPerfect", false);
        // With no ExtraDetailInfo, interest is null and no label starts selected.
        String interest = (extraDetailInfo == null) ? null : extraDetailInfo.getInterest();
        labelView = super.findViewById(R.id.activity_edit_interests_label_view);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView centerTv = super.findViewById(R.id.header_layout_content_tv);
        // The cast requires the title view's parent in the header layout to be a Toolbar.
        Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) centerTv.getLayoutParams();
        if (isPerfect) {
            layoutParams.gravity = Gravity.CENTER;
            // isShowBackBut is an inherited field that controls the header's back button.
            isShowBackBut = false;
        } else {
            isShowBackBut = true;
        }
        centerTv.setText(R.string.lab_my_interests);
        centerTv.setLayoutParams(layoutParams);
        initData(interest);
    }

    private void initData(String interest) {
        List<Integer> selected = new ArrayList<>();
        List<MutableArray> labelDatas = new ArrayList<>();
        //兴趣领域
        int[] interestId = new int[]{SMMDataID.SDItemDictionaryTypeINTEREST.getId()};
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        KeyValue keyValue = AppDataManager.Instance().findDataById(interestId);
        Gson gson = new Gson();
        List<List<String>> dataList = gson.fromJson(keyValue.getValue(), type);
        // selected holds label positions, not ids: if interest is "2,7" and the entry at index 4
        // has element 1 "7", position 4 is selected.
        for (int i = 0; i < dataList.size(); i++) {
            List<String> subList = dataList.get(i);
            String value = subList.get(1);
            String key = subList.get(0);
            String data = subList.size() > 2 ? subList.get(2) : null;
            labelDatas.add(new MutableArray(value, key, data));
            if (!StringUtils.isEmpty(interest)) {
                String[] splits = interest.split(",");
                for (String split : splits) {
                    if (value.equals(split)) {
                        selected.add(i);
                    }
                }
            }
        }
        labelView.setLabels(labelDatas, new LabelsView.LabelTextProvider<MutableArray>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                // Labels show each entry's key, element 0 of the dictionary array.
                return data.getKey();
            }
        });
        labelView.setSelects(selected);
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == rightView.getId()) {
            // The selected labels come back as the MutableArray objects given to setLabels, so
            // their ids can be joined directly.
            List<MutableArray> selectLabels = labelView.getSelectLabelDatas();
            if (selectLabels != null && selectLabels.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (MutableArray data : selectLabels) {
                    sb.append(StringUtils.isEmpty(sb.toString()) ? data.getId() : ("," + data.getId()));
                }
                // Without an ExtraDetailInfo from the Intent, a new one is sent with only the
                // interest set.
                ExtraDetailInfo extraDetailInfo = (this.extraDetailInfo == null) ? new ExtraDetailInfo() : this.extraDetailInfo;
                extraDetailInfo.setInterest(sb.toString());
                mPresenter.updateExtra(extraDetailInfo, true);
            } else {
                // An empty selection is never sent; the user must pick at least one label.
                UIHelper.showToast(R.string.not_submit_content);
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.isSuccess() && result.getCode() == 200) {
            // In the isPerfect mode the Card tab event is posted before the Me tab event.
            if (isPerfect)
                EventBusManager.Instance().post(MainTabType.Card);
            EventBusManager.Instance().post(MainTabType.Me);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while the profile is being completed
        if (isPerfect) {
            return;
        }
        super.onBackPressed();
    }
}
