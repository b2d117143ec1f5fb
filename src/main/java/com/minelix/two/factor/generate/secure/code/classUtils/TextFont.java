/*
 * A text view that replaces its typeface with the regular font file bundled in the app's assets.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.minelix.two.factor.generate.secure.code.R;

public class TextFont  extends AppCompatTextView {

    public TextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public TextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextFont(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        // The font is applied only when attributes are present, as when the view is inflated from
        // XML. A view built with the context-only constructor keeps the default typeface.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "inter_regular.ttf");
            setTypeface(tf);
            // Returns the styled-attribute array once the font is set.
            typedArray.recycle();
        }
    }

}
