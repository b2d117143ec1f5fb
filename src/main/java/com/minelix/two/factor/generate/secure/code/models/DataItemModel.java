/*
 * Holds one guide step that Gson reads from the JSON keys title, step_title, sub_title and images,
 * plus an expanded flag for display state. Gson fills the public fields directly, while the
 * constructor and setters let code build or change items by hand.
 */
package com.minelix.two.factor.generate.secure.code.models;

import com.google.gson.annotations.SerializedName;

public class DataItemModel {


    @SerializedName("title")
    public String title;
    @SerializedName("step_title")
    public String step_title;
    @SerializedName("sub_title")
    public String sub_title;
    @SerializedName("images")
    public String images;

    private boolean isExpanded = false;

    public DataItemModel(String title, String step_title, String sub_title, String images) {
        this.title = title;
        this.step_title = step_title;
        this.sub_title = sub_title;
        this.images = images;
    }

    @Override
    public String toString() {
        return "DataItemModel{" +
                "title='" + title + '\'' +
                ", step_title='" + step_title + '\'' +
                ", sub_title='" + sub_title + '\'' +
                ", images='" + images + '\'' +
                '}';
    }

    public String getImages() {
        return images;
    }

    public String getStep_title() {
        return step_title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setStep_title(String step_title) {
        this.step_title = step_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
