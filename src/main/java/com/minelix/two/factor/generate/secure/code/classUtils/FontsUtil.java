/*
 * Applies the app-wide default typeface from AppMainClass, either directly to a TextView or as a
 * span over a string, which lets menu titles carry the font too.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;

@SuppressWarnings("unused")
public final class FontsUtil {
    private FontsUtil() {
    }

    public static void setTypeface(TextView view) {
        view.setTypeface(AppMainClass.getDefaultTypeface());
    }

    public static SpannableString setTypeface(String s) {
        SpannableString ss = new SpannableString(s);
        // The span covers the whole string and is exclusive at both ends, so text inserted at the
        // edges is not styled.
        ss.setSpan(new CustomTypeface(AppMainClass.getDefaultTypeface()), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static void setTypefaceOnMenu(Menu menu) {
        for (int j = 0; j < menu.size(); j++) {
            setTypefaceOnMenu(menu.getItem(j));
        }
    }

    public static void setTypefaceOnMenu(MenuItem item) {
        item.setTitle(setTypeface(item.getTitle().toString()));
    }
}
