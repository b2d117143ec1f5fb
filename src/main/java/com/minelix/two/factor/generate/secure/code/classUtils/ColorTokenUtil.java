package com.minelix.two.factor.generate.secure.code.classUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;

import java.util.Random;

/**
 * Picks a background/text colour pair for a letter icon. The same Random seed gives the same pair,
 * so an account keeps its colours.
 */
public final class ColorTokenUtil {
    private ColorTokenUtil() {
    }

    /**
     * first: a saturated background colour, second: black or white, whichever reads better on it.
     */
    public static Pair<Integer, Integer> getColorTokenPair(Context context, Random random) {
        float hue = random.nextInt(360);
        float saturation = 0.5f + random.nextFloat() * 0.4f;
        float value = 0.45f + random.nextFloat() * 0.45f;
        int background = Color.HSVToColor(new float[]{hue, saturation, value});
        double luminance = (0.299 * Color.red(background) + 0.587 * Color.green(background)
                + 0.114 * Color.blue(background)) / 255;
        int text = luminance > 0.6 ? Color.BLACK : Color.WHITE;
        return new Pair<>(background, text);
    }
}
