/*
 * Shows another user's profile card, passed in as a BasicInfo extra, and offers two actions:
 * greeting them with a wink message and starting a chat. The greeting path opens a list of preset
 * phrases, with one entry leading to a free-text dialog, and both end in the presenter's sayHi. A
 * successful reply broadcasts a SayHiInfo carrying the launch position and switches the screen to
 * its already-greeted look. Starting a chat goes straight to the subclass's startChatActivity for
 * VIP users, and otherwise first asks the presenter for the target's chat status. Subclasses also
 * supply the gender parameters used to pick icons and the avatar placeholder.
 */
package com.zentafen.main.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.SayHiInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;
import com.zentafen.main.view.WinkListDialog;
import com.zentafen.main.view.WinkOtherDialog;

import java.util.HashMap;

public abstract class SayHiActivity extends BaseMvpActivity<IBaseView,MainPresenter> implements IBaseView{
    protected ImageView avatarIv;
    private Button sayHiBt;
    private Button startChatBt;
    protected ImageView typeIv;
    protected TextView hiHintTv;
    protected TextView nameTv;
    protected TextView ageTv;
    /**
     * List position from the launching intent, -1 when the extra is absent; it is passed back
     * unchanged in the SayHiInfo event.
     */
    private int position;
    /**
     * Profile of the user being greeted; initViews needs the "appUserInfo" extra to be present.
     */
    protected BasicInfo appUserInfo;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_say_hi);
        return true;
    }

    @Override
    public MainPresenter createPresenter(){
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        boolean isSayHi = super.getIntent().getBooleanExtra("isSayHi",false);
        position = super.getIntent().getIntExtra("position",-1);
        appUserInfo = super.getIntent().getParcelableExtra("appUserInfo");
        TextView headerTitleTv = super.findViewById(R.id.header_layout_content_tv);
        avatarIv = super.findViewById(R.id.activity_say_hi_avatar_view);
        startChatBt = super.findViewById(R.id.activity_say_hi_start_bt);
        sayHiBt = super.findViewById(R.id.activity_say_hi_operate_bt);
        typeIv = super.findViewById(R.id.activity_say_hi_type_view);
        hiHintTv = super.findViewById(R.id.activity_say_hi_hint_tv);
        nameTv = super.findViewById(R.id.activity_say_hi_name_tv);
        ageTv = super.findViewById(R.id.activity_say_hi_age_tv);

        int gender = appUserInfo.getGender();
        int genderIcon = Tools.getUserGenderIcon(gender,getGenderParams());
        int genderBg = Tools.getUserGenderIconBg(gender,getGenderParams());
        // The same gender and subclass parameters choose the age badge's icon and background and
        // the circular placeholder shown while the avatar loads.
        int genderDefault = Tools.getUserGenderAvatarSvgCircleImg(gender, getGenderParams());

        ageTv.setBackgroundResource(genderBg);
        ageTv.setCompoundDrawablesWithIntrinsicBounds(genderIcon,0,0,0);

        // Glide applies these transformations in the listed order, cropping the avatar to a circle
        // and then centre-cropping the result.
        Transformation[] transformation = new Transformation[] {
                new CircleCrop(), new CenterCrop()
        };
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(genderDefault);
        requestOptions.transform(transformation);
        Glide.with(App.mContext)
                .load(appUserInfo.getCropUrl(150))
                .apply(requestOptions)
                .into(avatarIv);

        nameTv.setText(appUserInfo.getNickName());
        headerTitleTv.setText(R.string.lab_say_hi_txt);
        sayHiObject(isSayHi);
    }

    private void sayHiObject(boolean isSayHi){
        // Two looks: not yet greeted, with the say-hi button visible and a hollow start-chat
        // button in the primary colour; already greeted, with the say-hi button gone and a filled
        // start-chat button with white text. Nothing here makes the say-hi button visible again,
        // so once hidden it stays hidden on this screen instance.
        if(!isSayHi){
            startChatBt.setBackgroundResource(R.drawable.android_theme_hollow_ripple_circle_style);
            startChatBt.setTextColor(ContextCompat.getColor(App.mContext,R.color.colorPrimary));
            hiHintTv.setText(UIHelper.getString(R.string.lab_not_say_hi_hint,appUserInfo.getNickName()));
        } else {
            sayHiBt.setVisibility(View.GONE);
            startChatBt.setTextColor(Color.WHITE);
            startChatBt.setBackgroundResource(R.drawable.android_theme_ripple_circle_style);
            hiHintTv.setText(UIHelper.getString(R.string.lab_say_hi_hint,appUserInfo.getNickName()));
        }
    }

    @Override
    protected void initListener() {
        sayHiBt.setOnClickListener(new ClickListener());
        startChatBt.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if(v.getId() == R.id.activity_say_hi_operate_bt){
            startWinkList();
        } else if(v.getId() == R.id.activity_say_hi_start_bt){
            // VIP users open the chat at once; others wait for the "findRongUser" reply handled in
            // findDataCallBack.
            if(AppUserManager.Instance().isVipFlag()){
                startChatActivity();
            }else{
                mPresenter.findRongUser(appUserInfo.getUserId(),true);
            }
        }
    }

    protected abstract void startChatActivity();

    private void startWinkList(){
        WinkListDialog winkListDialog = new WinkListDialog();
        Bundle bundle = new Bundle();
        String[] item = UIHelper.getStringArray(R.array.say_hi_common_words);
        bundle.putString("title",UIHelper.getString(R.string.lab_send_wink_title));
        bundle.putStringArray("items",item);
        winkListDialog.setArguments(bundle);
        winkListDialog.setOnItemClickListener(new WinkListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(String content) {
                // The "other" entry is recognised by comparing its text with the lab_other string,
                // so that entry in say_hi_common_words must match it exactly; any other phrase is
                // logged with its text and sent as is.
                if(UIHelper.getString(R.string.lab_other).equals(content)){
                   startWinkOther();
                }else {
                    HashMap<String,String> map = new HashMap<>();
                    map.put("winkContent",content);
                    Tools.statisticsEvent("SayHi_fast_send",map);
                    mPresenter.sayHi(appUserInfo.getUserId(),content,false,true);
                }
            }
        });
        // commitAllowingStateLoss lets the dialog be added even after the activity's state has
        // been saved.
        FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
        ft.add(winkListDialog,"winkListDialog");
        ft.commitAllowingStateLoss();
    }

    private void startWinkOther(){
        WinkOtherDialog winkOtherDialog = new WinkOtherDialog();
        winkOtherDialog.setOnConfirmListener(new WinkOtherDialog.OnConfirmListener() {
            @Override
            public void getValue(String content) {
                // Custom text is sent with the same flags as a preset phrase; only the statistics
                // event differs.
                Tools.statisticsEvent("SayHi_div_send");
                mPresenter.sayHi(appUserInfo.getUserId(),content,false,true);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("title",UIHelper.getString(R.string.lab_send_wink_title));
        winkOtherDialog.setArguments(bundle);
        FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
        ft.add(winkOtherDialog,"winkOtherDialog");
        ft.commitAllowingStateLoss();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Only a reply that reports success with code 200 is handled by tag; every other reply
        // shows its failure toast.
        if(result.isSuccess() && result.getCode() == 200){
            if("sayHi".equals(result.getTag())){
                SayHiInfo sayHiInfo = new SayHiInfo(appUserInfo.getUserId(),position);
                EventBusManager.Instance().post(sayHiInfo);
                UIHelper.showToast(R.string.lab_success);
                sayHiObject(true);
            } else if("findRongUser".equals(result.getTag())){
                // The reply data is parsed as an ObjectUserInfo; its chat flag decides between
                // opening the chat and calling UIHelper.startPlayActivity with the
                // "Message_upgrade_success" event.
                ObjectUserInfo objectUserInfo = new Gson().fromJson(result.getData(),ObjectUserInfo.class);
                if(objectUserInfo.isChatFlag()){
                    startChatActivity();
                }else{
                    UIHelper.startPlayActivity("Message_upgrade_success", 2);
                }
            }
        }else{
            UIHelper.showToast(result,R.string.network_request_failed);
        }
    }

    protected abstract int[] getGenderParams();
}
