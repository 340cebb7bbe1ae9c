/*
 * Offers Google and Facebook sign-in on a splash screen, trades the provider token for a Firebase
 * session, then sends the Firebase ID token to the backend through SignPresenter. Google goes
 * googleLogin, onActivityResult with code 64205, then firebaseAuthWithGoogle; Facebook goes
 * fbLogin, straight to firebaseAuthWithFb when a valid token with public_profile exists, otherwise
 * through LoginManager, callbackManager and onSuccess. Both Firebase paths end in authLogin, which
 * sends a FireBaseInfo to frLogin. findDataCallBack then hands unregistered users to the
 * subclass's startRegisterActivity, or stores the user and opens the main screen.
 */
package com.zentafen.sign.activity.splash;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.activity.UpdateLinkActivity;
import com.zentafen.sign.entity.FireBaseInfo;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * function: 启动页
 */
public abstract class SplashActivity3 extends BaseMvpActivity<IBaseView, SignPresenter> implements
        IBaseView, View.OnLongClickListener, FacebookCallback<LoginResult> {

    /**
     * Looked up in initViews and given listeners in initListener, so initViews must run first.
     */
    private View googleLoginView;
    private View fbLoginView;
    private TextView userAgreementTv;

    /**
     * Created in initViews; onActivityResult dereferences it for request code 64206, so it relies
     * on initViews having run before any result arrives.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_splash3);
        return true;
    }

    @Override
    protected void initViews() {
        // 创建实例
        callbackManager = CallbackManager.Factory.create();
        // Makes this activity the receiver of Facebook login outcomes, so onSuccess, onCancel and
        // onError below are called from callbackManager.onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, this);

        userAgreementTv = super.findViewById(R.id.activity_splash_user_agreement_tv);
        googleLoginView = super.findViewById(R.id.activity_splash_google_login_bt);
        fbLoginView = super.findViewById(R.id.activity_splash_fb_login_bt);

        // Agreement links on this screen are drawn white rather than in a theme colour.
        initAgreement(userAgreementTv, Color.WHITE);
        // Sets the user held by AppUserManager to null whenever this screen builds its views,
        // before any sign-in starts.
        AppUserManager.Instance().setUserInfo(null);

    }

    @Override
    protected void initListener() {
        // onDelayClick below tells the two buttons apart by view id.
        googleLoginView.setOnClickListener(clickListener);
        fbLoginView.setOnClickListener(clickListener);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true marks the long press as consumed, so no ordinary click follows it.
        startActivity(new Intent(this, UpdateLinkActivity.class));
        return true;
    }

    @Override
    protected void onDelayClick(View v) {
        // 登录
        if (v.getId() == R.id.activity_splash_fb_login_bt) {
            fbLogin();
        } else if (v.getId() == R.id.activity_splash_google_login_bt){
            googleLogin();
        }
    }

    /**
     * function: Google登录
     */
    private void googleLogin() {
        //获取Android Client ID
        String googleClientId = UIHelper.getString(R.string.google_client_id);
        //配置登录参数
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleClientId)
                .requestEmail()
                .build();
        // 客户端
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        // 跳转到授权页面
        startActivityForResult(client.getSignInIntent(), 64205);
    }

    /**
     * function: FacebookSDK的授权流程分为未授权状态，已授权状态和token过期状态
     */
    private void fbLogin() {

        // Three cases: no token or an expired one asks for permission; a live token without
        // public_profile also asks; a live token that has it goes straight to Firebase.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // 未授权,
        if ((accessToken == null || accessToken.isExpired())) {
            // 引导授权
            requestFbPermission();
        }
        //  已授权,请求用户基础信息
        else {
            // Reads the same current token again; it is non-null here because the branch above
            // excluded null.
            Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
            if (null == permissions || !permissions.contains("public_profile")) {
                // 引导授权
                requestFbPermission();
            } else {
                // 认证登录
                firebaseAuthWithFb(accessToken);
            }
        }
    }

    /**
     * function: 指定类型认证登录
     */
    @SuppressWarnings("ConstantConditions")
    private void authLogin(FirebaseUser user, int identityType) {

        // The token is read only once the task has completed; a failed task ends with a toast.
        user.getIdToken(false).addOnCompleteListener(this, new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                // A missing result is treated like a failure, so getResult() below is never null.
                if (!task.isSuccessful() || task.getResult() == null) {
                    UIHelper.showToast(R.string.network_request_failed);
                    return;
                }
                // getIdToken(false) lets Firebase return its cached token unless it has expired,
                // rather than forcing a refresh.
                String authToken = task.getResult().getToken();
                String nickName = user.getDisplayName();
                // The Firebase uid is sent as the open id; the display name may be null for
                // accounts without one.
                String openId = user.getUid();

                // 请求登录接口
                FireBaseInfo info = new FireBaseInfo(authToken, openId, nickName, identityType);
                // findDataCallBack casts its obj back to FireBaseInfo, so the presenter is
                // expected to return this request object with the frLogin result.
                mPresenter.frLogin(info, true);
            }
        });
    }

    /**
     * function: 请求授权
     */
    private void requestFbPermission() {
        // Only public_profile is requested, matching the check in fbLogin; the outcome returns
        // through onActivityResult and callbackManager.
        List<String> permissionNeeds = Collections.singletonList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    /**
     * Called after a successful permission request; the new token goes to Firebase exactly as an
     * existing valid token does in fbLogin.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        // 认证登录
        firebaseAuthWithFb(loginResult.getAccessToken());
    }

    @Override
    public void onCancel() {
        UIHelper.showToast(R.string.facebook_oauth_cancel);
    }

    @Override
    public void onError(FacebookException exception) {
        UIHelper.showToast(R.string.facebook_oauth_error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // facebook登录回调
        if (requestCode == 64206) {
            // Facebook results go to callbackManager, which calls onSuccess, onCancel or onError
            // on this activity.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Google登录回调
        else if (requestCode == 64205) {
            try {
                // getResult(ApiException.class) throws when Google sign-in failed or was
                // cancelled; any exception here, including one from a null account, ends in the
                // error toast.
                GoogleSignInAccount account = GoogleSignIn
                        .getSignedInAccountFromIntent(data)
                        .getResult(ApiException.class);
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (Exception e) {
                UIHelper.showToast(R.string.google_oauth_error);
            }
        }

        // super runs for every request code, after the Facebook and Google cases are handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * function: 认证登录
     * ①Create FirebaseCredential
     * 调用GoogleAuthProvider的getCredential方法，得到AuthCredential，这个就是给FirebaseAuth用户认证使用的凭据；
     * ②FirebaseAuth先调用getInstance，拿到FirebaseAuth实例auth，调用它的signInWithCredential函数，传入第一步中得到的AuthCredential credential；
     * ③注册signInWithCredential后续回调，在这判断task是否成功
     * ④task成功之后，会有一个user，通过这个user拿到用户头像，昵称等等；
     */
    private void firebaseAuthWithGoogle(String googleToken) {

        // 显示加载动画
        showDialog(false);

        //获取用户凭证
        AuthCredential credential = GoogleAuthProvider.getCredential(
                googleToken, null);
        // The Google ID token becomes a Firebase credential above, with the access-token argument
        // left null.
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // The listener is scoped to this activity, so Play services removes it when the activity
        // stops.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(SplashActivity3.this,
                        new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {

                                // 隐藏加载动画
                                dismissDialog();

                                // dismissDialog runs before this check, so the dialog closes on
                                // both outcomes; on success the Firebase user goes to authLogin
                                // with identity type 5.
                                if (task.isSuccessful()) {
                                    // Sign in success, update UI with the signed-in user's information
                                    authLogin(mAuth.getCurrentUser(), 5);
                                } else {
                                    // If sign in fails, display a message to the user.
                                    UIHelper.showToast(R.string.google_oauth_error);
                                }
                            }
                        });
    }

    /**
     * Mirrors firebaseAuthWithGoogle with a credential built from the Facebook access-token
     * string, passing identity type 2 to authLogin and using the Facebook error toast on failure.
     */
    private void firebaseAuthWithFb(AccessToken token) {

        // 显示加载动画
        showDialog(false);

        //获取用户凭证
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(SplashActivity3.this,
                        new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {

                                // 隐藏加载动画
                                dismissDialog();

                                if (task.isSuccessful()) {
                                    // Sign in success, update UI with the signed-in user's information
                                    authLogin(mAuth.getCurrentUser(), 2);

                                } else {
                                    // If sign in fails, display a message to the user.
                                    UIHelper.showToast(R.string.facebook_oauth_error);
                                }
                            }
                        });
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // 登录
        if ("frLogin".equals(result.getTag())) {

            // 未注册
            if (result.getCode() == 10201) {
                // obj is cast to FireBaseInfo, so for the frLogin tag it has to be the request
                // object built in authLogin.
                FireBaseInfo info = (FireBaseInfo) obj;
                // Code 10201 sends the user to registration with the identity type, open id and
                // nickname taken from that request.
                startRegisterActivity(info.getIdentityType(), info.getOpenId(),
                        info.getNickName());
            }
            // 已注册
            else {
                // All three must hold: success flag, code 200 and non-empty data; otherwise a
                // toast is built from the result and network_request_failed.
                if (result.isSuccess() && result.getCode() == 200
                        && !StringUtils.isEmpty(result.getData())) {
                    BasicInfo info = null;
                    // The parsed user must be a BasicInfo with a non-empty user id; if either
                    // check fails nothing further happens, with no toast and no navigation.
                    BaseInfo baseInfo = AppUserManager.Instance().getBaseInfo(result.getData());
                    if (baseInfo != null)
                        info = (BasicInfo) baseInfo;
                    if (info != null && !StringUtils.isEmpty(info.getUserId())) {
                        // Copies the identity type (5 after Google, 2 after Facebook) onto the
                        // parsed user before it is stored, and the Rong token is read only after
                        // that store.
                        info.setIdentityType(((FireBaseInfo) obj).getIdentityType());

                        // 登录
                        AppUserManager.Instance().setUserInfo(info);

                        // 登录rongCloud
                        String rongToken = AppUserManager.Instance().getRyToken();
                        ((App) App.mContext).connectRong(rongToken);

                        // 跳转到主页面
                        ARouter.getInstance().build("/app/MainActivity").navigation();
                        // finish runs after the main screen is requested, so pressing back there
                        // does not return to this splash.
                        super.finish();
                    }
                } else {
                    UIHelper.showToast(result, R.string.network_request_failed);
                }
            }
        }
    }

    /**
     * function: 启动注册页面
     */
    protected abstract void startRegisterActivity(int identityType, String openId, String nickName);

    /**
     * function: 初始化协议
     */
    public void initAgreement(TextView textView, int colorPrimary) {
        // Same precondition as elsewhere: the text must contain both phrases, because each span
        // starts at the first indexOf match and a missing phrase gives -1, which setSpan rejects.
        String str = textView.getText().toString();
        SpannableString spannableString = new SpannableString(str);
        String privacy_policy = UIHelper.getString(R.string.privacy_policy);
        String service_agreement = UIHelper.getString(R.string.service_agreement);

        // "服务协议",
        String terms = Tools.getCompleteUrl("terms");
        TxtClickListener terms_listener = new TxtClickListener(service_agreement, terms);
        spannableString.setSpan(new Clickable(terms_listener, colorPrimary), str
                        .indexOf(service_agreement),
                str.indexOf(service_agreement) + service_agreement.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 隐私政策
        String privacy = Tools.getCompleteUrl("privacy");
        TxtClickListener pager_listener = new TxtClickListener(privacy_policy, privacy);
        spannableString.setSpan(new Clickable(pager_listener, colorPrimary), str
                        .indexOf(privacy_policy),
                str.indexOf(privacy_policy) + privacy_policy.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod delivers taps to the ClickableSpan objects; the transparent highlight
        // hides the flash behind a tapped link.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Click handler for one agreement phrase, holding the title and URL that become the web page
     * request.
     */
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
            // If no activity handles this scheme and path, startActivity throws
            // ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Private inner span that forwards taps to its listener and draws underlined text in the given
     * colour.
     */
    private class Clickable extends ClickableSpan {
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
            // Base styling first, so the underline and colour set next take effect over it.
            super.updateDrawState(ds);
            ds.setUnderlineText(true);//设置下划线
            ds.setColor(color);//设置字体的颜色
        }
    }

    @Override
    public SignPresenter createPresenter() {
        // Returns a new SignPresenter, the presenter type whose frLogin authLogin calls through
        // mPresenter.
        return new SignPresenter();
    }
}
