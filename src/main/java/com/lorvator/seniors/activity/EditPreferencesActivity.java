/*
 * Shows the user's match preferences for which gender to show and which age range, and lets the
 * user edit and save them. Each row starts from a stored comma-separated id string and a JSON
 * dictionary fetched through AppDataManager. A row's value TextView holds the display text, and
 * its tag holds the selected MutableArray items. A list picker, or a min/max range picker for age,
 * rewrites that tag. Saving joins each tag's ids into a new PreferenceInfo for UserPresenter. On a
 * success result, findDataCallBack caches the preference and closes the screen.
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
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProperty;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.DataSelectDialog;
import com.zentafen.library.view.SectionSelectDialog;
import com.lorvator.seniors.R;
import com.lorvator.seniors.data.SMMDataID;
import com.lorvator.seniors.entitiy.PreferenceInfo;
import com.lorvator.seniors.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EditPreferencesActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    /**
     * Holds the rows as alternating item and separator children, so item k sits at child index 2k;
     * initExtraData and onDelayClick both step through it with that stride.
     */
    private LinearLayout contentVg;
    private View rightView;
    /**
     * One entry per row, in on-screen order; built from preferenceInfo, so it can only be filled
     * after that field is set.
     */
    private List<UserProperty> userProperties;
    /**
     * Initial preferences from the starting Intent; they only seed the rows, since saving builds a
     * fresh PreferenceInfo instead of changing this one.
     */
    private PreferenceInfo preferenceInfo;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_preferences);
        return true;
    }

    @Override
    protected void initViews() {
        // Must be read before findUserProperties runs below, because that method reads the stored
        // gender and age values from this object.
        preferenceInfo = getIntent().getParcelableExtra("preferenceInfo");
        contentVg = findViewById(R.id.activity_edit_preferences_content_layout);
        rightView = findViewById(R.id.header_layout_right_operate_view);

        TextView titleTv = findViewById(R.id.header_layout_content_tv);
        userProperties = findUserProperties();

        titleTv.setText(R.string.lab_preferences_title);
        // Rows are built only after userProperties is filled, since initExtraData iterates it.
        initExtraData();
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Saving: for each item row, the tagged item ids are joined with commas and routed by the
        // row title. For example, a tag holding ids "1" and "3" gives "1,3". Rows whose tag is
        // null or empty are skipped, so their field is never set on the new PreferenceInfo.
        if (v.getId() == R.id.header_layout_right_operate_view) {
            int childCount = contentVg.getChildCount();

            PreferenceInfo info = new PreferenceInfo();
            // 每个条目后面跟着一个分隔视图，所以步长为 2
            for (int i = 0; i < childCount; i += 2) {
                LinearLayout childAt = (LinearLayout) contentVg.getChildAt(i);
                TextView valueTv = childAt.findViewById(R.id.edit_user_item_value_tv);
                TextView titleTv = childAt.findViewById(R.id.edit_user_item_title_tv);

                ArrayList<MutableArray> tag = (ArrayList<MutableArray>) valueTv.getTag();
                if (tag == null || tag.size() <= 0) {
                    continue;
                }
                StringBuffer stringBuffer = new StringBuffer();
                for (MutableArray mutableArray : tag) {
                    stringBuffer.append(StringUtils.isEmpty(stringBuffer.toString()) ? mutableArray.getId() : "," + mutableArray.getId());
                }
                String title = titleTv.getText().toString();

                // The row is identified by its displayed title compared with the localized
                // resource string, not by position; a title matching neither string leaves its ids
                // unused.
                if (UIHelper.getString(R.string.lab_show_me).equals(title)) {
                    info.setGender(stringBuffer.toString());
                } else if (UIHelper.getString(R.string.lab_age_range).equals(title)) {
                    info.setAgeRange(stringBuffer.toString());
                }
            }
            // Sends the whole preference in one call, carrying only the fields set in the loop
            // above.
            mPresenter.updatePreference(info, true);
        }
    }

    /**
     * Inflates one row per UserProperty, seeds its text and tag from the stored value, and
     * attaches that row's picker. Each row is read back at child index i*2, matching the
     * item-then-separator layout.
     */
    private void initExtraData() {
        for (int i = 0; i < userProperties.size(); i++) {
            UserProperty userProperty = userProperties.get(i);

            LayoutInflater.from(this).inflate(R.layout.edit_user_item, contentVg, true);
            LinearLayout childAt = (LinearLayout) contentVg.getChildAt(i * 2);
            TextView titleTv = childAt.findViewById(R.id.edit_user_item_title_tv);
            TextView valueTv = childAt.findViewById(R.id.edit_user_item_value_tv);
            View editView = childAt.findViewById(R.id.edit_user_item_edit_view);

            // Titles other than show-me and age range get a VIP badge; the click handler below
            // applies the same test to decide whether the picker is allowed.
            if (userProperty.getTitleResId() != R.string.lab_show_me && userProperty.getTitleResId() != R.string.lab_age_range) {
                titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_vip_small, 0);
            }
            // Seeds text and tag before any edit, so saving without changes resends the stored
            // ids.
            intExtraData(userProperty.getValue(), userProperty.getDataID(), valueTv);
            titleTv.setText(userProperty.getTitleResId());

            editView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    boolean isVipOption = userProperty.getTitleResId() != R.string.lab_show_me && userProperty.getTitleResId() != R.string.lab_age_range;
                    // Non-VIP users tapping a VIP-only row are sent to the upgrade screen instead
                    // of a picker.
                    if (!AppUserManager.Instance().isVipFlag() && isVipOption) {
                        UIHelper.startPlayActivity("Edit_preferences_upgrade_success", 0);
                    } else {
                        if (userProperty.getTitleResId() == R.string.lab_age_range) {
                            // Age range uses the range picker with both dictionary ends kept
                            // (isAddNoValue true), a minimum gap of 5 positions and isReset false.
                            selectCombinationData(valueTv, SMMDataID.SDItemDictionaryTypeAGE, R.string.lab_age_range, true, 5, false);
                        } else {
                            // isReset is false only for the show-me row; every other row passes
                            // true.
                            boolean isReset = userProperty.getTitleResId() != R.string.lab_show_me;
                            selectData(valueTv, userProperty.getTitleResId(), userProperty.getDataID(), userProperty.isMultiple(), isReset);
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens a list picker for one dictionary; the dictionary value is JSON of [key, id, optional
     * icon] rows, and the chosen items become the TextView tag.
     */
    private void selectData(TextView textView, int titleResId, int dataId, boolean isMultiple, boolean isReset) {
        KeyValue mKeyValue = AppDataManager.Instance().findDataById(dataId);

        Type jsonType = new TypeToken<List<List<String>>>() {}.getType();
        Gson gson = new Gson();
        // Each row is read as [key, id, optional icon]; a row with fewer than two entries throws
        // at params.get(1).
        List<List<String>> jsonParams = gson.fromJson(mKeyValue.getValue(), jsonType);
        Map<String, MutableArray> mutableArrayMap = new LinkedHashMap<>();

        for (int i = 0; i < jsonParams.size(); i++) {
            List<String> params = jsonParams.get(i);
            String id = params.get(1);
            String key = params.get(0);
            String iconRes = params.size() > 2 ? params.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, key, iconRes);
            // Keyed by key, so a repeated key keeps its first position but the last row's contents.
            mutableArrayMap.put(key, mutableArray);
        }

        DataSelectDialog mDialog = new DataSelectDialog();
        ArrayList<MutableArray> tempMutableArray = new ArrayList<>(mutableArrayMap.values());

        // The current tag is passed to the dialog as the preselection and may be null when the row
        // had no stored value.
        ArrayList<MutableArray> selectData = (ArrayList<MutableArray>) textView.getTag();
        mDialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> value) {
                StringBuffer buffer = new StringBuffer();
                for (MutableArray mutableArray : value) {
                    // On confirm, the chosen keys are joined with ", " for display, so keys A and
                    // B give "A, B". The chosen list becomes the tag that onDelayClick later reads
                    // ids from.
                    String valueStr = StringUtils.isEmpty(buffer.toString()) ? mutableArray.getKey() : ", " + mutableArray.getKey();
                    buffer.append(valueStr);
                }
                textView.setText(buffer.toString());
                textView.setTag(value);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReset", isReset);
        bundle.putBoolean("isMultiple", isMultiple);
        bundle.putParcelableArrayList("allData", tempMutableArray);
        bundle.putParcelableArrayList("selectData", selectData);
        bundle.putString("headerTitle", UIHelper.getString(titleResId));
        mDialog.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(mDialog, "dataSelectDialog");
        // commitAllowingStateLoss adds the dialog even after the activity state was saved, instead
        // of throwing; such a dialog is not restored with the saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens a min/max range picker over dictionary keys; difference is the minimum gap passed to
     * the dialog.
     */
    private void selectCombinationData(final TextView textView, SMMDataID smmDataID, int titleResId, boolean isAddNoValue, int difference, boolean isReset) {
        KeyValue mKeyValue = AppDataManager.Instance().findDataById(smmDataID.getId());

        Type jsonType = new TypeToken<List<List<String>>>() {}.getType();
        Gson gson = new Gson();
        List<List<String>> jsonParams = gson.fromJson(mKeyValue.getValue(), jsonType);
        final Map<String, MutableArray> mutableArrayHashMaps = new LinkedHashMap<>();
        // The labels the range dialog indexes into; the ints it returns are positions in this
        // list, not dictionary positions.
        final ArrayList<String> keys = new ArrayList<>();
        for (int i = 0; i < jsonParams.size(); i++) {
            List<String> params = jsonParams.get(i);
            String id = params.get(1);
            String key = params.get(0);
            String iconRes = params.size() > 2 ? params.get(2) : null;
            // The map receives every row, including ends left out of keys, so any label in keys
            // can be looked up.
            mutableArrayHashMaps.put(key, new MutableArray(id, key, iconRes));
            // 首尾两项只有在 isAddNoValue 时才加入
            if (i == 0 || i == jsonParams.size() - 1) {
                // Example: with a 10-row dictionary and isAddNoValue false, keys holds rows 1 to
                // 8, so position 0 is the second dictionary row; with true, as used for age,
                // positions equal dictionary rows.
                if (isAddNoValue) {
                    keys.add(key);
                }
            } else {
                keys.add(key);
            }
        }
        SectionSelectDialog mDialog = new SectionSelectDialog();
        mDialog.setOnConfirmListener(new SectionSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(int maxValue, int minValue) {
                List<MutableArray> selectData = new ArrayList<>();
                StringBuffer buffer = new StringBuffer();
                // If either index is -198, the row is cleared to empty text and an empty tag,
                // which onDelayClick then skips.
                if (!(maxValue == -198 || minValue == -198)) {
                    // For example, minValue 2 and maxValue 7 select keys.get(2) and keys.get(7)
                    // and look up their items by label.
                    String keyMax = keys.get(maxValue);
                    String keyMin = keys.get(minValue);
                    // The tag stores min then max, so the text reads "min - max" and tag index 0
                    // is the lower end.
                    selectData.add(mutableArrayHashMaps.get(keyMin));
                    selectData.add(mutableArrayHashMaps.get(keyMax));

                    for (MutableArray mutableArray : selectData) {
                        String valueStr = StringUtils.isEmpty(buffer.toString()) ? mutableArray.getKey() : " - " + mutableArray.getKey();
                        buffer.append(valueStr);
                    }
                }
                textView.setText(buffer.toString());
                textView.setTag(selectData);
            }
        });
        ArrayList<MutableArray> tag = (ArrayList<MutableArray>) textView.getTag();
        Bundle bundle = new Bundle();
        int minPosition = 0;
        int maxPosition = 0;
        // Preselection comes only from a two-item tag; otherwise both positions start at 0.
        // indexOf gives -1 for a label not in keys, and that -1 is passed on unchanged.
        if (tag != null && tag.size() == 2) {
            MutableArray tempMinData = tag.get(0);
            // keys holds MutableArray keys, and tag index 0 is the lower end.
            minPosition = keys.indexOf(tempMinData.getKey());
            MutableArray tempValueData = tag.get(1);
            maxPosition = keys.indexOf(tempValueData.getKey());
        }
        bundle.putInt("minValue", minPosition);
        bundle.putInt("maxValue", maxPosition);
        bundle.putBoolean("isReset", isReset);
        bundle.putStringArrayList("data", keys);
        // Forwarded unchanged as the dialog's minimum gap; the age row passes 5.
        bundle.putInt("difference", difference);
        bundle.putString("headerTitle", UIHelper.getString(titleResId));
        mDialog.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(mDialog, "sectionSelectDialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Turns a stored comma-separated value into the row's text and selection tag by matching each
     * dictionary id against the parts; an empty value leaves the row blank.
     */
    private void intExtraData(String value, int dataId, TextView editText) {
        if (StringUtils.isEmpty(value)) {
            return;
        }
        // Split on commas without trimming, so a stored "1, 3" does not match id "3".
        String[] interestArray = value.split(",");
        KeyValue mKeyValue = AppDataManager.Instance().findDataById(dataId);

        Type jsonType = new TypeToken<List<List<String>>>() {}.getType();
        Gson gson = new Gson();
        List<List<String>> jsonParams = gson.fromJson(mKeyValue.getValue(), jsonType);
        List<MutableArray> tempMutableArray = new ArrayList<>();
        for (int i = 0; i < jsonParams.size(); i++) {
            List<String> params = jsonParams.get(i);
            String id = params.get(1);
            String key = params.get(0);
            String iconRes = params.size() > 2 ? params.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, key, iconRes);

            for (String interestItem : interestArray) {
                // Matches by id, not key, and keeps dictionary order, so selection order follows
                // the dictionary, not the stored string.
                if (id.equals(interestItem)) {
                    // Each matching stored part adds the item again, so a value like "2,2" puts
                    // the same item in the tag twice.
                    tempMutableArray.add(mutableArray);
                }
            }
        }
        StringBuffer buffer = new StringBuffer();
        for (MutableArray mutableArray : tempMutableArray) {
            // Age values are joined with " - " like the range picker's output, and other
            // dictionaries with ", " like the list picker, so seeded text matches what the pickers
            // would write.
            String label = dataId == SMMDataID.SDItemDictionaryTypeAGE.getId() ? " - " : ", ";
            String valueStr = StringUtils.isEmpty(buffer.toString()) ? mutableArray.getKey() : label + mutableArray.getKey();
            buffer.append(valueStr);
        }
        editText.setText(buffer.toString());
        // The tag holds items in dictionary order; for age, index 0 is the earlier dictionary
        // entry, which selectCombinationData reads as the minimum.
        editText.setTag(tempMutableArray);
    }

    /**
     * Builds a fixed two-row list, gender then age range, each with its dictionary id and stored
     * value; this order is the row order on screen.
     */
    private List<UserProperty> findUserProperties() {
        List<UserProperty> properties = new ArrayList<>();

        properties.add(new UserProperty(R.string.lab_show_me, SMMDataID.SDItemDictionaryTypeGENDER.getId(), preferenceInfo.getGender(), true));
        properties.add(new UserProperty(R.string.lab_age_range, SMMDataID.SDItemDictionaryTypeAGE.getId(), preferenceInfo.getAgeRange(), true));
        return properties;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object entity) {
        // Success requires both isSuccess and code 200. The entity is cast to PreferenceInfo and
        // stored on the cached BasicInfo. The Me tab is then signalled through the event bus
        // before the screen finishes. Any other result shows a toast built from the result, with
        // the network-failure string resource.
        if (result.isSuccess() && result.getCode() == 200) {
            BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
            basicInfo.setPreference((PreferenceInfo) entity);
            AppUserManager.Instance().setUserInfo(basicInfo);
            EventBusManager.Instance().post(MainTabType.Me);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
