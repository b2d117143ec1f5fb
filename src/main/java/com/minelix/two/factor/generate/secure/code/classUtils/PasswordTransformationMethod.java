/*
 * Masks text by wrapping it in a CharSequence view that keeps the source length but reports every
 * character as a bullet. The source text itself is left unchanged, so the field still holds what
 * was typed.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Shows every character of a field as a dot, without the platform's brief reveal of the last
 * typed character.
 */
public class PasswordTransformationMethod implements TransformationMethod {
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedText(source);
    }

    /**
     * Nothing happens on focus change; the mask does not depend on focus.
     */
    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }

    private static class MaskedText implements CharSequence {
        private final CharSequence source;

        MaskedText(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            // The length matches the source, so cursor and selection offsets map one to one onto
            // the real text.
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return '\u2022';
        }

        @NonNull
        @Override
        public CharSequence subSequence(int start, int end) {
            return new MaskedText(source.subSequence(start, end));
        }

        @NonNull
        @Override
        public String toString() {
            char[] dots = new char[length()];
            java.util.Arrays.fill(dots, '\u2022');
            return new String(dots);
        }
    }
}
