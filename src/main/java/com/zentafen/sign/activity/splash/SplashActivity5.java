/*
 * Runs a login screen with visitor login, Google login, a hidden id-entry login and an agreement
 * line with two tappable links. Visitor login sends a device id that is created once and saved,
 * and id entry sends the typed text; both go straight to the presenter without Firebase. Google
 * sign-in, and the Facebook callbacks registered here, first sign in to Firebase. They then send
 * the Firebase ID token, uid and display name to the presenter's frLogin. Activity results are
 * routed by request code to the Facebook callback manager or to the Google result parser.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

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
import com.zentafen.library.data.DeviceHelper;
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
import java.util.UUID;

/**
 * Abstract. It is itself the FacebookCallback that initViews registers with LoginManager.
 */
public abstract class SplashActivity5 extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView, View.OnLongClickListener,
        FacebookCallback<LoginResult> {

    private CallbackManager callbackManager;
    private View googleLoginView;
    private View visitorLoginView;
    private TextView userAgreementTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_splash5);
        return true;
    }

    @Override
    protected void initViews() {
        // The manager must exist before registerCallback below. onActivityResult forwards request
        // code 64206 results to it.
        callbackManager = CallbackManager.Factory.create();
        /**
         * 注册FB登录回调
         */
        LoginManager.getInstance().registerCallback(callbackManager, this);
        userAgreementTv = super.findViewById(R.id.activity_splash_user_agreement_tv);
        visitorLoginView = super.findViewById(R.id.activity_splash_visitor_login_bt);
        googleLoginView = super.findViewById(R.id.activity_splash_google_login_bt);

        // Turns the agreement text into two underlined white links; see initAgreement.
        initAgreement(userAgreementTv, Color.WHITE);

        //如果用户信息存在，则清除用户信息，保证是未登录状态
        AppUserManager.Instance().setUserInfo(null);

        initVestView();
    }

    private void initVestView() {
        // The id layout is hidden on every start. Its inner view still gets a listener that reads
        // the EditText at tap time.
        View vestLayout = super.findViewById(R.id.activity_splash_vest_view_layout);
        View vestView = super.findViewById(R.id.activity_splash_vest_login_view);
        EditText vestIdEt = super.findViewById(R.id.activity_splash_vest_id_et);
        vestLayout.setVisibility(View.GONE);
        vestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = vestIdEt.getText().toString();
                // Empty input is ignored. Otherwise the typed id is sent with login type 7,
                // without Firebase.
                if (!StringUtils.isEmpty(id)) {
                    authLogin(id, 7);
                }
            }
        });

    }

    @Override
    protected void initListener() {
        // Only the visitor and Google buttons get clickListener here.
        visitorLoginView.setOnClickListener(clickListener);
        googleLoginView.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_splash_visitor_login_bt) {

            DeviceHelper akData = new DeviceHelper();
            /**
             * 获取当前设备的唯一标识符，没有则生成并保存
             */
            String userDeviceId = akData.getUserDeviceId();
            // On first use the stored id is empty, so a random UUID is saved. Later visitor logins
            // read back and send that same id.
            if (StringUtils.isEmpty(userDeviceId)) {
                userDeviceId = UUID.randomUUID().toString();
                akData.insertUserDeviceId(userDeviceId);
            }

            // Visitor login skips Firebase: the device id goes straight to the presenter with
            // login type 6.
            authLogin(userDeviceId, 6);

        } else if (v.getId() == R.id.activity_splash_google_login_bt) {
            googleLogin();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        super.startActivity(new Intent(this, UpdateLinkActivity.class));
        // Returning true marks the long press as consumed.
        return true;
    }

    /**
     * google 登录
     */
    private void googleLogin() {
        // Asks Google for an ID token for the client id in resources, because
        // firebaseAuthWithGoogle needs it. The result returns in onActivityResult under 64205.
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

        // A token counts only if it is present and not expired; otherwise the Facebook login flow
        // runs.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        if (isLoggedIn) {
            /**
             * 查看用户是否对该应用授权过
             */
            AccessToken accessToken1 = AccessToken.getCurrentAccessToken();
            Set<String> permissions = accessToken1.getPermissions();
            // A live token holding public_profile goes straight to Firebase. Otherwise the
            // permission is requested again.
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
    private void authLogin(FirebaseUser firebaseUser, int loginType) {
        //从firebase 获取idToken
        Task<GetTokenResult> tokenTask = firebaseUser.getIdToken(false);
        // The result is read once the token task completes, which may need a token refresh.
        tokenTask.addOnCompleteListener(this, new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (!task.isSuccessful() || task.getResult() == null) {
                    // The failure toast matches the provider: type 2 comes from
                    // firebaseAuthWithFb, and 5 comes from firebaseAuthWithGoogle.
                    UIHelper.showToast(loginType == 2 ? R.string.facebook_oauth_error : R.string.google_oauth_error);
                    return;
                }
                String idToken = task.getResult().getToken();

                // Token, uid and display name are sent with the login type through the
                // two-argument frLogin.
                String name = firebaseUser.getDisplayName();
                String uId = firebaseUser.getUid();

                //封装第三方用户登录信息
                FireBaseInfo fireBaseInfo = new FireBaseInfo(idToken, uId, name, loginType);
                //第三方登录
                mPresenter.frLogin(fireBaseInfo, true);
            }
        });
    }

    /**
     * Handles ids that never went through Firebase: visitor type 6 and typed id type 7. The
     * FireBaseInfo is built from id and type only and sent through the three-argument frLogin.
     */
    private void authLogin(String id, int loginType) {
        //游客Id登录
        FireBaseInfo fireBaseInfo = new FireBaseInfo(id, loginType);
        mPresenter.frLogin(fireBaseInfo,false, true);
    }

    /**
     * 配置权限，请求用户授权
     */
    private void requestFbPermission() {
        //facebook  请求公开资料
        List<String> permissionList = Collections.singletonList("public_profile");
        // The outcome returns through onActivityResult, then callbackManager, then onSuccess,
        // onCancel or onError.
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
        // Only 64206 and 64205 get handling here; other codes reach only the super call.
        if (requestCode == 64206) {
            //交给FB回调处理登录结果
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 64205) {
            //google 登录 认证 授权
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult throws ApiException on a failed or cancelled sign-in. Any exception in
                // this block shows the Google error toast, and Firebase is not contacted.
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
        // The dialog is dismissed first in the listener, so it closes on both success and failure.
        // The activity-bound listener is dropped when the activity stops.
        super.showDialog(false);
        // Only the Google ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        dismissDialog();
                        // On success the now-current Firebase user goes to authLogin with type 5.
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
        // Same shape as the Google method, but the credential comes from the Facebook access token
        // string and type 2 is used on success.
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

    /**
     * 用户协议
     *
     * @param contentTv
     * @param color
     */
    public void initAgreement(TextView contentTv, int color) {
        // Both titles must occur in the text, because each span runs from the title's first
        // indexOf position over its length. For example, "Terms" in "Agree to Terms" spans 9 to
        // 14.
        String content = contentTv.getText().toString();
        SpannableString spanString = new SpannableString(content);

        String privacy = UIHelper.getString(R.string.privacy_policy);
        String service = UIHelper.getString(R.string.service_agreement);

        String url = Tools.getCompleteUrl("terms");
        TxtClickListener listener2 = new TxtClickListener(service, url);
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
     * Forwards span taps to its listener and draws the span underlined in the given color.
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
     * On tap, opens the titled page through an ACTION_VIEW deep link built from the app's process
     * name.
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
        // Each activity gets its own SignPresenter, which receives the frLogin calls above.
        return new SignPresenter();
    }
}
