package com.minelix.two.factor.generate.secure.code.classUtils;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.ArrayRes;

import com.minelix.two.factor.generate.secure.code.R;

/**
 * Spinner adapter over a string-array resource, one text row per item (layout list_item_spinner).
 * Item ids are the positions, so id 0 is the first entry.
 */
public class TxtSpinnerAdapter extends ArrayAdapter<String> {
    public TxtSpinnerAdapter(Context context, @ArrayRes int arrayRes) {
        super(context, R.layout.list_item_spinner, context.getResources().getStringArray(arrayRes));
        setDropDownViewResource(R.layout.list_item_spinner);
    }
}
