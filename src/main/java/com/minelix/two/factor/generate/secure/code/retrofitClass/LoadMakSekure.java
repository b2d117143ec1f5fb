/*
 * Loads a native library once, when the class is initialized, and declares three native string
 * methods that it implements.
 */
package com.minelix.two.factor.generate.secure.code.retrofitClass;

import android.content.Context;

public class LoadMakSekure {
    static {
        System.loadLibrary("MakSekure");
    }

    Context mContext;
    public LoadMakSekure(Context mContext){
        this.mContext = mContext;
    }

    public native String MitAdsService();
    public native String abcde(String str, int Integer);
    public native String text();


}
