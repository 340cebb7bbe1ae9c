/*
 * Builds a sign-in screen from day records passed in the starting intent, one inflated row per day
 * in sorted order. A click on the draw button goes through the inherited click listener to
 * onDelayClick and then to the presenter, whose answer comes back in findDataCallBack. A
 * successful answer marks the matching day in the same list, rebuilds every row from it and
 * disables the button. A failed answer only shows a toast and leaves the list and button as they
 * were.
 */
package com.zentafen.interact.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentafen.interact.R;
import com.zentafen.interact.entity.SignDayInfo;
import com.zentafen.interact.presenter.InteractPresenter;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Daily sign-in: shows the days of the "dayInfoList" extra (signed days selected) and draws
 * today's bonus minutes (SIGN_DRAW); the balance is then fetched again.
 */
public class SignActivity extends BaseMvpActivity<IBaseView, InteractPresenter> implements IBaseView {

    /**
     * Sorted once in initViews, then changed in place by findDataCallBack; the rows are always
     * rebuilt from this list.
     */
    private ArrayList<SignDayInfo> dayInfoList;
    private LinearLayout daysView;
    private View signView;

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        // Returning true lets BaseActivity go on to initViews, initListener and initToolBar.
        super.setContentView(R.layout.activity_sign);
        return true;
    }

    @Override
    protected void initViews() {
        TextView titleTv = super.findViewById(R.id.header_layout_content_tv);
        daysView = super.findViewById(R.id.activity_sign_days_view);
        signView = super.findViewById(R.id.activity_sign_draw_bt);
        titleTv.setText(R.string.lab_daily_bonus_title);
        // Read from the starting intent as Parcelables; a recreated activity reads the same extra
        // again and loses any day marked since.
        dayInfoList = super.getIntent().getParcelableArrayListExtra("dayInfoList");
        // Uses SignDayInfo's natural order, so the rows appear in whatever order its compareTo
        // defines.
        Collections.sort(dayInfoList);
        showDays();
    }

    private void showDays() {
        // Clearing first lets showDays run again after a sign-in without duplicating rows.
        daysView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (SignDayInfo info : dayInfoList) {
            // With attachToRoot false the row takes the container's layout params but is attached
            // by addView below; the item layout's root must be a TextView for this cast.
            TextView dayTv = (TextView) inflater.inflate(R.layout.sign_day_item, daysView, false);
            dayTv.setText(UIHelper.getString(R.string.lab_daily_bonus_day, info.getDay(), info.getMinutes()));
            // Only a signFlag of exactly 1 selects the row; 0 or any other value shows it
            // unselected.
            dayTv.setSelected(info.getSignFlag() == 1);
            daysView.addView(dayTv);
        }
    }

    @Override
    protected void initListener() {
        // A new listener with its default interval, not the 1000 ms clickListener field; both end
        // in onDelayClick.
        signView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_sign_draw_bt) {
            mPresenter.signDraw(true);
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Needs both the success flag and code 200; anything else goes to the failure toast.
        if (result.isSuccess() && result.getCode() == 200) {
            // The data string is parsed as a single SignDayInfo; only its day and minutes are
            // used.
            SignDayInfo today = new Gson().fromJson(result.getData(), SignDayInfo.class);
            for (SignDayInfo info : dayInfoList) {
                // Matched by day number; every entry with that day is marked, and if none matches
                // the list is unchanged but the button is still disabled.
                if (info.getDay() == today.getDay()) {
                    info.setSignFlag(1);
                }
            }
            showDays();
            signView.setEnabled(false);
            UIHelper.showToast(UIHelper.getString(R.string.lab_daily_bonus_success, today.getMinutes()));
            // The balance (coins and free minutes) is fetched again and posted to its screens.
            EventBusManager.Instance().post(new FindCoinsMinutes());
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
