// Stand-in for Firebase Auth (not served): the signed-in user. The uid is the stand-in account and
// the ID token "stub-idtoken:<account>", which the backend replacement maps back to the account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import stubs.StandInSignIn;

public class FirebaseUser {
    private final String account;

    FirebaseUser(String account) {
        this.account = account;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored, so the token is always the same fixed string.
        return Tasks.forResult(new GetTokenResult(StandInSignIn.ID_TOKEN_PREFIX + account));
    }

    public String getUid() {
        return account;
    }

    /** The part of the account before any "@". */
    public String getDisplayName() {
        int at = account.indexOf('@');
        return at > 0 ? account.substring(0, at) : account;
    }
}
