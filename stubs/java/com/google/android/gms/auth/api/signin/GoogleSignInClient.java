// Stand-in for Google Sign-In: its sign-in intent opens the sign-in stand-in screen (stubs.StandInSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import stubs.StandInSignIn;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return StandInSignIn.intent(context);
    }
}
