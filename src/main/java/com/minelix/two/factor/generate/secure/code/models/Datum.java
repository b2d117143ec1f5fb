/*
 * Gson target for one entry holding website, logo and title strings from JSON keys of the same
 * names.
 */
package com.minelix.two.factor.generate.secure.code.models;

import com.google.gson.annotations.SerializedName;

public class Datum {

    @SerializedName("website")
    public String website;
    @SerializedName("logo")
    public String logo;
    @SerializedName("title")
    public String title;

}
