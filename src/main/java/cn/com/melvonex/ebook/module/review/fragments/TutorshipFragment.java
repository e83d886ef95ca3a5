/*
 * Hosts three ReviewTutorListView pages titled 全部, 待完成 and 已完成 in a ViewPager kept in step with a
 * CommonTabLayout. onActivityCreated builds the pages with the current lessonId, wires tab and
 * page listeners, and resumes a page whenever it is selected. loadData either resumes the current
 * page or, before the view exists, sets loadWhenCreated so that onActivityCreated resumes the
 * first page. udapteUI and onActivityResult push updates to all three pages.
 */
package cn.com.melvonex.ebook.module.review.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.base.BaseView;
import cn.com.melvonex.ebook.module.preview.entity.TabEntity;
import cn.com.melvonex.ebook.module.review.ReviewTutorListView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class TutorshipFragment extends BaseFragment {

    private CommonTabLayout review_tutor_tab;
    private ViewPager review_tutor_viewpager;
    /**
     * Page views in tab order; indexes must line up with mTitles because the tab layout and pager
     * share positions.
     */
    private ArrayList<ReviewTutorListView> review_view = new ArrayList<>();
    private ArrayList<CustomTabEntity> review_TabEntities = new ArrayList<>();
    private String[] mTitles = {"全部", "待完成", "已完成"};
    /**
     * Given to each page when it is built, so setLessonId alone does not reach pages that already
     * exist; udapteUI passes the new value on.
     */
    private String lessonId = "-1";
    /** loadData came before the view was created (the subjects arrived first). */
    private boolean loadWhenCreated;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.review_tutorship_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        review_tutor_tab = (CommonTabLayout) view.findViewById(R.id.review_tutor_tab);
        review_tutor_viewpager = (ViewPager) view.findViewById(R.id.review_tutor_viewpager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        for (int i = 0; i < mTitles.length; i++) {
            review_TabEntities.add(new TabEntity(mTitles[i]));
        }
        // The order of these three calls fixes which page sits under which title.
        review_view.add(new ReviewTutorListView(getContext(), getActivity(), 1, 0, lessonId));
        review_view.add(new ReviewTutorListView(getContext(), getActivity(), 2, 2, lessonId));
        review_view.add(new ReviewTutorListView(getContext(), getActivity(), 3, 1, lessonId));

        review_tutor_viewpager.setAdapter(new ReviewPageAdapter(review_view, review_TabEntities));

        review_tutor_tab.setTabData(review_TabEntities);
        // Tab taps move the pager and resume the chosen page.
        review_tutor_tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                review_tutor_viewpager.setCurrentItem(position);
                review_view.get(position).onResume();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        review_tutor_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                review_tutor_tab.setCurrentTab(position);
                review_view.get(position).onResume();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        review_tutor_viewpager.setCurrentItem(0);
        // With three pages, a limit of 2 keeps every page attached whichever one is current.
        review_tutor_viewpager.setOffscreenPageLimit(2);
        if (loadWhenCreated) {
            // The first page's view is obtained before the page is resumed.
            review_view.get(0).getView();
            review_view.get(0).onResume();
        }
    }


    /**
     * 修改UI
     */
    public void udapteUI() {
        // Every page receives the new lesson id before any of them reloads.
        review_view.get(0).setLessonId(lessonId);
        review_view.get(1).setLessonId(lessonId);
        review_view.get(2).setLessonId(lessonId);
        review_view.get(0).updateData();
        review_view.get(1).updateData();
        review_view.get(2).updateData();
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // A null pager means the view is not yet created: the first page loads once it is built.
        if (review_tutor_viewpager != null)
            review_view.get(review_tutor_viewpager.getCurrentItem()).onResume();
        else
            loadWhenCreated = true;
    }

    /**
     * 设置lessonId
     */
    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its codes, reloads all three pages.
        review_view.get(0).updateData();
        review_view.get(1).updateData();
        review_view.get(2).updateData();
    }

    /**
     * ViewPage适配器
     */
    class ReviewPageAdapter extends PagerAdapter {
        private List<ReviewTutorListView> list;
        private ArrayList<CustomTabEntity> titleList;

        public ReviewPageAdapter(List<ReviewTutorListView> list, ArrayList<CustomTabEntity> titleList) {
            this.list = list;
            this.titleList = titleList;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the same entities given to the tab layout.
            return titleList.get(position).getTabTitle();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's view itself, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager vp = (ViewPager) container;
            BaseView view = list.get(position);
            // Removes the same view object that instantiateItem added.
            vp.removeView(view.getView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager vp = (ViewPager) container;
            BaseView view = list.get(position);
            vp.addView(view.getView());
            return view.getView();
        }
    }
}
