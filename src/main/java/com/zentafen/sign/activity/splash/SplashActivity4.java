/*
 * Runs a login screen offering Facebook, Google, email sign-up and email sign-in, plus an
 * agreement line with two tappable links. Facebook and Google sign-ins both end in a Firebase
 * credential sign-in. The signed-in Firebase user's ID token, uid and display name are then packed
 * into a FireBaseInfo and sent to the presenter's frLogin. The presenter's reply comes back in
 * findDataCallBack: one result code opens registration, while a successful response stores the
 * user, calls connectRong and opens the main screen. Activity results are routed by request code
 * either to the Facebook callback manager or to the Google result parser.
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
 * Abstract so that subclasses decide how registration opens. The activity is itself the
 * FacebookCallback registered in initViews and the long-click handler of the sign-in button.
 */
public abstract class SplashActivity4 extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView, View.OnLongClickListener, FacebookCallback<LoginResult> {

    /**
     * Created in initViews. onActivityResult forwards request code 64206 results to it, so the
     * Facebook outcome reaches onSuccess, onCancel or onError.
     */
    private CallbackManager callbackManager;
    private TextView userAgreementTv;
    private View fbLoginView;
    private View googleLoginView;
    private View emailLoginView;
    private View emailSignUpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_splash4);
        return true;
    }

    @Override
    protected void initViews() {
        // The manager must exist before registerCallback below, which binds this activity's
        // FacebookCallback methods to it.
        callbackManager = CallbackManager.Factory.create();
        userAgreementTv = super.findViewById(R.id.activity_splash_user_agreement_tv);
        emailSignUpView = super.findViewById(R.id.activity_splash_email_sign_up_bt);

        /**
         * 注册FB登录回调
         */
        LoginManager.getInstance().registerCallback(callbackManager, this);
        googleLoginView = super.findViewById(R.id.activity_splash_google_login_bt);
        emailLoginView = super.findViewById(R.id.activity_splash_sign_in_bt);
        fbLoginView = super.findViewById(R.id.activity_splash_fb_login_bt);

        // Turns the agreement text into two underlined white links; see initAgreement for how the
        // spans are placed.
        initAgreement(userAgreementTv, Color.WHITE);

        //如果用户信息存在，则清除用户信息，保证是未登录状态
        AppUserManager.Instance().setUserInfo(null);
    }

    @Override
    protected void initListener() {
        googleLoginView.setOnClickListener(clickListener);
        emailSignUpView.setOnClickListener(clickListener);
        emailLoginView.setOnClickListener(clickListener);
        // A long press on the sign-in button opens UpdateLinkActivity, while a normal tap still
        // goes through clickListener.
        emailLoginView.setOnLongClickListener(this);
        fbLoginView.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        // The branch is chosen by view id. Facebook and Google start third-party login. Sign-up
        // asks the subclass for registration with type 1 and no open id or nickname. Sign-in
        // routes to "/app/LoginActivity".
        if (v.getId() == R.id.activity_splash_fb_login_bt) {
            fbLogin();
        } else if (v.getId() == R.id.activity_splash_google_login_bt) {
            googleLogin();
        } else if (v.getId() == R.id.activity_splash_email_sign_up_bt) {
            startRegisterActivity(1, null, null);
        } else if (v.getId() == R.id.activity_splash_sign_in_bt) {
            ARouter.getInstance().build("/app/LoginActivity").navigation();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        super.startActivity(new Intent(this, UpdateLinkActivity.class));
        return true;
    }

    /**
     * google 登录
     */
    private void googleLogin() {
        // Asks Google for an ID token for the client id in resources, because
        // firebaseAuthWithGoogle needs that token. The result returns in onActivityResult under
        // 64205, which must match the code checked there. A new client is built on each click, and
        // none is kept.
        String google_client_id = UIHelper.getString(R.string.google_client_id);
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(google_client_id)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        super.startActivityForResult(signInIntent, 64205);
    }

    /**
     * 调用fb登录
     */
    private void fbLogin() {

        /**
         * 检查用户是否已经登陆过
         */
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // A token counts only if it is present and not expired; otherwise the user goes through
        // the Facebook login flow.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        if (isLoggedIn) {
            /**
             * 查看用户是否对该应用授权过
             */
            AccessToken accessToken1 = AccessToken.getCurrentAccessToken();
            Set<String> permissions = accessToken1.getPermissions();
            // A live token that already holds public_profile skips the login flow and goes
            // straight to Firebase. A token without that permission asks for it again.
            if (permissions != null && permissions.contains("public_profile")) {
                firebaseAuthWithFb(accessToken);
            } else {
                requestFbPermission();
            }
        } else {
            requestFbPermission();
        }
    }

    /**
     * 用户登录到Firebase后，使用firebase返回的用户信息，生成自己的后台需要的数据
     */
    private void authLogin(FirebaseUser firebaseUser, int identity) {
        //从firebase 获取idToken
        Task<GetTokenResult> tokenTask = firebaseUser.getIdToken(false);
        // The token is read only once the task has completed; a failed task ends with a toast.
        tokenTask.addOnCompleteListener(this, new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                // getIdToken(false) reuses the cached token unless it has expired. The listener is
                // bound to this activity, so the Tasks API drops it when the activity stops.
                if (!task.isSuccessful() || task.getResult() == null) {
                    UIHelper.showToast(R.string.network_request_failed);
                    return;
                }
                String idToken = task.getResult().getToken();

                // Identity arrives from the callers as 5 for Google and 2 for Facebook. The
                // presenter answers in findDataCallBack under the tag "frLogin", with this
                // FireBaseInfo as the object.
                String name = firebaseUser.getDisplayName();
                String uId = firebaseUser.getUid();

                //封装第三方用户登录信息
                FireBaseInfo fireBaseInfo = new FireBaseInfo(idToken, uId, name, identity);
                //第三方登录
                mPresenter.frLogin(fireBaseInfo, true);
            }
        });
    }

    /**
     * 配置权限，请求用户授权
     */
    private void requestFbPermission() {
        //facebook  请求公开资料
        List<String> permissionList = Collections.singletonList("public_profile");
        // The outcome returns through onActivityResult, then callbackManager, then onSuccess,
        // onCancel or onError here.
        LoginManager.getInstance().logInWithReadPermissions(this, permissionList);
    }

    /**
     * 回调函数
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        /**
         * 将FB登录获得的 AccessToken 转换成 Facebook 凭证，以便与 Firebase 进行身份验证
         */
        AccessToken accessToken = loginResult.getAccessToken();
        // This is the same path fbLogin takes with a reused token that already has the permission.
        firebaseAuthWithFb(accessToken);
    }

    @Override
    public void onCancel() {
        // Cancel and error only show a toast. No progress dialog is open yet, since showDialog is
        // first called in the firebaseAuth methods.
        UIHelper.showToast(R.string.facebook_oauth_cancel);
    }

    @Override
    public void onError(FacebookException error) {
        UIHelper.showToast(R.string.facebook_oauth_error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 64206 and 64205 get handling here. Any other request code reaches only the super
        // call below.
        if (requestCode == 64206) {
            //交给FB回调处理登录结果
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 64205) {
            //google 登录 认证 授权
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult throws ApiException on a failed or cancelled sign-in. Any exception in
                // this block ends in the Google error toast, and Firebase is not contacted.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String idToken = account.getIdToken();
                /**
                 * Google 登录成功后，使用用户的 Google ID 令牌创建一个 Firebase 凭据进行认证
                 */
                firebaseAuthWithGoogle(idToken);
            } catch (Exception e) {
                UIHelper.showToast(R.string.google_oauth_error);
            }
        }

        // super runs for every request code, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * google firebase 认证
     *
     * @param idToken
     */
    private void firebaseAuthWithGoogle(String idToken) {
        // The dialog stays up while Firebase signs in. The listener dismisses it before branching,
        // so it closes on both success and failure.
        super.showDialog(false);
        // Only the Google ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        dismissDialog();
                        // On success the now-current Firebase user goes on to authLogin with
                        // identity 5.
                        if (task.isSuccessful()) {
                            // Firebase 认证成功
                            authLogin(mAuth.getCurrentUser(), 5);
                        } else {
                            UIHelper.showToast(R.string.google_oauth_error);
                        }
                    }
                });
    }

    /**
     * fb Firebase 认证
     */
    private void firebaseAuthWithFb(AccessToken accessToken) {
        // Same shape as firebaseAuthWithGoogle, but the credential is built from the Facebook
        // access token string, and identity 2 is used on success.
        super.showDialog(false);
        /**
         * 将FB登录获得的 AccessToken 转换成 Facebook 凭证，以便与 Firebase 进行身份验证
         */
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        dismissDialog();
                        if (task.isSuccessful()) {
                            //用户登录到Firebase，使用firebase返回的用户信息，生成自己的后台需要的数据
                            authLogin(mAuth.getCurrentUser(), 2);
                        } else {
                            UIHelper.showToast(R.string.facebook_oauth_error);
                        }
                    }
                });
    }

    @Override
    public void findDataCallBack(Result result, Object o) {
        // Replies with any other tag are ignored. Both branches cast o to FireBaseInfo, so the
        // presenter must return the info that authLogin sent.
        if ("frLogin".equals(result.getTag())) {

            // Code 10201 goes to registration with the identity type, open id and nickname from
            // that info, and skips the success checks.
            if (result.getCode() == 10201) {
                /**
                 * firebase 用户未注册，跳转用户注册页面，并携带Firebase 数据
                 */
                FireBaseInfo info = (FireBaseInfo) o;
                startRegisterActivity(info.getIdentityType(), info.getOpenId(), info.getNickName());
                return;
            }

            // Success needs isSuccess, code 200 and non-empty data. Any other reply shows a toast
            // built from the result and network_request_failed.
            if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                //解析用户信息
                BaseInfo baseInfo = AppUserManager.Instance().getBaseInfo(result.getData());
                BasicInfo basicInfo = null;
                // getBaseInfo may return null, and the cast assumes a BasicInfo. Without a user id
                // the method ends with no toast and no navigation.
                if (baseInfo != null) {
                    basicInfo = (BasicInfo) baseInfo;
                }
                if (basicInfo != null && !StringUtils.isEmpty(basicInfo.getUserId())) {
                    //记录不同登录方式
                    basicInfo.setIdentityType(((FireBaseInfo) o).getIdentityType());
                    AppUserManager.Instance().setUserInfo(basicInfo);

                    /**
                     * 连接融云服务
                     */
                    String ryToken = AppUserManager.Instance().getRyToken();
                    ((App) App.mContext).connectRong(ryToken);
                    // The user is stored before the token is read and connectRong is called. The
                    // main screen opens only after both, and finish closes this screen.
                    ARouter.getInstance().build("/app/MainActivity").navigation();
                    super.finish();
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    /**
     * Called with type 1 and nulls from the sign-up button. Otherwise it is called with the
     * identity, open id and nickname from a frLogin reply.
     */
    protected abstract void startRegisterActivity(int loginType, String openId, String nickName);


    /**
     * 用户协议
     *
     * @param contentTv
     * @param color
     */
    public void initAgreement(TextView contentTv, int color) {
        // Both titles must occur in the text, because each span runs from the title's first
        // indexOf position over its length. For example, in "Agree to Terms" the title "Terms"
        // spans 9 to 14.
        String content = contentTv.getText().toString();
        SpannableString spanString = new SpannableString(content);

        String privacy = UIHelper.getString(R.string.privacy_policy);
        String service = UIHelper.getString(R.string.service_agreement);

        String url = Tools.getCompleteUrl("terms");
        TxtClickListener listener2 = new TxtClickListener(service, url);
        // The service title links to the URL from Tools.getCompleteUrl("terms").
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        spanString.setSpan(new Clickable(listener2, color), content.indexOf(service), content.indexOf(service) + service.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String url1 = Tools.getCompleteUrl("privacy");
        TxtClickListener listener1 = new TxtClickListener(privacy, url1);
        spanString.setSpan(new Clickable(listener1, color), content.indexOf(privacy), content.indexOf(privacy) + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentTv.setText(spanString);
        // LinkMovementMethod lets the ClickableSpans receive taps. The transparent highlight hides
        // the tap background.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Forwards span taps to a View.OnClickListener. It draws the span underlined in the given
     * color on top of the default link styling from super.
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
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(color);
        }
    }

    /**
     * On tap, opens a web page described by title and webUrl through an ACTION_VIEW deep link
     * rather than a direct activity start.
     */
    public class TxtClickListener extends NoDoubleClickListener {
        public String title, webUrl;

        public TxtClickListener(String title, String webUrl) {
            this.title = title;
            this.webUrl = webUrl;
        }

        @Override
        public void onNoDoubleClick(View view) {
            WebInfo netWebBackInfo = new WebInfo(title, webUrl);
            Uri authorizationUri = Uri.parse("senior://" + getApplicationInfo().processName)
                    .buildUpon()
                    .appendPath("NetWeb")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("webInfoJson", new Gson().toJson(netWebBackInfo))//传递WebInfo对象的json字符串
                    .build();
            startActivity(new Intent(Intent.ACTION_VIEW, authorizationUri));
        }
    }

    @Override
    public SignPresenter createPresenter() {
        // Each activity gets its own SignPresenter. Its frLogin replies arrive in
        // findDataCallBack.
        return new SignPresenter();
    }
}
