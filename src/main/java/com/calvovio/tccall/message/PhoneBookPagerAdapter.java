/*
 * Serves the phone-book tabs to a ViewPager2 from a caller-supplied list of fragments. Page count
 * and page content come straight from that list, and getFragment lets callers reach a tab's
 * fragment by its index.
 */
package com.calvovio.tccall.message;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * 전화번호부 탭(연락처, 주소록, 그룹) 페이지. 주어진 Fragment 인스턴스를 그대로 보여준다.
 */
public class PhoneBookPagerAdapter extends FragmentStateAdapter {
    /**
     * Stored by reference, so later changes the caller makes to the list change the page count
     * without a notify call.
     */
    private final ArrayList<Fragment> mFragmentList;

    public PhoneBookPagerAdapter(@NonNull FragmentActivity fragmentActivity, ArrayList<Fragment> fragmentList) {
        super(fragmentActivity);
        mFragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the same instance held in the list; a position outside the list throws
        // IndexOutOfBoundsException.
        return mFragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        return mFragmentList.size();
    }

    /**
     * Gives callers the fragment at a tab index without going through the pager.
     */
    public Fragment getFragment(int position) {
        return mFragmentList.get(position);
    }
}
