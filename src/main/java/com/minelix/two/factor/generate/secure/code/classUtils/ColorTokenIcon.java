/*
 * Builds a small badge for a title: one or two initials drawn on a tinted background. The title is
 * hashed into a seed once, in the constructor. apply then uses that seed to pick the colour pair
 * lazily, so equal titles feed the colour picker the same Random sequence.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Pair;
import android.widget.TextView;

import java.util.Random;

public class ColorTokenIcon {
    private final long seed;
    private String shortTitle;
    private int tintColor = 0;
    private int tintBackgroundColor = 0;

    public ColorTokenIcon(String mTitle) {
        seed = stringToSeed(mTitle);
        try {
            // For example, "google mail" gives "Gm", since only the first initial is upper-cased.
            // A null or empty title throws here, is caught, and leaves shortTitle null.
            shortTitle = String.valueOf(mTitle.charAt(0)).toUpperCase();
            mTitle = mTitle.trim();

            if (mTitle.contains(" ")) {
                final String[] parts = mTitle.split(" ");
                if (parts.length > 1)
                    shortTitle = String.valueOf(parts[0].charAt(0)).toUpperCase() +
                            parts[1].charAt(0);
            }
        } catch (Exception ignored) {
        }
    }

    private static long stringToSeed(String s) {
        if (s == null) {
            return 0;
        }
        long hash = 0;
        for (char c : s.toCharArray()) {
            // Same recurrence as String.hashCode but in a long; "ab" gives 31*97+98 = 3105.
            hash = 31L * hash + c;
        }
        return hash;
    }

    public void apply(TextView view) {
        final Context context = view.getContext();

        if (tintColor == 0 && tintBackgroundColor == 0) {
            final Pair<Integer, Integer> colors = ColorTokenUtil.getColorTokenPair(
                    context, new Random(seed));
            tintBackgroundColor = colors.first;
            tintColor = colors.second;
        }

        view.setBackgroundTintList(ColorStateList.valueOf(tintBackgroundColor));
        view.setTextColor(tintColor);
        view.setText(shortTitle);
    }
}
