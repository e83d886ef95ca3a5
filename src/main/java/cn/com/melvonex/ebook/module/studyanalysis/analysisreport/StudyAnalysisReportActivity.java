/*
 * Shows a study analysis report screen where a segmented tab bar and a swipeable pager stay in
 * step over six report pages. The titles in mTitles and the fragments built in init line up by
 * index, so both must keep the same count and order. init uses the views looked up in
 * findViewById, so it must run after that lookup. The back button closes the activity.
 */
package cn.com.melvonex.ebook.module.studyanalysis.analysisreport;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.base.BaseFragmentPagerAdapter;
import cn.com.melvonex.ebook.module.studyanalysis.analysisreport.fragments.PreviewAnalysisReportFragment;
import cn.com.melvonex.ebook.module.studyanalysis.analysisreport.fragments.WrongAnalysisReportFragment;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * 学习分析报告
 */
public class StudyAnalysisReportActivity extends BaseActivity {

	private FrameLayout app_common_back;
	private SegmentTabLayout studyanalysis_report_segment;
	private ViewPager studyanalysis_report_viewpager;
	/**
	 * Index i of this array labels page i of the pager, and its length also sets how many pages
	 * are kept alive offscreen.
	 */
	private String[] mTitles = { "预习分析", "课堂分析", "作业分析", "辅导分析", "考试分析", "错题分析" };
	private BaseFragmentPagerAdapter baseFragmentPagerAdapter;
	private ArrayList<BaseFragment> fragments;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.studyanalysis_report_activity);
	}

	@Override
	protected void findViewById() {
		app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
		studyanalysis_report_segment = (SegmentTabLayout) findViewById(R.id.studyanalysis_report_segment);
		studyanalysis_report_viewpager = (ViewPager) findViewById(R.id.studyanalysis_report_viewpager);
	}

	@Override
	protected void setListener() {
		app_common_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StudyAnalysisReportActivity.this.finish();
			}
		});
	}

	@Override
	protected void init() {
		studyanalysis_report_segment.setTabData(mTitles);

		fragments = new ArrayList<BaseFragment>();
		// Pages 0 to 4 all use the preview report fragment, and page 5 uses the wrong-question
		// fragment; each add must match the title at the same index.
		fragments.add(new PreviewAnalysisReportFragment());
		fragments.add(new PreviewAnalysisReportFragment());
		fragments.add(new PreviewAnalysisReportFragment());
		fragments.add(new PreviewAnalysisReportFragment());
		fragments.add(new PreviewAnalysisReportFragment());
		fragments.add(new WrongAnalysisReportFragment());

		baseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		studyanalysis_report_viewpager.setAdapter(baseFragmentPagerAdapter);
		// With six titles, a limit of six keeps each page alive once built, so switching tabs does
		// not destroy and recreate a fragment.
		studyanalysis_report_viewpager.setOffscreenPageLimit(mTitles.length);

		studyanalysis_report_segment.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				// A tab tap moves the pager, and the page listener below moves the tab back, so a
				// swipe or a tap keeps both in sync.
				studyanalysis_report_viewpager.setCurrentItem(position);
			}

			@Override
			public void onTabReselect(int position) {

			}
		});

		studyanalysis_report_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				studyanalysis_report_segment.setCurrentTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		// Starts on page 0, the preview analysis tab.
		studyanalysis_report_viewpager.setCurrentItem(0);
	}

}
