// Stand-in for Google Sign-In: a sign-in result is the stand-in account that the setting
// stub.signin.account names (see stubs.StandInSignIn), with ID token "stub-google:<account>";
// without the setting it is a cancel (ApiException with status 12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import stubs.StandInSignIn;

public class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // data is ignored, and only the setting decides the outcome, unlike the SDK, which reads
        // the result from the intent.
        String account = StandInSignIn.account();
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(StandInSignIn.GOOGLE_PREFIX + account));
    }
}
