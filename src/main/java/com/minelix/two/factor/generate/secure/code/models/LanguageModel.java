/*
 * Holds one language option, made of an int icon value, a display name and a code, all set by the
 * constructor; the fields are also public.
 */
package com.minelix.two.factor.generate.secure.code.models;

public class LanguageModel {
    public int LngIcon;
    public String LngName;
    public String LngCode;

    public LanguageModel(int lngIcon, String lngName, String lngCode) {
        LngIcon = lngIcon;
        LngName = lngName;
        LngCode = lngCode;
    }

    public String getLngCode() {
        return LngCode;
    }

    public int getLngIcon() {
        return LngIcon;
    }

    public String getLngName() {
        return LngName;
    }
}
