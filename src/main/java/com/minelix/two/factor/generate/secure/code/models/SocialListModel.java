/*
 * Gson wrapper for a response whose "data" is a JSON array of string arrays, mapped to nested
 * ArrayLists, next to an int success value. The inner lists have no named fields, so callers must
 * know what each position holds. getData returns the stored list, not a copy.
 */
package com.minelix.two.factor.generate.secure.code.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SocialListModel {

    @SerializedName("success")
    public int success;
    @SerializedName("data")
    public ArrayList<ArrayList<String>> data;

    public SocialListModel(int success, ArrayList<ArrayList<String>> data) {
        this.success = success;
        this.data = data;
    }

    @Override
    public String toString() {
        return "SocialListModel{" +
                "success=" + success +
                ", data=" + data +
                '}';
    }

    public ArrayList<ArrayList<String>> getData() {
        return data;
    }

    public int getSuccess() {
        return success;
    }

    public void setData(ArrayList<ArrayList<String>> data) {
        this.data = data;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
