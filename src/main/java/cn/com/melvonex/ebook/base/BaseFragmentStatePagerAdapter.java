package cn.com.melvonex.ebook.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager over a list of fragments that may grow and shrink: after the list changes,
 * notifyDataSetChanged rebuilds every page from the list.
 */
public class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<? extends Fragment> fragments;

    public BaseFragmentStatePagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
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

    /**
     * No page keeps its place, so a removed page is dropped and the others are re-attached at
     * their new positions.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
