/*
 * Lets the user edit nickname, gender and birthday and saves them through
 * MainPresenter.updateBasic. initViews fills the three text views from the BasicInfo parcel in the
 * intent. Each row's click opens a picker or the name editor, and the results are written back
 * into the text views and their tags, which hold the form's state. The header's right button reads
 * that state into a new BasicInfo and submits it, and findDataCallBack closes the screen on
 * success. Subclasses supply getGenderParams, the id used to look up the gender option list.
 */
package com.zentafen.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.controls.date.DatePickerDialog;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.DataSelectDialog;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class EditBasicActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    /**
     * Profile passed in as the userInfo extra; it is only used to fill the views, because save
     * builds a fresh BasicInfo.
     */
    protected BasicInfo basicInfo;
    protected View editBirthdayView;
    protected View editGenderView;
    protected View editNameView;
    private TextView nameTv;
    private View rightView;
    private TextView birthdayTv;
    private TextView genderTv;
    /**
     * When true, the edit rows work for non-VIP users too; read from the isFree extra, false if
     * absent.
     */
    private boolean isFree;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_basic);
        return true;
    }

    @Override
    protected void initViews() {
        isFree = super.getIntent().getBooleanExtra("isFree",false);
        editBirthdayView = super.findViewById(R.id.activity_edit_birthday_view);
        editGenderView = super.findViewById(R.id.activity_edit_gender_view);
        basicInfo = super.getIntent().getParcelableExtra("userInfo");
        editNameView = super.findViewById(R.id.activity_edit_name_view);
        birthdayTv = super.findViewById(R.id.activity_edit_birthday_tv);
        genderTv = super.findViewById(R.id.activity_edit_gender_tv);
        nameTv = super.findViewById(R.id.activity_edit_name_tv);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView mCenterTitle = super.findViewById(R.id.header_layout_content_tv);
        // Requires the userInfo extra, since it is dereferenced here; the views show its values
        // until the user changes them.
        birthdayTv.setText(basicInfo.getBirthday());
        nameTv.setText(basicInfo.getNickName());
        initGenderData(basicInfo.getGender());
        mCenterTitle.setText(R.string.edit_profile);
    }

    /**
     * Finds the option whose id matches the stored gender, shows its label and stores it in the
     * tag as a one-item list, the same shape the selection dialog writes, so saving without
     * touching gender keeps the current value. If no option matches, the tag stays unset and save
     * sends 0.
     */
    private void initGenderData(int gender) {
        KeyValue genderKeyValue = AppDataManager.Instance().findDataById(getGenderParams());
        Type collectionType = new TypeToken<List<List<String>>>() {
        }.getType();
        // The option JSON is a list of lists: index 0 is the label, index 1 the id compared with
        // gender, and an optional index 2 is passed as svgColor. For example, with
        // [["Man","1"],["Woman","2"]] and gender 2, the text shows "Woman".
        List<List<String>> genders = new Gson().fromJson(genderKeyValue.getValue(), collectionType);
        for (int i = 0; i < genders.size(); i++) {
            List<String> gl = genders.get(i);
            String value = gl.get(1);
            String props = gl.get(0);
            String svgColor = gl.size() > 2 ? gl.get(2) : null;
            MutableArray mutableArray = new MutableArray(value, props, svgColor);
            if (value.equals(String.valueOf(gender))) {
                ArrayList<MutableArray<String>> data = new ArrayList<>();
                data.add(mutableArray);
                genderTv.setTag(data);
                genderTv.setText(props);
                break;
            }
        }
    }

    @Override
    protected void initListener() {
        editBirthdayView.setOnClickListener(new ClickListener());
        editGenderView.setOnClickListener(new ClickListener());
        editNameView.setOnClickListener(new ClickListener());
        rightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Non-VIP users without isFree are sent to the upgrade screen, and none of the actions
        // below run, including save.
        if (!AppUserManager.Instance().isVipFlag() && !isFree) {
            UIHelper.startPlayActivity("Edit_basic_upgrade_success",0);
            return;
        }
        if (v.getId() == R.id.activity_edit_birthday_view) {
            setBirthdayData();
        } else if (v.getId() == R.id.activity_edit_gender_view) {
            selectData(genderTv, R.string.lab_gender, getGenderParams(), false);
        } else if (v.getId() == R.id.activity_edit_name_view) {
            Bundle bundle = new Bundle();
            // The name editor gets length limits of 4 to 20 and the current text; its result
            // returns to onActivityResult under request code 20010.
            bundle.putInt("minLength", 4);
            bundle.putInt("maxLength", 20);
            bundle.putString("title", UIHelper.getString(R.string.lab_name));
            bundle.putString("hint", UIHelper.getString(R.string.lab_name_title));
            bundle.putString("content", nameTv.getText().toString());
            ARouter.getInstance().build("/app/EditDataActivity").with(bundle).navigation(this, 20010);
        } else if (v.getId() == R.id.header_layout_right_operate_view) {
            String nickName = nameTv.getText().toString();
            String birthday = birthdayTv.getText().toString();
            // The tag holds the last confirmed gender selection; only the first entry's id is
            // used, parsed as an int, and gender stays 0 if nothing is selected.
            ArrayList<MutableArray<String>> selectData = (ArrayList<MutableArray<String>>) genderTv.getTag();
            int gender = 0;
            if (selectData != null && selectData.size() > 0) {
                MutableArray<String> mutableArray = selectData.get(0);
                gender = Integer.parseInt(mutableArray.getId());
            }
            // A new object is sent with only these three fields set; the basicInfo field from the
            // intent is left unchanged.
            BasicInfo basicInfo = new BasicInfo();
            basicInfo.setBirthday(birthday);
            basicInfo.setGender(gender);
            basicInfo.setNickName(nickName);
            mPresenter.updateBasic(basicInfo,true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the name editor's result is handled; its nickName extra replaces the shown name,
        // and any other result changes nothing here.
        if (requestCode == 20010 && resultCode == RESULT_OK) {
            String nickName = data.getStringExtra("nickName");
            nameTv.setText(nickName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the options for idsParams, opens DataSelectDialog with the current tag as the
     * preselection, and on confirm writes the chosen labels and the list back to tv; type is
     * passed as isMultiple.
     */
    private void selectData(final TextView tv, final int title, int[] idsParams, final boolean type) {
        KeyValue keyValue = AppDataManager.Instance().findDataById(idsParams);
        Type collectionType = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> datas = new Gson().fromJson(keyValue.getValue(), collectionType);
        // Keyed by label: a repeated label replaces the earlier entry's value but keeps the
        // position where it was first inserted.
        Map<String, MutableArray> dataMap = new LinkedHashMap<>();
        for (int i = 0; i < datas.size(); i++) {
            List<String> gl = datas.get(i);
            String value = gl.get(1);
            String props = gl.get(0);
            String svgColor = gl.size() > 2 ? gl.get(2) : null;
            MutableArray mutableArray = new MutableArray(value, props, svgColor);
            dataMap.put(props, mutableArray);
        }
        DataSelectDialog dataSelectDialog = new DataSelectDialog();
        ArrayList<MutableArray> all = new ArrayList<>(dataMap.values());
        ArrayList<MutableArray<String>> users = (ArrayList<MutableArray<String>>) tv.getTag();
        dataSelectDialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> selectValue) {
                StringBuffer sb = new StringBuffer();
                for (MutableArray<String> mutableArray : selectValue) {
                    // Joins the labels with ", ", so choosing A then B shows "A, B"; the tag takes
                    // the raw list, which save reads at index 0.
                    sb.append(StringUtils.isEmpty(sb.toString()) ? mutableArray.getKey() : ", " + mutableArray.getKey());
                }
                tv.setText(sb.toString());
                tv.setTag(selectValue);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMultiple", type);
        bundle.putParcelableArrayList("allData", all);
        bundle.putParcelableArrayList("selectData", users);
        bundle.putString("headerTitle", UIHelper.getString(title));
        dataSelectDialog.setArguments(bundle);
        FragmentManager fm = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(dataSelectDialog, "dataSelectDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity state is saved,
        // though it is then not restored with that state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens the date picker preset to the shown birthday, or to today minus 18 years when the text
     * is empty or getDate returns null for the MM-dd-yyyy pattern.
     */
    private void setBirthdayData() {
        DatePickerDialog datePickerDialog = new DatePickerDialog();
        datePickerDialog.setOnConfirmListener(new DatePickerDialog.OnConfirmListener() {
            @Override
            public void getValue(int year, int month, int dayOfMonth) {
                // Formats the picked date as MM-dd-yyyy, padding month and day below 10: month 3,
                // day 7 and year 1990 give "03-07-1990". This is the pattern used to parse the
                // text when the picker reopens.
                final String currentTimeString = (month < 10 ? 0 + "" + month : month) + "-" + (dayOfMonth < 10 ? 0 + "" + dayOfMonth : dayOfMonth) + "-" + year;
                birthdayTv.setText(currentTimeString);
                birthdayTv.setTag(currentTimeString);
            }
        });
        Calendar maxTime = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        String birthday = birthdayTv.getText().toString();
        // The default date keeps today's month and day, 18 years back.
        maxTime.set(Calendar.YEAR, maxTime.get(Calendar.YEAR) - 18);
        Date date = StringUtils.isEmpty(birthday) ? null : Tools.getDate(birthday,"MM-dd-yyyy");
        calendar.setTime(date == null ? maxTime.getTime() : date);
        Bundle bundle = new Bundle();
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so January is passed as 0.
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("dayOfMonth", calendar.get(Calendar.DAY_OF_MONTH));
        bundle.putString("headerTitle", UIHelper.getString(R.string.lab_birthday));
        datePickerDialog.setArguments(bundle);
        FragmentManager fm = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(datePickerDialog, "datePickerDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    /**
     * Subclasses return the id array that AppDataManager.findDataById resolves to the gender
     * option JSON used by both initGenderData and the gender picker.
     */
    protected abstract int[] getGenderParams();

    @Override
    public void findDataCallBack(Result result, Object basicType) {
        // Success needs both the flag and code 200. Any other result, including success with
        // another code, keeps the screen open and shows a toast.
        if (result.isSuccess() && result.getCode() == 200) {
            EventBusManager.Instance().post(MainTabType.Me);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
            return;
        }
        UIHelper.showToast(result, R.string.network_request_failed);
    }
}
