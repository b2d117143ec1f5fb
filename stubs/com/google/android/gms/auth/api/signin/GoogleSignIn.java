// Stand-in for Google Play services sign-in (not served). It signs in one local account, whose
// address comes from the system property "security.google.account" (default user@example.com),
// and remembers it in the app's own preferences until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_EMAIL = "email";
    private static final String PREFS = "google_sign_in";
    private static Context appContext;

    private GoogleSignIn() {
    }

    static String localAccountEmail() {
        return System.getProperty("security.google.account", "user@example.com");
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity);
    }

    /** The account signed in last, or null when nobody is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = prefs(context).getString(EXTRA_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    /** Completes a sign-in from the result of getSignInIntent; null data means none was chosen. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Task.forResult(null);
        }
        prefs(appContext).edit().putString(EXTRA_EMAIL, email).commit();
        return Task.forResult(new GoogleSignInAccount(email));
    }
}
