package com.minelix.two.factor.generate.secure.code.classUtils;

import android.util.Patterns;

/**
 * Checks used by the website create and edit forms.
 */
public class WebsiteConstantsClass {

    /**
     * True for a web address such as "www.google.com" or "https://example.org/login"; false for
     * null, empty text or anything that is not a domain or IP address with an optional path.
     */
    public static boolean isValidUrl(String url) {
        if (url == null || url.length() < 1) {
            return false;
        }
        return Patterns.WEB_URL.matcher(url).matches();
    }
}
