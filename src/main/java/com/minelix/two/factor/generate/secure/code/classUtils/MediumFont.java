/*
 * A text view that, when inflated from layout XML, loads the medium-weight font from the app's
 * assets and applies it in place of the inherited typeface. Each constructor hands its attribute
 * set to init, which does the work, so a view created in code gets null and keeps the default
 * font.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.minelix.two.factor.generate.secure.code.R;

public class MediumFont extends AppCompatTextView {
    public MediumFont(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public MediumFont(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MediumFont(@NonNull Context context) {
        super(context);
        // No attribute set here, so init skips the font and this view keeps the inherited
        // typeface.
        init(null);
    }

    private void init(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
            // Create a Typeface object from a TTF font file in the assets folder
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "inter_medium.ttf");
            // Set the font to the TextView
            setTypeface(typeface);

            // Recycle the TypedArray to save memory
            typedArray.recycle();
        }
    }
}
