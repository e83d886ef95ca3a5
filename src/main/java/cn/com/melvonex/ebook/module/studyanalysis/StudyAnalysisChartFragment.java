/*
 * Hosts three analysis pages for one subject: test analysis with a line chart, chapter analysis,
 * and knowledge graph. They sit in a ViewPager driven by child fragments and a CommonTabLayout.
 * The subject id from the arguments is passed to every page. Selecting a tab moves the pager, and
 * swiping the pager moves the tab highlight, so the two stay in step. The pager is set up once per
 * cached view in onActivityCreated.
 */
package cn.com.melvonex.ebook.module.studyanalysis;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.base.BaseFragmentPagerAdapter;
import cn.com.melvonex.ebook.module.preview.entity.TabEntity;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * @类名: StudyAnalysisChartFragment
 * @功能描述:切换测试分析、章节分析、知识图谱
 */

public class StudyAnalysisChartFragment extends BaseFragment {
    private String type;
    private CommonTabLayout analyTab;
    private ViewPager analyViewpager;
    private View rootView;
    /**
     * The title order must match the order of fragments added in initData. Index 0 is
     * LinechartFragment, 1 is SectionFragment and 2 is TreeViewFragment.
     */
    private String[] mTitles = new String[]{"测试分析", "章节分析", "知识图谱"};

    /**
     * @param type 科目
     * @return StudyAnalysisChartFragment实例
     */
    public static StudyAnalysisChartFragment newInstance(String type) {
        StudyAnalysisChartFragment studyAnalysisChartFragment = new StudyAnalysisChartFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        studyAnalysisChartFragment.setArguments(bundle);
        return studyAnalysisChartFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is reused when the fragment's view is recreated, and with it the
        // pager's adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.studyanalysis_chart_fragment, container, false);
            if (getArguments() != null) {
                // The subject id is read only when the view is first inflated, which happens
                // before initData uses it.
                type = getArguments().getString("type");
            }
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View mview) {
        analyTab = (CommonTabLayout) mview.findViewById(R.id.analy_tab);
        analyViewpager = (ViewPager) mview.findViewById(R.id.analy_viewpager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached rootView keeps its pager, so the adapter and listeners are set only once.
        if (analyViewpager.getAdapter() == null) {
            initData();
        }
    }


    /**
     * Builds one tab entity per title and one page per title, in the same order, so position i
     * means the same thing in the tabs and in the pager.
     */
    private void initData() {
        ArrayList<CustomTabEntity> analyTabEntities = new ArrayList<>();
        ArrayList<BaseFragment> analyFragmentList = new ArrayList<>();
        for (int i = 0; i < mTitles.length; i++) {
            analyTabEntities.add(new TabEntity(mTitles[i]));
        }
        analyFragmentList.add(LinechartFragment.newInstance(type));
        analyFragmentList.add(SectionFragment.newInstance(type));
        analyFragmentList.add(TreeViewFragment.newInstance(type));
        // The child fragment manager is used because these pages are nested inside this fragment,
        // not the activity.
        BaseFragmentPagerAdapter baseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), analyFragmentList, mTitles);
        analyViewpager.setAdapter(baseFragmentPagerAdapter);
        analyTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tab tap moves the pager to the page at the same index.
                analyViewpager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        analyViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the highlighted tab to match the page now shown.
                analyTab.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tab labels come from mTitles, so tab i always names page i.
        analyTab.setTabData(analyTabEntities);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
