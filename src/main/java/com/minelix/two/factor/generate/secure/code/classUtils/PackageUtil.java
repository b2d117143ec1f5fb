/*
 * Finds an icon for a token name by matching it against a whitelist of names from resources and
 * then against installed apps. A lazily created singleton reads the whitelist and a snapshot of
 * installed packages once. The whitelist is stored lower-cased, and apps installed after creation
 * are not seen.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.minelix.two.factor.generate.secure.code.R;

import java.util.List;
import java.util.Locale;

public final class PackageUtil {

    private static PackageUtil sInstance;

    private final List<PackageInfo> packageInfos;
    private final PackageManager packageManager;
    private final String[] mWhitelist;

    private PackageUtil(Context context) {
        mWhitelist = context.getResources().getStringArray(R.array.packageList);
        for (int i = 0; i < mWhitelist.length; i++)
            mWhitelist[i] = mWhitelist[i].toLowerCase(Locale.US);

        packageManager = context.getPackageManager();
        packageInfos = packageManager.getInstalledPackages(0);
    }

    public static PackageUtil getInstance(Context context) {
        // Unsynchronised check, so the first caller's Context supplies the data.
        if (sInstance == null) {
            sInstance = new PackageUtil(context);
        }
        return sInstance;
    }

    public Drawable findDrawables(String mToken) {
        mToken = mToken.toLowerCase(Locale.US);

        // Whitelist order decides. The first entry contained in the token is the only one tried,
        // and null comes back if no app matches it. For example, "Google Work" with the entry
        // "google" searches installed apps for "google".
        for (String name : mWhitelist) {
            if (mToken.contains(name)) {
                return findDrawableFromPackageName(name);
            }
        }
        return null;
    }

    /**
     * App labels are searched before package names.
     */
    private Drawable findDrawableFromPackageName(String name) {
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo p = packageInfos.get(i);
            if (p.applicationInfo.loadLabel(packageManager)
                    .toString().toLowerCase(Locale.US).contains(name))
                return p.applicationInfo.loadUnbadgedIcon(packageManager);
        }
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo p = packageInfos.get(i);
            if (p.packageName.toLowerCase(Locale.US).contains(name))
                return p.applicationInfo.loadUnbadgedIcon(packageManager);
        }
        return null;
    }
}
