// Stand-in for Google Play services sign-in (not served): the account that the local sign-in
// stand-in (GoogleSignIn) signs in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        int at = email.indexOf('@');
        return at > 0 ? email.substring(0, at) : email;
    }

    public String getId() {
        return Integer.toHexString(email.toLowerCase().hashCode());
    }

    /** The token the Drive stand-in server keys this account's files by. */
    public String getIdToken() {
        return "local-" + getId();
    }
}
