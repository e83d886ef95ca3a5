/*
 * Shows a three-tab pager of preview lists (all, pending, done) filtered by one subject that the
 * user picks from a dialog. init restores the user's last subject from the local store, then
 * initSubject fetches the class's subject list, and whichever callback arrives first builds the
 * three PreviewListFragment pages and the subject dialog, so both stay null until then. Picking a
 * subject saves it, rewrites subject_type and pushes it to every page through updateFragmentData.
 * subject_type and subjectName are the shared filter state read by the pages, the dialog rows and
 * the search screen.
 */
package cn.com.melvonex.ebook.module.preview;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.SubjectBean;
import cn.com.melvonex.ebook.bean.SubjectListBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.db.TSearchSubjectType;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.preview.adapter.SubjectManager;
import cn.com.melvonex.ebook.module.preview.entity.TabEntity;
import cn.com.melvonex.ebook.module.preview.fragment.PreviewListFragment;

import com.baidu.mobstat.StatService;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PreviewListActivity extends BaseActivity implements View.OnClickListener {

    private CommonTabLayout preview_tabLayout;
    private ViewPager preview_viewpager;

    /**
     * Filled once by initFragment in the same order as mTitles, so page index, tab index and title
     * index all match.
     */
    private ArrayList<Fragment> preview_fragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> preview_TabEntities = new ArrayList<>();

    private FrameLayout app_common_back;
    private ImageView preview_search;

    /**
     * Tab and page titles for all, pending and done; the adapter's getPageTitle indexes this array
     * directly.
     */
    private String[] mTitles = {"全部", "待完成", "已完成"};

    private PreviewListFragment totalFragment;
    private PreviewListFragment incompleteFragment;
    private PreviewListFragment completeFragment;

    private Account account;
    private int initCurrentPage;
    /**
     * Subject choices for the dialog; init puts the "全部" entry with id "-1" at index 0 before any
     * fetched subjects are appended after it.
     */
    private List<SubjectBean> mSubjectList = new ArrayList<SubjectBean>();
    private TextView subject_name;
    private LinearLayout app_common_edit;
    private Dialog subjectDialog;
    /**
     * Current subject filter; "-1" matches the "全部" entry, so every row compares its lessonId
     * against this value to decide highlighting.
     */
    private String subject_type = "-1";
    /**
     * True until the first subject-list callback has run; it keeps the pages and dialog from being
     * built twice.
     */
    private boolean noCache = true;
    /**
     * Result code that PreviewSearchActivity-returned intents must carry for onActivityResult to
     * refresh the pages.
     */
    public static final int RECODE = 1000;
    private String subjectName;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.perview_list);
    }

    @Override
    protected void findViewById() {
        preview_tabLayout = (CommonTabLayout) findViewById(R.id.preview_tabLayout);
        preview_viewpager = (ViewPager) findViewById(R.id.preview_viewpager);
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        preview_search = (ImageView) findViewById(R.id.preview_search);
        app_common_edit = (LinearLayout) findViewById(R.id.app_common_edit);
        subject_name = (TextView) findViewById(R.id.subject_name);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        preview_search.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancelling the tagged requests first keeps a late subject-list callback from building
        // pages for a finishing activity.
        if (v.getId() == app_common_back.getId()) {
            OkGo.getInstance().cancelTag(this);
            finish();
        } else if (v.getId() == preview_search.getId()) {
            Intent intent = new Intent(this, PreviewSearchActivity.class);
            Bundle bundle = new Bundle();
            // The search screen gets the current filter, e.g. "-1" when no subject is chosen.
            bundle.putString("type", subject_type);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        } else if (v.getId() == app_common_edit.getId()) {
            // The dialog exists only after a subject-list callback has run, so taps before that do
            // nothing.
            if (subjectDialog != null && !subjectDialog.isShowing()) {
                subjectDialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause in onPause so page time is recorded per visit.
        StatService.onResume(this);
    }

    @Override
    protected void init() {

        // Tab to open first; 0 when absent, and ViewPager clamps values outside 0..2 to the
        // nearest page.
        initCurrentPage = getIntent().getIntExtra("initCurrentPage", 0);

        account = AccountUtils.getInstance().getLoginAccount();

        // Points the shared HttpAPI at this account's host before initSubject builds its URL from
        // it.
        if (!HttpAPI.getInstance().getHostUrl().equals(account.getHostUrl())) {
            HttpAPI.getInstance().setHostUrl(account.getHostUrl());
        }

        for (int i = 0; i < mTitles.length; i++) {
            preview_TabEntities.add(new TabEntity(mTitles[i]));
        }

        // Module type "1" is the same key the dialog writes with, so the subject picked last time
        // is restored here.
        TSearchSubjectType tSearchSubjectType = iSearchSubjectTypeService.querySubjectType(account.getUserId(), "1");

        if (tSearchSubjectType != null) {
            subject_type = tSearchSubjectType.getSubject_type();
            subjectName = tSearchSubjectType.getSubject_name();
        } else {
            subject_type = "-1";
            subjectName = "全部";
        }

        subject_name.setText(subjectName);

        SubjectBean subjectBean = new SubjectBean();
        subjectBean.setLessonName("全部");
        subjectBean.setLessonId("-1");
        // Inserted before initSubject runs so even a failed fetch leaves one choice in the dialog.
        mSubjectList.add(0, subjectBean);
        initSubject();
    }

    /**
     * Must run after the adapter is set, since setCurrentItem needs pages to exist.
     */
    private void initview() {
        preview_tabLayout.setTabData(preview_TabEntities);
        // The tab and page listeners mirror each other, so selecting either moves the other to the
        // same index.
        preview_tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                preview_viewpager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        preview_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                preview_tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        preview_viewpager.setCurrentItem(initCurrentPage);
        // With three pages a limit of 2 keeps every page alive from any position, so
        // updateFragmentData can refresh all three.
        preview_viewpager.setOffscreenPageLimit(2);
    }


    public void initSubject() {

        // Cache key is per user, so accounts on one device don't share a cached subject list.
        String cacheKey = HttpAPI.getInstance().LISTSUBJECT + account.getUserId();

        OkGo.get(HttpAPI.getInstance().getLISTSUBJECT()).tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheKey(cacheKey)
                .params("isAppLogon", true)
                .params("classId", account.getClassId())
                .execute(new StringHeadCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Without a response the pages and the dialog are still built, offering only "全部".
                        if (noCache) {
                            noCache = false;
                            SubjectManager.setSubjectMap(mSubjectList);
                            initFragment();
                            initSubjectDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        // Whichever of onSuccess or onError runs first builds the UI; any later
                        // callback returns here, so preview_fragments never gets a second set of
                        // three pages.
                        if (!noCache) return;
                        noCache = false;

                        SubjectListBean subjectListBean = GsonUtils.jsonToBean(s, SubjectListBean.class);

                        // Only a parsed body with status 0 adds subjects; otherwise the list keeps
                        // just "全部" and the UI is still built.
                        if (subjectListBean != null && subjectListBean.getStatus() == 0) {
                            mSubjectList.addAll(subjectListBean.getResult());
                        }
                        SubjectManager.setSubjectMap(mSubjectList);

                        initFragment();
                        initSubjectDialog();
                    }
                });
    }

    /**
     * The status argument does not follow page order: page 1 (pending) is built with 2 and page 2
     * (done) with 1.
     */
    public void initFragment() {
        totalFragment = PreviewListFragment.newInstance(0, account);
        incompleteFragment = PreviewListFragment.newInstance(2, account);
        completeFragment = PreviewListFragment.newInstance(1, account);

        totalFragment.setLessonId(subject_type);
        completeFragment.setLessonId(subject_type);
        incompleteFragment.setLessonId(subject_type);

        preview_fragments.add(totalFragment);
        preview_fragments.add(incompleteFragment);
        preview_fragments.add(completeFragment);

        preview_viewpager.setAdapter(new PreviewPagerAdaper(getSupportFragmentManager()));

        initview();
    }

    /**
     * Only reachable from a dialog row, and the dialog is created right after initFragment, so the
     * three fragments are non-null here.
     */
    public void updateFragmentData() {
        totalFragment.setLessonId(subject_type);
        completeFragment.setLessonId(subject_type);
        incompleteFragment.setLessonId(subject_type);
        totalFragment.udapteUI();
        incompleteFragment.udapteUI();
        completeFragment.udapteUI();
        subject_name.setText(subjectName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RECODE && totalFragment != null) {
            totalFragment.udapteUI();
            incompleteFragment.udapteUI();
            completeFragment.udapteUI();
        }
    }

    private class PreviewPagerAdaper extends FragmentPagerAdapter {
        PreviewPagerAdaper(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return preview_fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return preview_fragments.get(position);
        }
    }

    private void initSubjectDialog() {
        // Built once per activity and reused by each tap on app_common_edit.
        subjectDialog = new Dialog(this, R.style.dialog);
        View view_custom = getLayoutInflater().inflate(R.layout.classresource_subject_dialog, null);
        subjectDialog.setCancelable(true);
        subjectDialog.setContentView(view_custom);
        ListView subjectList = (ListView) view_custom.findViewById(R.id.subject_list);
        // Shares mSubjectList with SubjectManager, so both see the same entries in the same order.
        CommonAdapter<SubjectBean> commonAdapter = new CommonAdapter<SubjectBean>(this, mSubjectList, R.layout.classresource_subject_item) {
            @Override
            public void convert(ViewHolder holder, final SubjectBean previewSubjectBean, final int position) {
                holder.setText(R.id.subject_name, previewSubjectBean.getLessonName());
                // A row is highlighted (white text on the down background) only when its lessonId
                // equals subject_type; e.g. with subject_type "-1" only "全部" is.
                if (subject_type.equals(previewSubjectBean.getLessonId())) {
                    holder.setBackgroundRes(R.id.subject_layout, R.drawable.classresource_down_bg);
                    holder.setTextColor(R.id.subject_name, Color.parseColor("#ffffff"));
                } else {
                    holder.setBackgroundRes(R.id.subject_layout, R.drawable.classresource_up_bg);
                    holder.setTextColor(R.id.subject_name, Color.parseColor("#666666"));
                }
                holder.setOnClickListener(R.id.subject_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets the shared filter state, saves it keyed by user and module "1" with
                        // the time, re-renders rows so the highlight moves, then pushes the filter
                        // to every page before closing.
                        subject_type = previewSubjectBean.getLessonId();
                        subjectName = previewSubjectBean.getLessonName();
                        TSearchSubjectType tSearchSubjectType = new TSearchSubjectType();
                        tSearchSubjectType.setUser_id(account.getUserId());
                        tSearchSubjectType.setModule_type("1");
                        tSearchSubjectType.setSubject_type(subject_type);
                        tSearchSubjectType.setSubject_name(subjectName);
                        tSearchSubjectType.setLast_opt_time(new Date());
                        iSearchSubjectTypeService.insertOrUpdate(tSearchSubjectType);
                        notifyDataSetChanged();
                        updateFragmentData();
                        subjectDialog.dismiss();
                    }
                });
            }
        };
        subjectList.setAdapter(commonAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels requests still tagged with this activity before teardown, so no callback builds
        // pages afterwards.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
