// Stand-in for Firebase Auth (not served). signInWithCredential accepts only a credential made
// from a sign-in stand-in's token (stubs.StandInSignIn: "stub-google:<account>" or
// "stub-facebook:<account>") and signs that account in; any other credential fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import stubs.StandInSignIn;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.getToken() == null ? "" : credential.getToken();
        String prefix = "google.com".equals(credential.getProvider()) ? StandInSignIn.GOOGLE_PREFIX : StandInSignIn.FACEBOOK_PREFIX;
        if (!token.startsWith(prefix) || token.length() == prefix.length()) {
            return Tasks.forException(new IllegalArgumentException("The credential is not one a sign-in stand-in issued"));
        }
        currentUser = new FirebaseUser(token.substring(prefix.length()));
        // The task returned is already complete, and the user lives only in this process's memory,
        // whereas Firebase persists it.
        return Tasks.forResult(new AuthResult() {
        });
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
