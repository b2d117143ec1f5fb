/*
 * Gson wrapper for a guide response, holding an int success value and the list of DataItemModel
 * steps under "data". getData returns the stored list itself, so changes made by the caller show
 * up in this object; data stays null when the key is absent from the JSON.
 */
package com.minelix.two.factor.generate.secure.code.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RootGuideModel {


    @SerializedName("success")
    public int success;
    @SerializedName("data")
    public ArrayList<DataItemModel> data;

    public RootGuideModel(int success, ArrayList<DataItemModel> data) {
        this.success = success;
        this.data = data;
    }

    @Override
    public String toString() {
        return "RootGuideModel{" +
                "success=" + success +
                ", data=" + data +
                '}';
    }

    public ArrayList<DataItemModel> getData() {
        return data;
    }

    public int getSuccess() {
        return success;
    }

    public void setData(ArrayList<DataItemModel> data) {
        this.data = data;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
