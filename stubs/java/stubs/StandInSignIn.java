// Stand-in sign-in account shared by the Google Sign-In, Facebook login and Firebase Auth stand-ins.
//
// Setting: the Java system property  stub.signin.account  (for example
// -Dstub.signin.account=ann@seniors.example) names the account a sign-in completes with. When it is
// unset or blank, every sign-in reports a cancel. The tokens handed on name that account:
//   Google ID token      "stub-google:<account>"
//   Facebook token       "stub-facebook:<account>"
//   Firebase ID token    "stub-idtoken:<account>"   (the backend replacement maps it back to the account)
//   Firebase uid         "<account>"
package stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class StandInSignIn {
    public static final String ACCOUNT_PROPERTY = "stub.signin.account";
    public static final String GOOGLE_PREFIX = "stub-google:";
    public static final String FACEBOOK_PREFIX = "stub-facebook:";
    public static final String ID_TOKEN_PREFIX = "stub-idtoken:";

    private StandInSignIn() {
    }

    /** The account the setting names, or null when a sign-in is to be cancelled. */
    public static String account() {
        String account = System.getProperty(ACCOUNT_PROPERTY);
        return account == null || account.trim().isEmpty() ? null : account.trim();
    }

    /** The sign-in screen of the stand-ins. */
    public static Intent intent(Context context) {
        return new Intent(context, ScreenActivity.class);
    }

    /** The sign-in screen: it finishes at once, with RESULT_OK when an account is set, else cancelled. */
    public static class ScreenActivity extends Activity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(account() != null ? RESULT_OK : RESULT_CANCELED, new Intent());
            finish();
        }
    }
}
