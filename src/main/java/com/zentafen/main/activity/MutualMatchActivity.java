/*
 * Shows a full-window, dialog-like screen announcing a mutual match with the user named in the
 * launching Uri, and lets the user send that person a first message. initViews reads userId,
 * nickName and avatarUrl from the Uri query, starts the logo animation at once and loads the
 * cropped avatar 1.5 seconds later. Tapping the text view opens an input dialog whose result is
 * written back into it. Sending passes that text to the presenter's sayHi, and findDataCallBack
 * answers a successful "sayHi" reply by broadcasting a SayHiInfo and closing the screen. userId is
 * the state shared by reading the Uri, sending and the broadcast.
 */
package com.zentafen.main.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.SayHiInfo;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;
import com.zentafen.main.view.InputMethodDialog;

public abstract class MutualMatchActivity extends BaseMvpActivity<IBaseView,MainPresenter> implements IBaseView{
    private TextView nameTv;
    private TextView contentTv;
    private View sendView;
    private View cancelView;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The statistics event is recorded before super.onCreate runs, once for every creation of
        // this screen.
        Tools.statisticsEvent("Match_success");
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    public MainPresenter createPresenter(){
        return new MainPresenter();
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_mutual_match);
        activityDialogStyle();
        return true;
    }

    private void activityDialogStyle(){
        // Stretches the window to fill the screen and centres it; setFinishOnTouchOutside(false)
        // keeps a touch outside the content from closing it.
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        // The activity must be started with a data Uri; userId, nickName and avatarUrl come from
        // its query parameters, and a parameter that is absent yields null.
        Uri uri = super.getIntent().getData();
        userId = uri.getQueryParameter("userId");
        String nickName = uri.getQueryParameter("nickName");
        String avatarUrl = uri.getQueryParameter("avatarUrl");

        nameTv = super.findViewById(R.id.activity_mutual_match_name_tv);
        sendView = super.findViewById(R.id.activity_mutual_match_send_view);
        contentTv = super.findViewById(R.id.activity_mutual_match_content_tv);
        ImageView coverIv = super.findViewById(R.id.activity_mutual_match_cover_iv);
        cancelView = super.findViewById(R.id.activity_mutual_match_cancel_view);
        ImageView logoIv = super.findViewById(R.id.activity_mutual_match_logo_iv);

        // The formatted string is parsed as HTML, so markup in the resource template is rendered
        // rather than shown as text.
        nameTv.setText(Html.fromHtml(UIHelper.getString(R.string.lab_name_likes_you_too,nickName)));
        delayedShowCover(avatarUrl,coverIv);
        showMatchAnimation(logoIv);
    }

    private void delayedShowCover(String userAvatar, ImageView coverIv){
        // The cover load is posted 1500 ms later on a Handler bound to the calling thread's
        // looper, so it starts after the logo animation has begun; Glide is given the application
        // context, so the request is tied to the application's lifecycle rather than this
        // activity's.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(android.R.color.transparent);
                requestOptions.transform(new CenterCrop());
                Glide.with(App.mContext)
                        .load(getCropAvatar(userAvatar,300))
                        .apply(requestOptions)
                        .into(coverIv);
            }

            // Appends an OSS resize parameter for a square image of the given size
            public String getCropAvatar(String url, int size) {
                // For url "a.jpg" and size 300 this returns
                // "a.jpg?x-oss-process=image/resize,m_fixed,h_300,w_300"; a null or empty url is
                // returned unchanged.
                return !StringUtils.isEmpty(url) ? url + "?x-oss-process=image/resize,m_fixed,h_" + size + ",w_" + size : url;
            }
        },1500);
    }

    private void showMatchAnimation(View target){
        Animation animation = AnimationUtils.loadAnimation(App.mContext, R.anim.anim_match_show);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // setFillAfter keeps the logo in the animation's final state instead of snapping back when
        // it ends.
        animation.setFillAfter(true);
        target.startAnimation(animation);
    }

    @Override
    protected void initListener() {
        cancelView.setOnClickListener(new ClickListener());
        contentTv.setOnClickListener(new ClickListener());
        sendView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Branches on the id of the clicked view, covering the three views given listeners in
        // initListener.
        if(v.getId() == R.id.activity_mutual_match_cancel_view){
           MutualMatchActivity.super.finish();
        } else if(v.getId() == R.id.activity_mutual_match_content_tv){
            FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
            InputMethodDialog inputMethodDialog = new InputMethodDialog();
            // The dialog's result replaces the text view's content; when isClick is true the send
            // view is clicked programmatically, firing its listener just as a tap would.
            inputMethodDialog.setOnInputListener(new InputMethodDialog.OnInputListener() {
                @Override
                public void onResult(String result, boolean isClick) {
                    contentTv.setText(result);
                    if(isClick){
                        sendView.performClick();
                    }
                }
            });
            String content = contentTv.getText().toString();
            Bundle bundle = new Bundle();
            bundle.putString("content",content);
            inputMethodDialog.setArguments(bundle);
            ft.add(inputMethodDialog,"inputMethodDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity's state has
            // been saved, where commit would throw.
            ft.commitAllowingStateLoss();
        } else if(v.getId() == R.id.activity_mutual_match_send_view){
            String content = contentTv.getText().toString();
            // Empty text is never sent; a toast asks for content instead.
            if(!StringUtils.isEmpty(content)){
               mPresenter.sayHi(userId,content,true,true);
            }else{
                UIHelper.showToast(R.string.not_submit_content);
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // A reply counts as successful only when isSuccess is true and the code is 200; any other
        // reply shows its failure toast, while a successful reply with a tag other than "sayHi" is
        // ignored.
        if(result.isSuccess() && result.getCode() == 200){
            if("sayHi".equals(result.getTag())){
                Tools.statisticsEvent("Match_send_message_success");
                // Posts -1 in the position slot, where SayHiActivity posts the position it was
                // launched with.
                SayHiInfo sayHiInfo = new SayHiInfo(userId,-1);
                EventBusManager.Instance().post(sayHiInfo);
                UIHelper.showToast(R.string.lab_success);
                MutualMatchActivity.super.finish();
            }
        }else{
            UIHelper.showToast(result,R.string.network_request_failed);
        }
    }

    protected abstract int[] getGenderParams();

}
