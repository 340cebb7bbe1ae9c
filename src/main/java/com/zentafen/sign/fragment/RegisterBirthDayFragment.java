/*
 * Registration step for the birth date, kept as the text of a button in MM-dd-yyyy form. Clicking
 * the button opens a DatePickerDialog seeded with the current birthday or, if there is none, with
 * today moved back by the configured minimum age. The dialog returns the chosen values through
 * getValue, which formats them onto the button. getMessage validates by checking that the button
 * text is not empty, and getBasicInfo copies that text into basicInfo.
 */
package com.zentafen.sign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentafen.library.controls.date.DatePickerDialog;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.Calendar;
import java.util.Date;

/**
 * 用户生日输入
 *
 */
public class RegisterBirthDayFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView,
        DatePickerDialog.OnConfirmListener {
    protected Button birthdayBt;
    /**
     * May be null, in which case input notices are dropped.
     */
    protected BirthdayInputListener birthdayInputListener;
    private TextView hintTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_birthday, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        birthdayBt = view.findViewById(R.id.fragment_register_birthday_bt);
        hintTv = view.findViewById(R.id.fragment_register_hint_tv);
        // The button text is seeded from the stored birthday, and loadData then uses its length to
        // decide whether to open the picker.
        birthdayBt.setText(basicInfo.getBirthday());
        hintTv.setText(null);
        initListener();
        loadData();
    }

    @Override
    protected void loadData() {
        int size=birthdayBt.getText().toString().length();
        // With no birthday yet, a click on the button is simulated to open the picker straight
        // away; the listener is then told whether a birthday already existed.
        if (size==0){
            birthdayBt.performClick();
        }
        onBirthdayInput(size!=0);
    }

    @Override
    protected void initListener() {
        birthdayBt.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    private void onBirthdayInput(boolean hasBirthday) {
        if (birthdayInputListener != null) {
            birthdayInputListener.onBirthdayInput(hasBirthday);
        }
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_register_birthday_bt) {
            DatePickerDialog dialog = new DatePickerDialog();
            dialog.setOnConfirmListener(this);
            Calendar min = Calendar.getInstance();
            Calendar cur = Calendar.getInstance();
            int min_age = UIHelper.getInteger(R.integer.min_age);
            String birthday = birthdayBt.getText().toString();
            // With a minimum age of 18, the default is today's month and day 18 years back.
            min.set(Calendar.YEAR, min.get(Calendar.YEAR) - min_age);
            // The stored text is parsed with the same MM-dd-yyyy pattern that getValue writes; a
            // null parse falls back to the minimum-age default.
            Date birthdayDate = StringUtils.isEmpty(birthday) ? null : Tools.getDate(birthday, "MM-dd-yyyy");
            cur.setTime(birthdayDate == null ? min.getTime() : birthdayDate);
            Bundle data = new Bundle();
            data.putInt("year", cur.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, and its value is passed to the dialog as is.
            data.putInt("month", cur.get(Calendar.MONTH));
            data.putInt("dayOfMonth", cur.get(Calendar.DAY_OF_MONTH));
            data.putString("headerTitle", UIHelper.getString(R.string.lab_my_birthday));
            dialog.setArguments(data);
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(dialog, "datePickerDialog");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void getValue(int year, int month, int dayOfMonth) {
        // Values below 10 get a leading zero, so month 3 and day 7 become "03-07-" followed by the
        // year; the month is written exactly as the dialog returns it.
        String monthStr = month < 10 ? "0" + month : month + "";
        String dayOfMonthStr = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
        String value = monthStr + "-" + dayOfMonthStr + "-" + year;
        onBirthdayInput(true);
        birthdayBt.setText(value);
        hintTv.setText(null);
    }


    @Override
    public String getMessage() {
        String hint = null;
        // Empty text is the only failure. The hint is shown and returned, and a null return clears
        // the hint.
        if (StringUtils.isEmpty(birthdayBt.getText().toString())) {
            hint = UIHelper.getString(R.string.please_select_birthday);
        }
        hintTv.setText(hint);
        return hint;
    }


    @Override
    public BasicInfo getBasicInfo() {
        String birthday=birthdayBt.getText().toString();
        basicInfo.setBirthday(birthday);
        return basicInfo;
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
    }

    @Override
    public boolean isNetworkCheck() {
        // This step is checked locally only, so the base no-op startNetworkCheck is left as is.
        return false;
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    public interface BirthdayInputListener {
        void onBirthdayInput(boolean hasBirthday);
    }
}
