package com.zentafen.sign.activity.splash;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;

import java.util.Locale;

/**
 * function: 启动页
 */
@Route(path = "/sign/SplashActivity2")
public class SplashActivity2 extends BaseActivity {

    /**
     * Assigned in initViews and dereferenced in initListener, so initViews has to run before
     * initListener.
     */
    private TextView loginTv;
    private View signUpEmailView;
    private TextView userAgreementTv;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_splash2);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarTint();
    }

    @Override
    protected void initViews() {
        loginTv = super.findViewById(R.id.activity_splash_login_tv);
        signUpEmailView = super.findViewById(R.id.activity_splash_sign_up_email_view);
        userAgreementTv = super.findViewById(R.id.activity_splash_user_agreement_tv);


        // Resolved against this activity's theme and used as the text colour of both agreement
        // links.
        int colorC5C5C5 = ContextCompat.getColor(this, R.color.colorC5C5C5);
        // 添加下划线
        loginTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Runs after userAgreementTv is assigned, because initAgreement reads that view's current
        // text to place its spans.
        initAgreement(userAgreementTv, colorC5C5C5);

        // Sets the user held by AppUserManager to null each time this screen builds its views.
        AppUserManager.Instance().setUserInfo(null);
        // setFlags above replaced every paint flag with the underline flag alone, so anti-aliasing
        // has to be switched back on afterwards.
        loginTv.getPaint().setAntiAlias(true);
    }

    @Override
    protected void initListener() {
        signUpEmailView.setOnClickListener(new BaseActivity.ClickListener());
        loginTv.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // 登录
        if (v.getId() == R.id.activity_splash_login_tv) {
            ARouter.getInstance().build("/app/LoginActivity").navigation();
        }
        // 注册
        else if (v.getId() == R.id.activity_splash_sign_up_email_view) {
            ARouter.getInstance().build("/app/RegisterActivity").navigation();
        }
    }

    /**
     * Span that forwards taps to the wrapped listener and draws its text underlined in the given
     * colour.
     */
    public static class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        private int color;

        public Clickable(View.OnClickListener l, int color) {
            mListener = l;
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The base link styling runs first, so the underline and colour set next override it.
            super.updateDrawState(ds);
            ds.setUnderlineText(true);//设置下划线
            ds.setColor(color);//设置字体的颜色
        }
    }

    /**
     * function: 初始化协议
     */
    public void initAgreement(TextView textView, int color) {
        // The text must already contain both phrases: spans are placed at the first indexOf match,
        // and an absent phrase gives a start of -1, which setSpan rejects. For example, in "Read
        // Terms" with the phrase "Terms", indexOf gives 5 and the span covers 5 to 10.
        String str = textView.getText().toString();
        SpannableString spannableString = new SpannableString(str);
        String privacy_policy = UIHelper.getString(R.string.privacy_policy);
        String service_agreement = UIHelper.getString(R.string.service_agreement);

        // "服务协议",
        String terms = Tools.getCompleteUrl("terms");
        TxtClickListener terms_listener = new TxtClickListener(service_agreement, terms);
        spannableString.setSpan(new Clickable(terms_listener, color), str
                        .indexOf(service_agreement),
                str.indexOf(service_agreement) + service_agreement.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 隐私政策
        String privacy = Tools.getCompleteUrl("privacy");
        TxtClickListener pager_listener = new TxtClickListener(privacy_policy, privacy);
        spannableString.setSpan(new Clickable(pager_listener, color), str
                        .indexOf(privacy_policy),
                str.indexOf(privacy_policy) + privacy_policy.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod is what delivers taps on the text to the ClickableSpan objects;
        // without it the links would not react.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background that would otherwise flash behind a tapped
        // link.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public class TxtClickListener extends NoDoubleClickListener {
        public String title;
        public String webUrl;

        public TxtClickListener(String title, String url) {
            this.title = title;
            this.webUrl = url;
        }

        @Override
        public void onNoDoubleClick(View view) {
            WebInfo info = new WebInfo(title, webUrl);
            Uri uri = Uri.parse("senior://"
                    + getApplicationInfo().processName)
                    .buildUpon()
                    .appendPath("NetWeb")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("webInfoJson", new Gson().toJson(info))
                    .build();
            // Any activity registered for this scheme and path can open it; if none matches,
            // startActivity throws ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
