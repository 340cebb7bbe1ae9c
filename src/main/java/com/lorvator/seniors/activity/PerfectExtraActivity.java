/*
 * Builds an editable list of unanswered profile attributes, lets the user pick each value from a
 * dictionary-backed selection dialog, and submits all of them together. initViews reads an
 * ExtraDetailInfo and a list of UserProperty entries from the intent, and initExtraData adds one
 * row per entry. Each row's value TextView holds its current choice in two forms: the joined
 * display keys as its text, and the list of MutableArray items as its tag. intExtraData and the
 * dialog confirm both fill that tag. onDelayClick reads it back, maps each row to an
 * ExtraDetailInfo setter by its title, and sends the object through UserPresenter.
 * findDataCallBack finishes the screen on success.
 */
package com.lorvator.seniors.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProperty;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.DataSelectDialog;
import com.lorvator.seniors.R;
import com.lorvator.seniors.entitiy.ExtraDetailInfo;
import com.lorvator.seniors.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PerfectExtraActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {
    private LinearLayout contentVg;
    private View rightView;
    private ExtraDetailInfo extraDetailInfo;
    private ArrayList<UserProperty> undoneExtras;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_perfect_extra);

        return true;
    }

    @Override
    protected void initViews() {
        extraDetailInfo = super.getIntent().getParcelableExtra("extraDetailInfo");
        undoneExtras = super.getIntent().getParcelableArrayListExtra("undoneExtras");
        // A missing extra becomes an empty ExtraDetailInfo, so the setters in onDelayClick always
        // have a target. Fields not edited here keep whatever the intent supplied.
        extraDetailInfo = extraDetailInfo == null ? new ExtraDetailInfo() : extraDetailInfo;

        contentVg = super.findViewById(R.id.activity_perfect_extra_content_layout);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);

        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        // A null list is replaced by an empty one, which simply produces no rows.
        if(undoneExtras == null) {
            undoneExtras = new ArrayList<>();
        }
        contentTv.setText(R.string.edit_profile);

        isShowBackBut = false;
        initExtraData();
    }

    private void initExtraData() {
        for(int i = 0; i < undoneExtras.size(); i++) {
            UserProperty extra = undoneExtras.get(i);

            View.inflate(this, R.layout.edit_user_item, contentVg);
            // Reading child i * 2 relies on each inflation of edit_user_item adding two children
            // to contentVg, with the row's LinearLayout at the even index. onDelayClick steps
            // through the same even indexes, so both places must change together if the row layout
            // changes.
            LinearLayout vg = (LinearLayout) contentVg.getChildAt(i * 2);
            TextView titleTv = vg.findViewById(R.id.edit_user_item_title_tv);
            TextView valueTv = vg.findViewById(R.id.edit_user_item_value_tv);
            View editView = vg.findViewById(R.id.edit_user_item_edit_view);

            // The row is preselected from the stored comma-separated value before its click
            // listener is attached.
            intExtraData(extra.getValue(), extra.getDataID(), valueTv);

            titleTv.setText(extra.getTitleResId());
            // extra and valueTv are captured per iteration, so each row's listener opens the
            // dialog for its own property and writes back into its own TextView.
            editView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    selectData(valueTv, extra.getTitleResId(), extra.getDataID(), extra.isMultiple());
                }
            });
        }
    }

    /**
     * Opens a DataSelectDialog that lists every option of dictionary dataID, with the row's
     * current tag as the preselected items. The confirmed choice is written back into the same
     * TextView as both text and tag.
     */
    private void selectData(final TextView textView, int titleResId, int dataID, boolean isMultiple) {
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataID);

        //数据由数组组成，子数组中第1个参数为key，第2个为value，第3个为tagType
        Type type = new TypeToken<List<List<String>>>(){}.getType();
        // dataID must resolve to a KeyValue in AppDataManager. Each inner list must hold at least
        // a key and a value, and a third entry, when present, becomes tagType.
        List<List<String>> list = new Gson().fromJson(keyValue.getValue(), type);
        // The LinkedHashMap keeps dictionary order for the dialog. If two options share a key, the
        // later one replaces the earlier but keeps the first position.
        Map<String, MutableArray> itemsMap = new LinkedHashMap<>();

        for(int i = 0; i < list.size(); i++) {
            List<String> itemList = list.get(i);
            String value = itemList.get(1);
            String key = itemList.get(0);
            String tagType = itemList.size() > 2 ? itemList.get(2) : null;

            MutableArray item = new MutableArray(value, key, tagType);
            itemsMap.put(key, item);
        }

        DataSelectDialog dataSelectDialog = new DataSelectDialog();
        ArrayList<MutableArray> allDatas = new ArrayList<>(itemsMap.values());
        // This tag is the list stored by intExtraData or by an earlier confirm, or null when the
        // row has no value yet.
        ArrayList<MutableArray> selectDatas = (ArrayList<MutableArray>) textView.getTag();
        dataSelectDialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> selectData) {
                StringBuffer result = new StringBuffer();

                for(MutableArray item : selectData) {
                    // Picked keys are joined with ", ", so picks Tall and Slim give "Tall, Slim".
                    // An empty selection sets empty text and an empty tag, and onDelayClick then
                    // skips the row.
                    result.append(StringUtils.isEmpty(result.toString()) ? item.getKey() : ", " + item.getKey());
                }

                textView.setText(result.toString());
                // The tag replaced here is what onDelayClick submits, which keeps the shown text
                // and the saved ids in step.
                textView.setTag(selectData);
            }
        });

        Bundle bundle = new Bundle();
        bundle.putBoolean("isMultiple", isMultiple);
        bundle.putParcelableArrayList("allData", allDatas);
        bundle.putParcelableArrayList("selectData", selectDatas);
        bundle.putString("headerTitle", UIHelper.getString(titleResId));

        dataSelectDialog.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(dataSelectDialog, "dataSelectDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved, where commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Turns a stored comma-separated value such as "2,5" into the matching options. Each
     * dictionary entry whose value equals one of the tokens is kept, in dictionary order, so
     * ["Tall","2"] and ["Slim","5"] give the text "Tall, Slim" and a two-item tag. An empty value
     * returns at once and leaves the tag null, so that row is skipped on submit.
     */
    private void intExtraData(String selectedValue, int dataID, TextView valueTv) {
        if(StringUtils.isEmpty(selectedValue)) return;

        // The value is split on "," with no trimming, so a token such as " 5" matches no option
        // value.
        String[] selectedValues = selectedValue.split(",");
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataID);

        //数据由数组组成，子数组中第1个参数为key，第2个为value，第3个为tagType
        Type type = new TypeToken<List<List<String>>>(){}.getType();
        List<List<String>> list = new Gson().fromJson(keyValue.getValue(), type);
        List<MutableArray> itemsList = new ArrayList<>();

        for(int i = 0; i < list.size(); i++) {
            List<String> itemList = list.get(i);
            String value = itemList.get(1);
            String key = itemList.get(0);
            String tagType = itemList.size() > 2 ? itemList.get(2) : null;
            MutableArray item = new MutableArray(value, key, tagType);

            for(String selectedV : selectedValues) {
                if(value.equals(selectedV)) {
                    itemsList.add(item);
                }
            }
        }

        StringBuffer result = new StringBuffer();

        for(MutableArray item : itemsList) {
            result.append(StringUtils.isEmpty(result.toString()) ? item.getKey() : ", " + item.getKey());
        }

        valueTv.setText(result.toString());
        valueTv.setTag(itemsList);
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if(v.getId() == R.id.header_layout_right_operate_view) {
            // Each even child is one row. Rows whose tag is null or empty are skipped, so an
            // unanswered property the user never picked is not written.
            int childCount = contentVg.getChildCount();

            for(int i = 0; i < childCount; i += 2) {
                LinearLayout vg = (LinearLayout) contentVg.getChildAt(i);
                TextView valueTv = vg.findViewById(R.id.edit_user_item_value_tv);
                TextView titleTv = vg.findViewById(R.id.edit_user_item_title_tv);
                List<MutableArray> itemsList = (ArrayList<MutableArray>) valueTv.getTag();

                if(itemsList == null || itemsList.size() <= 0) {
                    continue;
                }

                StringBuffer value = new StringBuffer();

                for(MutableArray item : itemsList) {
                    // The saved form joins the item ids with a bare comma, for example "2,5",
                    // unlike the ", " used for display.
                    value.append(StringUtils.isEmpty(value.toString()) ? item.getId() : "," + item.getId());
                }

                // The row is matched to its field by comparing the displayed title text with each
                // label resource. A title that matches none of them is ignored.
                String title = titleTv.getText().toString();

                if(UIHelper.getString(R.string.lab_height).equals(title)) {
                    extraDetailInfo.setHeight(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_body_type).equals(title)) {
                    extraDetailInfo.setBodyType(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_eye_color).equals(title)) {
                    extraDetailInfo.setEyeColor(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_hair_color).equals(title)) {
                    extraDetailInfo.setHairColor(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_ethnicity).equals(title)) {
                    extraDetailInfo.setEthnicity(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_religion).equals(title)) {
                    extraDetailInfo.setReligion(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_personality).equals(title)) {
                    extraDetailInfo.setPersonality(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_languages).equals(title)) {
                    extraDetailInfo.setLanguages(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_education).equals(title)) {
                    extraDetailInfo.setEducation(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_political_beliefs).equals(title)) {
                    extraDetailInfo.setPoliticalBeliefs(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_occupation).equals(title)) {
                    extraDetailInfo.setOccupation(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_annual_income).equals(title)) {
                    extraDetailInfo.setAnnualIncome(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_drinking).equals(title)) {
                    extraDetailInfo.setDrinking(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_smoking).equals(title)) {
                    extraDetailInfo.setSmoking(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_music).equals(title)) {
                    extraDetailInfo.setMusic(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_have_children).equals(title)) {
                    extraDetailInfo.setHaveChildren(value.toString());
                }
                else if(UIHelper.getString(R.string.lab_have_pets).equals(title)) {
                    extraDetailInfo.setHavePets(value.toString());
                }
            }

            // The request is sent even when every row was skipped; it then carries the
            // ExtraDetailInfo from the intent unchanged.
            mPresenter.updateExtra(extraDetailInfo, true);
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
        // Success needs both isSuccess and code 200. Success posts the Card and Me tab events and
        // finishes; any other result shows a toast and leaves the rows editable.
        if(result.isSuccess() && result.getCode() == 200) {
            EventBusManager.Instance().post(MainTabType.Card);
            EventBusManager.Instance().post(MainTabType.Me);
            UIHelper.log("更新用户字典信息成功.");
            super.finish();
        }
        else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
