/*
 * Feeds the four intro pages to a classic ViewPager through FragmentStatePagerAdapter. That
 * adapter calls getItem only when a page has no live fragment, and it may destroy off-screen pages
 * while keeping their saved state.
 */
package com.minelix.two.factor.generate.secure.code.introScreen.adapter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.minelix.two.factor.generate.secure.code.introScreen.fragment.IntroFragment1;
import com.minelix.two.factor.generate.secure.code.introScreen.fragment.IntroFragment2;
import com.minelix.two.factor.generate.secure.code.introScreen.fragment.IntroFragment3;
import com.minelix.two.factor.generate.secure.code.introScreen.fragment.IntroFragment4;

public class AdapterViewPager extends FragmentStatePagerAdapter {
    public AdapterViewPager(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Logs at error level under the tag TAG once per fragment instantiation, not once per
        // swipe.
        Log.e("TAG", "getItem: " + position);

        if (position == 0) {
            return IntroFragment1.newInstance();
        } else
            if (position == 1) {
            return IntroFragment2.newInstance();
        } else if (position == 2) {
            return IntroFragment3.newInstance();
        } else {
            // Position 3 and anything higher get the last page; this constructor call is
            // equivalent to IntroFragment4.newInstance().
            return  new IntroFragment4();
        }

    }

    @Override
    public int getCount() {
        return 4;
    }

}
