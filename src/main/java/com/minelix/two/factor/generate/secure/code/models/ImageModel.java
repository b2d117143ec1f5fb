/*
 * Pairs a Drawable with a name; both are filled through setters after creation, and toString
 * prints both.
 */
package com.minelix.two.factor.generate.secure.code.models;

import android.graphics.drawable.Drawable;

public class ImageModel {

    Drawable drawable;
    /**
     * Starts as an empty string, so getImageName returns non-null until setImageName is given
     * null.
     */
    String imageName = "";

    @Override
    public String toString() {
        return "ImageModel{" +
                "drawable=" + drawable +
                ", imageName='" + imageName + '\'' +
                '}';
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getImageName() {
        return imageName;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

}
