// Stand-in for the Facebook login SDK: the access token of the last login, "stub-facebook:<account>".
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /** The stand-in's tokens do not expire; logging out drops the current one. */
    public boolean isExpired() {
        // This is always false here, where the SDK compares the token's expiry time with the
        // current time.
        return false;
    }
}
