/*
 * A static intro page that only inflates fragment_intro_screen_4 and holds no state;
 * AdapterViewPager creates it through its constructor for the last page.
 */
package com.minelix.two.factor.generate.secure.code.introScreen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.minelix.two.factor.generate.secure.code.R;

public class IntroFragment4 extends Fragment {

    public static IntroFragment4 newInstance() {
        return new IntroFragment4();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the pager adds the returned view to its container itself.
        return inflater.inflate(R.layout.fragment_intro_screen_4, container, false);
    }
}
