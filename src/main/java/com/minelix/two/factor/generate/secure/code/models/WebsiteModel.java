/*
 * Plain mutable record with one full constructor and an empty one for filling by setters; date is
 * set by neither constructor and only through setDate.
 */
package com.minelix.two.factor.generate.secure.code.models;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * One stored website entry: name, login, password, URL, description and date. Serializable lets it
 * travel in a Bundle or Intent. Two entries are equal when their stored content matches (not id or
 * date), so the restore merge finds an entry again under another id.
 */
public class WebsiteModel implements Serializable {
    /**
     * Database key; it is not part of equals or hashCode.
     */
    int id;

    String strName;

    String strLogin;

    String strPwd;

    String strUrl;

    String description;

    /**
     * Null until setDate is called; equals and hashCode ignore it.
     */
    Date date;


    public WebsiteModel(int id, String strName, String strLogin, String strPwd, String strUrl, String description) {
        this.id = id;
        this.strName = strName;
        this.strLogin = strLogin;
        this.strPwd = strPwd;
        this.strUrl = strUrl;
        this.description = description;
    }

    public WebsiteModel() {
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getStrLogin() {
        return strLogin;
    }

    public String getStrName() {
        return strName;
    }

    public String getStrPwd() {
        return strPwd;
    }

    public String getStrUrl() {
        return strUrl;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStrLogin(String strLogin) {
        this.strLogin = strLogin;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public void setStrPwd(String strPwd) {
        this.strPwd = strPwd;
    }

    public void setStrUrl(String strUrl) {
        this.strUrl = strUrl;
    }

    /**
     * Compares the five text fields with Objects.equals, so two nulls match. For example, entries
     * with ids 3 and 7 but the same name, login, password, URL and description are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WebsiteModel)) return false;
        WebsiteModel websiteModel = (WebsiteModel) o;
        return Objects.equals(strName, websiteModel.strName) && Objects.equals(strLogin, websiteModel.strLogin)
                && Objects.equals(strPwd, websiteModel.strPwd) && Objects.equals(strUrl, websiteModel.strUrl)
                && Objects.equals(description, websiteModel.description);
    }

    /**
     * Hashes the same five fields that equals compares, so equal entries get equal hashes;
     * changing one of them while the entry sits in a HashSet or serves as a HashMap key changes
     * its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(strName, strLogin, strPwd, strUrl, description);
    }
}
