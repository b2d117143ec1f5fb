// Stand-in for Google Play services' App Set ID API (not served): one id per install, kept in the app's preferences.
package com.google.android.gms.appset;

import android.content.Context;

public class AppSet {
    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient(context.getApplicationContext());
    }
}
