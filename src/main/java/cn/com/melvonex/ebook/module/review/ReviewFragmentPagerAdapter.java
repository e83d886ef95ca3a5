package cn.com.melvonex.ebook.module.review;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the review screen: one fixed fragment per tab, in the given order.
 */
public class ReviewFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public ReviewFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
