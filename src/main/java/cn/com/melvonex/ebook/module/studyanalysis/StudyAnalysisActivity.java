/*
 * Study analysis screen with one tab per subject. init reads the logged-in account and fetches the
 * subject list for the user's class, trying the network first and reading a per-user cached copy
 * when the request fails. A non-empty result fills mSubjectList and builds one
 * StudyAnalysisChartFragment per subject in a ViewPager, linked to a sliding tab strip titled with
 * lesson names. An empty or unparsable result shows ana_empty instead. Baidu StatService is told
 * of each resume and pause.
 */
package cn.com.melvonex.ebook.module.studyanalysis;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.base.BaseFragmentPagerAdapter;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.SubjectBean;
import cn.com.melvonex.ebook.bean.SubjectListBean;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.module.account.AccountUtils;

import com.baidu.mobstat.StatService;
import com.flyco.tablayout.SlidingTabLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @类名: StudyAnalysisActivity
 * @功能描述:学情分析
 */

public class StudyAnalysisActivity extends BaseActivity {
    private FrameLayout app_common_back;
    private SlidingTabLayout sliding_tab_layout;
    private ViewPager studyanalysis_viewpager;//按科目分页展示
    private List<SubjectBean> mSubjectList = new ArrayList<>();//班级布置科目集合
    private LinearLayout ana_empty;
    private BaseFragmentPagerAdapter baseFragmentPagerAdapter;
    private ArrayList<BaseFragment> fragments;
    private String[] titles;
    private Account account;
    private String cacheKey;
    /**
     * Only the back button is handled, and it finishes the activity. Any other id falls through
     * without effect.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_common_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.studyanalysis_main_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        sliding_tab_layout = (SlidingTabLayout) findViewById(R.id.sliding_tab_layout);
        studyanalysis_viewpager = (ViewPager) findViewById(R.id.studyanalysis_viewpager);
        ana_empty = (LinearLayout) findViewById(R.id.ana_empty);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        // The account must be set first, because initSubject reads the user id and class id from
        // it.
        account = AccountUtils.getInstance().getLoginAccount();
        initSubject();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    public void initSubject() {
        // The loading dialog is hidden inside onSuccess.
        showWhorlViewDialog("加载数据中...");
        // The cache key varies per user, so switching accounts does not read another user's
        // subject list.
        cacheKey = HttpAPI.getInstance().LISTSUBJECT + account.getUserId();
        ((GetRequest) OkGo.get(HttpAPI.getInstance().getLISTSUBJECT()).tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheKey(cacheKey)
                .params("classId", account.getClassId())
                .params("isAppLogon", true))
                .execute(new StringHeadCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        hideWhorlViewDialog();
                        // A response that Gson cannot map leads to the empty view, just like an
                        // empty result list.
                        SubjectListBean subjectListBean = GsonUtils.jsonToBean(s, SubjectListBean.class);
                        if (subjectListBean != null && subjectListBean.getResult() != null && subjectListBean.getResult().size() > 0) {
                            // The subjects are appended to mSubjectList, and initFragment builds
                            // the pages from this list.
                            mSubjectList.addAll(subjectListBean.getResult());
                            initFragment();
                        } else {
                            ana_empty.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void initFragment() {
        fragments = new ArrayList<>();
        // titles and fragments share one index, so tab i is labelled with the lesson of page i.
        // The lessonId becomes each page's subject.
        titles = new String[mSubjectList.size()];
        for (int i = 0; i < mSubjectList.size(); i++) {
            titles[i] = mSubjectList.get(i).getLessonName();
            fragments.add(StudyAnalysisChartFragment.newInstance(mSubjectList.get(i).getLessonId()));
        }
        baseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        studyanalysis_viewpager.setAdapter(baseFragmentPagerAdapter);
        // The pager keeps one page on each side of the current one alive, and farther pages are
        // released.
        studyanalysis_viewpager.setOffscreenPageLimit(1);
        sliding_tab_layout.setViewPager(studyanalysis_viewpager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with StatService.onResume above, so each visible session is counted.
        StatService.onPause(this);
    }
}
