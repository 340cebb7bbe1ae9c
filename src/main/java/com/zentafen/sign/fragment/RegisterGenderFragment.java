/*
 * Builds the gender step from configuration and stores the chosen value in the shared basicInfo.
 * The subclass supplies ids that look up a KeyValue whose value is a JSON list. Each entry becomes
 * a RadioButton: the id goes in its tag, the label in its text, and an icon found by name sits
 * above the label. Once the buttons exist, a previously stored gender is checked again. getMessage
 * requires a selection, and getBasicInfo copies the checked button's tag back as an integer. No
 * server check is made.
 */
package com.zentafen.sign.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

import java.lang.reflect.Type;
import java.util.List;

public abstract class RegisterGenderFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView {

    private RadioGroup paramRg;
    private TextView hintTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_gender, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        paramRg = view.findViewById(R.id.fragment_register_param_rg);
        hintTv = view.findViewById(R.id.fragment_register_hint_tv);
        hintTv.setText(null);
        // The buttons must be added before initData searches them for the stored gender, so this
        // order matters.
        initGenderView();
        initListener();
        initData();
    }

    /**
     * Ids passed to AppDataManager.findDataById to choose the configuration entry that holds the
     * gender list.
     */
    protected abstract int[] getGenderParams();

    /**
     * The value must be JSON shaped like [[label, id, style?], ...]. Index 1 becomes the button
     * tag and index 0 its text. The optional third item picks the icon, and when it is missing the
     * name is built with "null".
     */
    private void initGenderView() {
        KeyValue define = AppDataManager.Instance().findDataById(getGenderParams());
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        Gson gson = new Gson();
        // Parses the stored string into a list of string lists; item 1 of every entry is read
        // unconditionally, so each entry needs at least two items.
        List<List<String>> list = gson.fromJson(define.getValue(), type);
        for (int i = 0; i < list.size(); i++) {
            List<String> item = list.get(i);
            String id = item.get(1);
            String key = item.get(0);
            String dictionary = null;
            if (item.size() > 2) {
                dictionary = item.get(2);
            }
            addRadioButton(new MutableArray(id, key, dictionary));
        }
    }

    private void addRadioButton(MutableArray item) {
        RadioButton radioButton = new RadioButton(App.mContext);
        // Weight 1 with wrap-content width makes the buttons share the group's width evenly,
        // because RadioGroup lays out like a horizontal or vertical LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        radioButton.setTextSize(16);
        // Removes the standard radio circle, so the selected state shows only through the icon and
        // the color-state text.
        radioButton.setButtonDrawable(0);
        radioButton.setTag(item.getId());
        radioButton.setText(item.getKey());
        radioButton.setCompoundDrawablePadding(super.getResources().getDimensionPixelOffset(R.dimen.item_15));
        radioButton.setGravity(Gravity.CENTER_HORIZONTAL);
        // Looks up a drawable by name; for example, style "female" resolves to
        // "select_female_avatar_style".
        int drawable = Tools.getResourceDrawableIDByName(genderStyle(item.getDictionary()));
        radioButton.setTextColor(ContextCompat.getColorStateList(App.mContext, R.color.select_color));
        radioButton.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
        paramRg.addView(radioButton);
        radioButton.setLayoutParams(layoutParams);
    }

    private String genderStyle(String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("select_").append(tag).append("_avatar_style");
        return sb.toString();
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    private void initData() {
        int gender = basicInfo.getGender();
        // A value of 0 or less means nothing is stored yet. Otherwise the button whose tag text
        // equals the number is checked (for example, tag "2" for gender 2), and the search stops
        // at the first match.
        if (gender > 0) {
            int count = paramRg.getChildCount();
            for (int i = 0; i < count; i++) {
                RadioButton button = (RadioButton) paramRg.getChildAt(i);
                String tag = button.getTag().toString();
                if (String.valueOf(gender).equals(tag)) {
                    button.setChecked(true);
                    break;
                }
            }
        }
    }

    @Override
    public BasicInfo getBasicInfo() {
        // A value of -1 means no button is checked; basicInfo then keeps whatever gender it
        // already had.
        int checkedId = paramRg.getCheckedRadioButtonId();
        if (checkedId != -1) {
            RadioButton button = paramRg.findViewById(checkedId);
            // The tag holds the id text from configuration and is parsed back to an int, so "2"
            // stores gender 2.
            int gender = Integer.parseInt(button.getTag().toString());
            basicInfo.setGender(gender);
        }
        return basicInfo;
    }

    @Override
    public boolean isNetworkCheck() {
        // Gender needs no server request; getMessage alone decides whether the step passes.
        return false;
    }

    @Override
    public String getMessage() {
        int checkedId = paramRg.getCheckedRadioButtonId();
        String message = null;
        if (checkedId == -1) {
            message = UIHelper.getString(R.string.please_choose_gender);
        }
        hintTv.setText(message);
        return message;
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {

    }

}
