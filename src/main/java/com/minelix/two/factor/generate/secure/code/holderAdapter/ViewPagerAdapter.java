/*
 * Supplies the three pages of a ViewPager2 host activity, building a fresh home,
 * backup-and-restore or settings fragment for each requested position, while FragmentStateAdapter
 * keeps the created fragments and their saved state.
 */
package com.minelix.two.factor.generate.secure.code.holderAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.minelix.two.factor.generate.secure.code.subFragment.BackupRestoreFragment;
import com.minelix.two.factor.generate.secure.code.subFragment.HomeFragment;
import com.minelix.two.factor.generate.secure.code.subFragment.SettingFragment;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStateAdapter {
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();


    public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Positions 0 and 1 map to home and backup-restore; any other position, in practice only 2
        // given the count of 3, yields the settings fragment.
        if (position == 0) {
            return new HomeFragment();
        } else if (position == 1) {
            return new BackupRestoreFragment();
        } else
            return new SettingFragment();
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
