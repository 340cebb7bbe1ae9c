/*
 * Shows one row per extra profile attribute, taken from an ExtraDetailInfo passed in the Intent,
 * and saves the choices. findUserProperties sets the row order, and each row's title resource,
 * dictionary id, stored value and multi-select flag. initExtraData inflates the rows, and
 * intExtraData turns each stored comma-separated value into display text. Each value TextView's
 * tag holds the chosen MutableArray list. selectData opens a selection dialog that rewrites that
 * text and tag. On the header action, onDelayClick joins each row's tagged ids into
 * ExtraDetailInfo by matching the row title, then sends it through the presenter; findDataCallBack
 * closes the screen on success.
 */
package com.lorvator.seniors.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseActivity;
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
import com.lorvator.seniors.data.SMMDataID;
import com.lorvator.seniors.entitiy.ExtraDetailInfo;
import com.lorvator.seniors.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EditExtraActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {
    private LinearLayout contentVg;
    private View rightView;
    /**
     * Filled with the choices in place when the header action is pressed, then sent whole to the
     * presenter.
     */
    private ExtraDetailInfo extraDetailInfo;
    /**
     * Built once in initViews; the list order gives the row order in contentVg.
     */
    private List<UserProperty> userProperties;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_extra);
        return true;
    }

    @Override
    protected void initViews() {
        extraDetailInfo = getIntent().getParcelableExtra("extraDetailInfo");
        // This fallback must run before findUserProperties, which calls getters on
        // extraDetailInfo.
        extraDetailInfo = (extraDetailInfo == null) ? new ExtraDetailInfo() : extraDetailInfo;
        contentVg = super.findViewById(R.id.activity_edit_extra_content_layout);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView centerTv = super.findViewById(R.id.header_layout_content_tv);
        userProperties = findUserProperties();
        centerTv.setText(R.string.edit_profile);
        initExtraData();
    }

    private void initExtraData() {
        int child;
        // Each inflated item adds two children to contentVg, a row and a divider.
        // So row i sits at child i*2, and onDelayClick steps through the children by 2. Changing
        // the item layout breaks both places.
        for (int i = 0; i < userProperties.size(); i++) {
            UserProperty property = userProperties.get(i);
            LayoutInflater.from(this).inflate(R.layout.edit_user_item, contentVg, true);
            child = i * 2;
            LinearLayout view = (LinearLayout) contentVg.getChildAt(child);
            TextView titleTv = view.findViewById(R.id.edit_user_item_title_tv);
            TextView valueTv = view.findViewById(R.id.edit_user_item_value_tv);
            View editView = view.findViewById(R.id.edit_user_item_edit_view);
            // Fills the row's text and tag from the stored value before any click, so unchanged
            // rows keep their current choice.
            intExtraData(property.getValue(), property.getDataID(), valueTv);
            titleTv.setText(property.getTitleResId());
            // Each listener captures its own property and valueTv, so a click opens the dialog for
            // that row only.
            editView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    selectData(valueTv, property.getTitleResId(), property.getDataID(), property.isMultiple());
                }
            });
        }
    }

    private void selectData(final TextView valueTv, int titleId, int dataId, boolean isMultiple) {
        // The dictionary value is JSON text holding a list of string arrays: element 0 is used as
        // the key, element 1 as the value, and an optional element 2 as data.
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataId);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        Gson gson = new Gson();
        List<List<String>> dataList = gson.fromJson(keyValue.getValue(), type);
        // Keyed by element 0 in insertion order; two entries with the same element 0 collapse into
        // one, keeping the first position but the later entry.
        Map<String, MutableArray> allDataMap = new LinkedHashMap<>();
        for (int i = 0; i < dataList.size(); i++) {
            List<String> subList = dataList.get(i);
            String value = subList.get(1);
            String key = subList.get(0);
            String data = subList.size() > 2 ? subList.get(2) : null;
            allDataMap.put(key, new MutableArray(value, key, data));
        }
        DataSelectDialog dialog = new DataSelectDialog();
        ArrayList<MutableArray> allData = new ArrayList<>(allDataMap.values());
        // The row's current tag, set by intExtraData or an earlier confirm, is passed to the
        // dialog as the preselection; it is null if nothing was stored.
        ArrayList<MutableArray> selectData = (ArrayList<MutableArray>) valueTv.getTag();
        dialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> mutableArrays) {
                StringBuffer sb = new StringBuffer();
                for (MutableArray mutableArray : mutableArrays) {
                    // Display text joins keys with ", ", e.g. two choices give "Blue, Brown".
                    sb.append(StringUtils.isEmpty(sb.toString()) ? mutableArray.getKey() : (", " + mutableArray.getKey()));
                }
                valueTv.setText(sb.toString());
                // The tag is the only place onDelayClick reads the choice from, so the text and
                // tag must be updated together.
                valueTv.setTag(mutableArrays);
            }
        });
        Bundle args = new Bundle();
        args.putBoolean("isMultiple", isMultiple);
        args.putParcelableArrayList("allData", allData);
        args.putParcelableArrayList("selectData", selectData);
        args.putString("headerTitle", UIHelper.getString(titleId));
        dialog.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(dialog, "dataSelectDialog");
        // commitAllowingStateLoss lets the dialog open even after the activity has saved its
        // state, but the dialog is then not restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void intExtraData(String selected, int dataId, TextView valueTv) {
        // An empty stored value leaves the tag null, and onDelayClick skips null tags, so that
        // field is sent back unchanged.
        if (StringUtils.isEmpty(selected)) return;
        String[] splits = selected.split(",");
        KeyValue keyValue = AppDataManager.Instance().findDataById(new int[]{dataId});
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        Gson gson = new Gson();
        List<List<String>> dataList = gson.fromJson(keyValue.getValue(), type);
        List<MutableArray> selectedList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            List<String> subList = dataList.get(i);
            String value = subList.get(1);
            String key = subList.get(0);
            String data = subList.size() > 2 ? subList.get(2) : null;
            MutableArray mutableArray = new MutableArray(value, key, data);
            // Each stored part is compared with element 1. For "3,5" against entries ["Blue","3"],
            // ["Green","4"], ["Brown","5"], Blue and Brown are picked, in dictionary order; a
            // value listed twice adds its entry twice.
            for (String split : splits) {
                if (value.equals(split)) {
                    selectedList.add(mutableArray);
                }
            }
        }
        StringBuffer sb = new StringBuffer();
        for (MutableArray mutableArray : selectedList) {
            sb.append(StringUtils.isEmpty(sb.toString()) ? mutableArray.getKey() : (", " + mutableArray.getKey()));
        }
        valueTv.setText(sb.toString());
        valueTv.setTag(selectedList);
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == rightView.getId()) {
            // Rows sit at even child indexes; the dividers at odd indexes are skipped by the step
            // of 2.
            int count = contentVg.getChildCount();
            for (int i = 0; i < count; i = i + 2) {
                LinearLayout childAt = (LinearLayout) contentVg.getChildAt(i);
                TextView contentTv = childAt.findViewById(R.id.edit_user_item_value_tv);
                TextView titleTv = childAt.findViewById(R.id.edit_user_item_title_tv);
                ArrayList<MutableArray> selected = (ArrayList<MutableArray>) contentTv.getTag();
                // Rows with no tag, or with an empty confirmed list, are skipped, so their field
                // keeps its original value rather than being cleared.
                if (selected != null && selected.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    for (MutableArray mutableArray : selected) {
                        // Saved values join ids with "," and no space, e.g. "3,5", the same format
                        // that intExtraData splits.
                        sb.append(StringUtils.isEmpty(sb.toString()) ? mutableArray.getId() : ("," + mutableArray.getId()));
                    }
                    // The row is matched to its field by comparing the displayed title with each
                    // string resource; every title made in findUserProperties has a branch here.
                    String title = titleTv.getText().toString();
                    if (UIHelper.getString(R.string.lab_height).equals(title)) {
                        extraDetailInfo.setHeight(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_body_type).equals(title)) {
                        extraDetailInfo.setBodyType(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_eye_color).equals(title)) {
                        extraDetailInfo.setEyeColor(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_hair_color).equals(title)) {
                        extraDetailInfo.setHairColor(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_ethnicity).equals(title)) {
                        extraDetailInfo.setEthnicity(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_religion).equals(title)) {
                        extraDetailInfo.setReligion(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_personality).equals(title)) {
                        extraDetailInfo.setPersonality(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_languages).equals(title)) {
                        extraDetailInfo.setLanguages(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_education).equals(title)) {
                        extraDetailInfo.setEducation(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_political_beliefs).equals(title)) {
                        extraDetailInfo.setPoliticalBeliefs(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_occupation).equals(title)) {
                        extraDetailInfo.setOccupation(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_annual_income).equals(title)) {
                        extraDetailInfo.setAnnualIncome(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_drinking).equals(title)) {
                        extraDetailInfo.setDrinking(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_smoking).equals(title)) {
                        extraDetailInfo.setSmoking(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_music).equals(title)) {
                        extraDetailInfo.setMusic(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_have_children).equals(title)) {
                        extraDetailInfo.setHaveChildren(sb.toString());
                    } else if (UIHelper.getString(R.string.lab_have_pets).equals(title)) {
                        extraDetailInfo.setHavePets(sb.toString());
                    }
                }
            }
            // Sent even when no row changed, with any fields from the Intent left as they were.
            mPresenter.updateExtra(extraDetailInfo, true);
        }
    }

    private List<UserProperty> findUserProperties() {
        List<UserProperty> list = new ArrayList<>();
        list.add(new UserProperty(R.string.lab_height, SMMDataID.SDItemDictionaryTypeHEIGHT.getId(), extraDetailInfo.getHeight(), false));
        list.add(new UserProperty(R.string.lab_body_type, SMMDataID.SDItemDictionaryTypeBODY_TYPE.getId(), extraDetailInfo.getBodyType(), false));
        list.add(new UserProperty(R.string.lab_eye_color, SMMDataID.SDItemDictionaryTypeEYE_COLOR.getId(), extraDetailInfo.getEyeColor(), false));
        list.add(new UserProperty(R.string.lab_hair_color, SMMDataID.SDItemDictionaryTypeHAIR_COLOR.getId(), extraDetailInfo.getHairColor(), false));
        list.add(new UserProperty(R.string.lab_ethnicity, SMMDataID.SDItemDictionaryTypeETHNICITY.getId(), extraDetailInfo.getEthnicity(), false));
        list.add(new UserProperty(R.string.lab_religion, SMMDataID.SDItemDictionaryTypeRELIGION.getId(), extraDetailInfo.getReligion(), false));
        // Personality, languages and music are the only multi-select rows; every other row passes
        // false.
        list.add(new UserProperty(R.string.lab_personality, SMMDataID.SDItemDictionaryTypePERSONALITY.getId(), extraDetailInfo.getPersonality(), true));
        list.add(new UserProperty(R.string.lab_languages, SMMDataID.SDItemDictionaryTypeLANGUAGE.getId(), extraDetailInfo.getLanguages(), true));
        list.add(new UserProperty(R.string.lab_education, SMMDataID.SDItemDictionaryTypeEDUCATION.getId(), extraDetailInfo.getEducation(), false));
        list.add(new UserProperty(R.string.lab_political_beliefs, SMMDataID.SDItemDictionaryTypePOLITICAL.getId(), extraDetailInfo.getPoliticalBeliefs(), false));
        list.add(new UserProperty(R.string.lab_occupation, SMMDataID.SDItemDictionaryTypeOCCUPATION.getId(), extraDetailInfo.getOccupation(), false));
        list.add(new UserProperty(R.string.lab_annual_income, SMMDataID.SDItemDictionaryTypeINCOME.getId(), extraDetailInfo.getAnnualIncome(), false));
        list.add(new UserProperty(R.string.lab_drinking, SMMDataID.SDItemDictionaryTypeDRINKING.getId(), extraDetailInfo.getDrinking(), false));
        list.add(new UserProperty(R.string.lab_smoking, SMMDataID.SDItemDictionaryTypeSMOKING.getId(), extraDetailInfo.getSmoking(), false));
        list.add(new UserProperty(R.string.lab_music, SMMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId(), extraDetailInfo.getMusic(), true));
        list.add(new UserProperty(R.string.lab_have_children, SMMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId(), extraDetailInfo.getHaveChildren(), false));
        list.add(new UserProperty(R.string.lab_have_pets, SMMDataID.SDItemDictionaryTypeHAVE_PETS.getId(), extraDetailInfo.getHavePets(), false));
        return list;
    }


    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Same outcome handling as the other edit screens: on success, post a Me tab event, show a
        // toast and finish; otherwise show the result's message or a fallback.
        if (result.isSuccess() && result.getCode() == 200) {
            EventBusManager.Instance().post(MainTabType.Me);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

}
