/*
 * Extends the library search screen with five more filter rows (body type, ethnicity, religion,
 * smoking, height) and converts between the saved filter JSON, the on-screen labels and the
 * PreferenceInfo condition sent with a search. Each filter TextView keeps its selected
 * MutableArray list as its view tag, and getFilterCondition reads that tag, not the visible text,
 * so initFilterData, resetFilterData and the selection dialogs must keep text and tag in step.
 * initFilterView must run before initFilterListener and initFilterData, because both use the view
 * fields it assigns. Search results arrive in findDataCallBack and are handed to the refresh view
 * as a page of SearchInfo.
 */
package com.lorvator.seniors.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.DataSelectDialog;
import com.zentafen.search.entity.SearchParamInfo;
import com.lorvator.seniors.R;
import com.lorvator.seniors.adapter.SearchAdapter;
import com.lorvator.seniors.data.SMMDataID;
import com.lorvator.seniors.entitiy.PreferenceInfo;
import com.lorvator.seniors.entitiy.SearchInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索、过滤fragment
 */
@Route(path = "/app/SearchFragment")
public class SearchFragment extends com.zentafen.search.fragment.SearchFragment<PreferenceInfo> {
    /**
     * Label rows for the extra filters. Each holds the current selection as its tag: an ArrayList
     * of MutableArray, or null when cleared.
     */
    private TextView heightTv;// height;
    private TextView religionTv;// religion;
    private TextView bodyTypeTv;// body type;
    private TextView ethnicityTv;// ethnicity;
    private TextView smokingTv;// smoking;
    /**
     * Clickable rows for the extra filters, bound in initFilterView and given listeners in
     * initFilterListener.
     */
    private View bodyTypeView;// Body Type view
    private View ethnicityView;// ethnicity view
    private View religionView;// religion view
    private View smokingView;// smoking view
    private View heightView;// height view;

    @Override
    protected void initFilterView(View view) {
        // The base class binds its own filter views first; the lookups below cover only the rows
        // this subclass adds.
        super.initFilterView(view);
        bodyTypeView= view.findViewById(R.id.search_filter_item_body_type_view);
        ethnicityView= view.findViewById(R.id.search_filter_item_ethnicity_view);
        religionView= view.findViewById(R.id.search_filter_item_religion_view);
        smokingView= view.findViewById(R.id.search_filter_item_smoking_view);
        heightView= view.findViewById(R.id.search_filter_item_height_view);

        bodyTypeTv=view.findViewById(R.id.search_filter_item_body_type_tv);
        ethnicityTv=view.findViewById(R.id.search_filter_item_ethnicity_tv);
        religionTv=view.findViewById(R.id.search_filter_item_religion_tv);
        smokingTv=view.findViewById(R.id.search_filter_item_smoking_tv);
        heightTv=view.findViewById(R.id.search_filter_item_height_tv);
    }

    @Override
    protected void initFilterListener() {
        // The base listeners are installed by the super call. Each extra row then gets its own
        // ClickListener instance.
        super.initFilterListener();
        bodyTypeView.setOnClickListener(new ClickListener());
        ethnicityView.setOnClickListener(new ClickListener());
        religionView.setOnClickListener(new ClickListener());
        smokingView.setOnClickListener(new ClickListener());
        heightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void initFilterData() {
        // When no filter was saved, the "{}" default sets no fields from JSON, so the condition
        // read next can be null. It is then replaced with an empty PreferenceInfo.
        String json = Tools.getDataParam("searchFilterKey", "{}");
        Type type = new TypeToken<SearchParamInfo<PreferenceInfo>>() {}.getType();
        searchParamInfo = new Gson().fromJson(json, type);
        PreferenceInfo preferenceInfo = searchParamInfo.getCondition();
        if (preferenceInfo==null){
            preferenceInfo=new PreferenceInfo();
        }
        // The non-null condition is written back, so later code reading searchParamInfo always
        // gets an object, even on first use.
        searchParamInfo.setCondition(preferenceInfo);//设置筛选条件

        String genderInfo = preferenceInfo.getGender();//genderInfo
        // With no saved gender, the default is built from every gender dictionary entry through
        // appendMutableValue with a comma separator. This gives it the same shape as a saved
        // value.
        if (StringUtils.isEmpty(genderInfo)){//为空
            genderInfo=appendMutableValue(getMutableArrays(new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()}), ",");
        }
        ArrayList<MutableArray> genderMutables = getSelectData(genderInfo,new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()});
        showMeTv.setText(getFilterData(genderMutables, SMMDataID.SDItemDictionaryTypeGENDER));
        showMeTv.setTag(genderMutables);

        String ageInfo = preferenceInfo.getAgeRange();//年龄范围;
        // With no saved age range, the default covers only the first and last age dictionary
        // entries (see getAgeDifferenceMutableArrays).
        if (StringUtils.isEmpty(ageInfo)){//为空
            ageInfo=appendMutableValue(getAgeDifferenceMutableArrays(), ",");
        }
        ArrayList<MutableArray> ageMutables = getSelectData(ageInfo,new int[]{SMMDataID.SDItemDictionaryTypeAGE.getId()});
        ageRangeTv.setText(getFilterData(ageMutables,SMMDataID.SDItemDictionaryTypeAGE));
        ageRangeTv.setTag(ageMutables);

        distanceRg.clearCheck();//清楚选择
        // The checked-change listener is detached while the saved distance is restored, so
        // setChecked below is not handled as a user tap. It is re-attached once restoring is done.
        distanceRg.setOnCheckedChangeListener(null);
        String distanceType = preferenceInfo.getDistanceType();
        // Saved codes "1" to "4" select the nearby, car, plane and world buttons. Any other
        // non-empty code leaves the group cleared.
        if (!StringUtils.isEmpty(distanceType)){//不为空
            RadioButton button=null;
            if ("1".equals(distanceType)){//nearby Now
                button=nearbyRb;
            }else if ("2".equals(distanceType)){//by car
                button=carRb;
            }else if ("3".equals(distanceType)){//by plane
                button=planeRb;
            }else if ("4".equals(distanceType)){//around the world
                button=earthRb;
            }
            if (button!=null){
                button.setChecked(true);
            }
        }
        distanceRg.setOnCheckedChangeListener(this);

        // Unlike gender and age, these five filters get no default when nothing was saved.
        ArrayList<MutableArray> bodyTypeMutables = getSelectData(preferenceInfo.getBodyType(), new int[]{SMMDataID.SDItemDictionaryTypeBODY_TYPE.getId()});
        bodyTypeTv.setText(getFilterData(bodyTypeMutables, SMMDataID.SDItemDictionaryTypeBODY_TYPE));
        bodyTypeTv.setTag(bodyTypeMutables);

        ArrayList<MutableArray> heightMutables = getSelectData(preferenceInfo.getHeight(), new int[]{SMMDataID.SDItemDictionaryTypeHEIGHT.getId()});
        heightTv.setText(getFilterData(heightMutables, SMMDataID.SDItemDictionaryTypeHEIGHT));
        heightTv.setTag(heightMutables);

        ArrayList<MutableArray> religionMutables = getSelectData(preferenceInfo.getReligion(), new int[]{SMMDataID.SDItemDictionaryTypeRELIGION.getId()});
        religionTv.setText(getFilterData(religionMutables, SMMDataID.SDItemDictionaryTypeRELIGION));
        religionTv.setTag(religionMutables);

        ArrayList<MutableArray> ethnicityMutables = getSelectData(preferenceInfo.getEthnicity(), new int[]{SMMDataID.SDItemDictionaryTypeETHNICITY.getId()});
        ethnicityTv.setText(getFilterData(ethnicityMutables, SMMDataID.SDItemDictionaryTypeETHNICITY));
        ethnicityTv.setTag(ethnicityMutables);

        ArrayList<MutableArray> smokingMutables = getSelectData(preferenceInfo.getSmoking(), new int[]{SMMDataID.SDItemDictionaryTypeSMOKING.getId()});
        smokingTv.setText(getFilterData(smokingMutables, SMMDataID.SDItemDictionaryTypeSMOKING));
        smokingTv.setTag(smokingMutables);
    }

    /**
     * 获取筛选数据;
     * @param mutables
     * @param id
     * @return
     */
    private String getFilterData(List<MutableArray> mutables, SMMDataID id){
        // Joins the display keys in list order. The separator depends on the dictionary type: " -
        // " for height and age, " & " for gender, ", " for the rest. For example, age keys 18 and
        // 80 give "18 - 80", and gender keys A and B give "A & B". An empty list returns an empty
        // string.
        StringBuffer buffer=new StringBuffer();
        for (MutableArray mutableArray:mutables) {
            String isContains=", ";
            if (id==SMMDataID.SDItemDictionaryTypeHEIGHT){
                isContains=" - ";
            }else if (id==SMMDataID.SDItemDictionaryTypeAGE){
                isContains=" - ";
            }else if (id==SMMDataID.SDItemDictionaryTypeGENDER){
                isContains=" & ";
            }
            buffer.append(StringUtils.isEmpty(buffer.toString())?mutableArray.getKey():(isContains+mutableArray.getKey()));
        }
        return buffer.toString();
    }

    /**
     *  全部筛选
     * @param view
     */
    @Override
    protected void onFilterDelayClick(View view) {
        // Show me and age range open for every user. The reset button restores the defaults and
        // then submits them at once.
        if (view.getId()==R.id.search_filter_item_show_me_view){//加载show me;
            selectData(showMeTv, R.string.lab_show_me,SMMDataID.SDItemDictionaryTypeGENDER, true,true);
        }else if (view.getId()==R.id.search_filter_item_age_range_view){//初始化age range数据;
            int[] ageRanges= new int[]{SMMDataID.SDItemDictionaryTypeAGE.getId()};
            selectCombinationData(ageRangeTv, R.string.lab_age_range, ageRanges, true, 5,true);
        }else if (view.getId()==R.id.search_filter_item_reset_bt){//rest button
            resetFilterData();
            // performClick runs the submit view's own click handling, so the reset filter takes
            // effect without a second tap.
            filterSubmitView.performClick();// submit
        }else if (AppUserManager.Instance().isVipFlag()){//所有的vip子菜单
            if (view.getId()==R.id.search_filter_item_body_type_view){//加载Body type;
                selectData(bodyTypeTv, R.string.lab_body_type, SMMDataID.SDItemDictionaryTypeBODY_TYPE, true, true);
            }else if (view.getId()==R.id.search_filter_item_ethnicity_view){//加载ethnicity;
                selectData(ethnicityTv, R.string.lab_ethnicity, SMMDataID.SDItemDictionaryTypeETHNICITY, true, true);
            }else if (view.getId()==R.id.search_filter_item_religion_view){//加载religion;
                selectData(religionTv, R.string.lab_religion, SMMDataID.SDItemDictionaryTypeRELIGION, true, true);
            }else if (view.getId()==R.id.search_filter_item_smoking_view){//加载smoking;
                selectData(smokingTv, R.string.lab_smoking, SMMDataID.SDItemDictionaryTypeSMOKING, true, true);
            }else if (view.getId()==R.id.search_filter_item_height_view){//加载height;
                int[] heightTypes = new int[]{SMMDataID.SDItemDictionaryTypeHEIGHT.getId()};
                selectCombinationData(heightTv, R.string.lab_height, heightTypes, false, 2,true);
            }
        }else {//不是vip;
            UIHelper.startPlayActivity("Search_filter_advanced_upgrade_success",4);
        }
    }

    @Override
    protected GeneralRecyclerAdapter getRecyclerAdapter(Context mContext) {
        return new SearchAdapter(mContext);
    }

    @Override
    protected PreferenceInfo getFilterCondition() {
        // Builds a fresh condition from what the filter views hold now, instead of editing the
        // condition stored in searchParamInfo.
        PreferenceInfo preferenceInfo=new PreferenceInfo();
        List<TextView> textViews = new ArrayList<>();
        textViews.add(showMeTv);
        textViews.add(ethnicityTv);
        textViews.add(heightTv);
        textViews.add(religionTv );
        textViews.add(bodyTypeTv);
        textViews.add(smokingTv);
        textViews.add(ageRangeTv);
        // Each label adds its tag's MutableArray ids joined by commas; for example, ids 1 and 3
        // give "1,3". A null or empty tag gives an empty string, which is still written to the
        // matching field.
        for (TextView textView : textViews) {
            StringBuffer buffer = new StringBuffer();
            ArrayList<MutableArray> tags = (ArrayList<MutableArray>) textView.getTag();
            if (tags!=null&&tags.size()>0){
                for (MutableArray str : tags) {
                    buffer.append(StringUtils.isEmpty(buffer.toString()) ? str.getId() : "," + str.getId());
                }
            }
            // The setter is chosen by view id, so the order of the textViews list does not change
            // the result.
            if (textView.getId()==R.id.search_filter_item_show_me_tv){
                preferenceInfo.setGender(buffer.toString());
            }else if (textView.getId()==R.id.search_filter_item_ethnicity_tv){
                preferenceInfo.setEthnicity(buffer.toString());
            }else if (textView.getId()==R.id.search_filter_item_height_tv){
                preferenceInfo.setHeight(buffer.toString());
            }else if (textView.getId()==R.id.search_filter_item_religion_tv){
                preferenceInfo.setReligion(buffer.toString());
            }else if (textView.getId()==R.id.search_filter_item_body_type_tv){
                preferenceInfo.setBodyType(buffer.toString());
            }else if (textView.getId()==R.id.search_filter_item_smoking_tv){
                preferenceInfo.setSmoking(buffer.toString());
            }else if (textView.getId()==R.id.search_filter_item_age_range_tv){
                preferenceInfo.setAgeRange(buffer.toString());
            }
        }

        // Latitude and longitude are set only when a last known location exists; otherwise they
        // stay unset.
        Location lastKnownLocation = AppLocationManager.Instance().getLastKnownLocation();
        if (lastKnownLocation!=null) {//维度;
            preferenceInfo.setLatitude(String.valueOf(lastKnownLocation.getLatitude()));
            preferenceInfo.setLongitude(String.valueOf(lastKnownLocation.getLongitude()));
        }

        // A value of -1 means no button is checked, and distanceType then stays unset. Otherwise
        // the checked button's own tag becomes the distance type.
        int checkedRadioButtonId = distanceRg.getCheckedRadioButtonId();
        if (checkedRadioButtonId!=-1){
            RadioButton radioButton = distanceRg.findViewById(checkedRadioButtonId);
            if (radioButton!=null){
                String tag = radioButton.getTag().toString();
                if (!StringUtils.isEmpty(tag)){
                    preferenceInfo.setDistanceType(tag);
                }
            }
        }
        return preferenceInfo;
    }

    @Override
    protected PlayEventNameIndex getPlayEventNameIndex() {
        return new PlayEventNameIndex(4, "Search_filter_distance_upgrade_success");
    }

    /**
     * 年龄差;
     * @return
     */
    private ArrayList<MutableArray> getAgeDifferenceMutableArrays(){
        // Returns only the first and last age dictionary entries as the default range bounds. For
        // example, entries 18 through 80 give [18, 80], shown as "18 - 80". With fewer than two
        // entries the list is empty, so the age label ends up blank.
        ArrayList<MutableArray> selectMutables =getMutableArrays(new int[]{SMMDataID.SDItemDictionaryTypeAGE.getId()});
        ArrayList<MutableArray> ageDifferences = new ArrayList<>();
        if (selectMutables.size()>1){
            MutableArray mutableArray1 = selectMutables.get(0);
            MutableArray mutableArray2 = selectMutables.get(selectMutables.size() -1);
            ageDifferences.add(mutableArray1);
            ageDifferences.add(mutableArray2);
        }
        return ageDifferences;
    }

    /**
     * 回复默认数据;
     */
    @Override
    protected void resetFilterData() {
        // Gender falls back to every entry and age to its outer bounds, the same defaults
        // initFilterData uses. The five extra filters get null text and a null tag, so
        // getFilterCondition then writes empty strings for them.
        super.resetFilterData();

        ArrayList<MutableArray> genderArrays =getMutableArrays(new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()});
        showMeTv.setText(getFilterData(genderArrays, SMMDataID.SDItemDictionaryTypeGENDER));
        showMeTv.setTag(genderArrays);


        ArrayList<MutableArray> ageDifferenceMutableArrays = getAgeDifferenceMutableArrays();
        ageRangeTv.setText(getFilterData(ageDifferenceMutableArrays,SMMDataID.SDItemDictionaryTypeAGE));
        ageRangeTv.setTag(ageDifferenceMutableArrays);

        bodyTypeTv.setText(null);
        bodyTypeTv.setTag(null);

        heightTv.setText(null);
        heightTv.setTag(null);

        religionTv.setText(null);
        religionTv.setTag(null);

        ethnicityTv.setText(null);
        ethnicityTv.setTag(null);

        smokingTv.setText(null);
        smokingTv.setTag(null);
    }

    private void selectData(TextView textView,int headerTitle, SMMDataID id,boolean isMultiple,boolean isReset) {
        // The dictionary value is a JSON array of string arrays. Index 0 is the display key, index
        // 1 the value, and an optional index 2 gives enKey. Each inner array needs at least two
        // items, or get(1) throws.
        KeyValue json = AppDataManager.Instance().findDataById(new int[]{id.getId()});
        Type type = new TypeToken<List<List<String>>>() {}.getType();
        List<List<String>> mutableList = new Gson().fromJson(json.getValue(), type);
        // The LinkedHashMap keeps dictionary order for the dialog. Entries that share a key keep
        // the first entry's position but hold the last entry's data.
        Map<String, MutableArray> mutableArrayMap = new LinkedHashMap<>();
        for (int i=0;i<mutableList.size();i++){
            List<String> list=mutableList.get(i);
            String key,value;
            value=list.get(1);
            key=list.get(0);
            String enKey=null;
            if (list.size()>2){
                enKey=list.get(2);
            }
            MutableArray mutableArray=new MutableArray(value,key,enKey);
            mutableArrayMap.put(key,mutableArray);
        }

        DataSelectDialog dialog=new DataSelectDialog();
        ArrayList<MutableArray> datas = new ArrayList<>(mutableArrayMap.values());
        // The current tag becomes the dialog's preselection and may be null when nothing is chosen
        // yet.
        ArrayList<MutableArray> selectData = (ArrayList<MutableArray>) textView.getTag();

        // On confirm the label is rebuilt with ", " between keys for every type, and the confirmed
        // list becomes the tag that getFilterCondition reads.
        dialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> array) {
                StringBuffer buffer=new StringBuffer();
                for (MutableArray mutableArray:array) {
                    buffer.append(StringUtils.isEmpty(buffer.toString())?mutableArray.getKey():(", "+mutableArray.getKey()));
                }
                textView.setText(buffer.toString());
                textView.setTag(array);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReset",isReset);
        bundle.putBoolean("isMultiple",isMultiple);
        bundle.putParcelableArrayList("allData",datas);
        bundle.putParcelableArrayList("selectData",selectData);
        bundle.putString("headerTitle", UIHelper.getString(headerTitle));
        dialog.setArguments(bundle);
        // The dialog is added through the child fragment manager with commitAllowingStateLoss. The
        // add then does not throw if this fragment's state was already saved, though it can be
        // lost on restore.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(dialog,"dataSelectDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void findDataCallBack(Result result, Object o) {
        // refreshComplete receives every result, failures included. Only a success with code 200
        // is parsed into a page of SearchInfo and passed to the list.
        generalRefreshView.refreshComplete(result);
        if (result.isSuccess()&&result.getCode()==200){
            Type type = new TypeToken<PageDates<SearchInfo>>() {}.getType();
            PageDates<SearchInfo> pageDates = new Gson().fromJson(result.getData(), type);
            generalRefreshView.setRecyclerData(pageDates,true);
        }
    }
}
