/*
 * A static intro page that only inflates fragment_intro_screen_3 and holds no state or arguments;
 * AdapterViewPager shows it as the third page.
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

public class IntroFragment3 extends Fragment {


    public static IntroFragment3 newInstance() {
        return new IntroFragment3();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the pager adds the returned view to its container itself.
        return inflater.inflate(R.layout.fragment_intro_screen_3, container, false);
    }
}
