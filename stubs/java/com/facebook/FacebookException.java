// Stand-in for the Facebook login SDK (its served SDK cannot finish a sign-in here): a login error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
