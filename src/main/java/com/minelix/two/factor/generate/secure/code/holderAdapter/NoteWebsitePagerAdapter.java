/*
 * Supplies the fragments and tab titles for a two-page pager. Position 0 gives the website
 * fragment, position 1 gives the notes fragment, and any other position falls back to the website
 * fragment. The page count comes from the constructor, so the titles array must hold at least that
 * many entries, or getPageTitle will index past its end.
 */
package com.minelix.two.factor.generate.secure.code.holderAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.minelix.two.factor.generate.secure.code.subFragment.NotesMainFragment;
import com.minelix.two.factor.generate.secure.code.subFragment.WebsiteFragment;

public class NoteWebsitePagerAdapter extends FragmentStatePagerAdapter {
    CharSequence[] titles;
    int tabNumber;


    public NoteWebsitePagerAdapter(FragmentManager fragmentManager, CharSequence[] title, int tabNumber) {
        super(fragmentManager);
        this.titles = title;
        this.tabNumber = tabNumber;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {


        // A fresh, initialized fragment is built on every call. The state adapter keeps or
        // recreates fragments as pages scroll away.
        switch (position) {
            case 0:
                return new WebsiteFragment().initWebsite();
            case 1:
                return new NotesMainFragment().init();
            default:
                return new WebsiteFragment().initWebsite();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return tabNumber;
    }
}
