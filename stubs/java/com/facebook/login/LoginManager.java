// Stand-in for the Facebook login SDK. logInWithReadPermissions opens the sign-in stand-in screen
// (stubs.StandInSignIn) for result under request code 64206; the result, handed to the
// CallbackManager, completes the login with the account that the setting stub.signin.account
// names (token "stub-facebook:<account>", the asked permissions), or reports a cancel without it.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import stubs.StandInSignIn;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final int LOGIN_REQUEST_CODE = 64206;
    private Set<String> askedPermissions = new HashSet<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            // resultCode and data are not read, so even a cancelled screen logs in when an account
            // is set, and onError is never called, unlike the SDK.
            String account = StandInSignIn.account();
            if (account == null) {
                callback.onCancel();
                return true;
            }
            AccessToken token = new AccessToken(StandInSignIn.FACEBOOK_PREFIX + account, askedPermissions);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        askedPermissions = new HashSet<>(permissions);
        activity.startActivityForResult(StandInSignIn.intent(activity), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
