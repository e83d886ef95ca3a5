/*
 * Shows the signed-in user's homework in three tabs (all, to do, done) with a subject filter
 * chosen from a dialog. init restores the last subject saved for module "3" (or "-1", meaning all)
 * and then calls initSubject, which fetches the class's subjects. Only when that request succeeds
 * or fails does initFragment build the three pages and initSubjectDialog build the picker, so both
 * depend on the callback having run. Picking a subject saves it, updates subject_type and pushes
 * it into every fragment through updateFragmentData.
 */
package cn.com.melvonex.ebook.module.homework;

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
import cn.com.melvonex.ebook.bean.HomeworkSubjectBean;
import cn.com.melvonex.ebook.bean.HomeworkSubjectListBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.db.TSearchSubjectType;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.homework.fragment.HomeworkListFragment;
import cn.com.melvonex.ebook.module.preview.adapter.SubjectManager;
import cn.com.melvonex.ebook.module.preview.entity.TabEntity;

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

public class HomeworkListActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout app_common_back;
    private ImageView homework_search;
    private LinearLayout app_common_edit;
    private TextView subject_name;
    private Dialog subjectDialog;

    private CommonTabLayout homework_tabLayout;
    private ViewPager homework_viewpager;
    //fragment 集合
    private ArrayList<Fragment> homework_fragments = new ArrayList<>();
    //tabEntity 集合
    private ArrayList<CustomTabEntity> homework_TabEntities = new ArrayList<CustomTabEntity>();
    private String[] mTitles = {"全部", "待完成", "已完成"};
    private Account account;
    public String lessonid;
    /**
     * "-1" means no subject filter; it matches the lessonId of the "全部" entry that init puts at
     * the top of mSubjectList.
     */
    private String subject_type = "-1";//ID
    private String subjectName;//标题

    /**
     * Backs the subject dialog's adapter: "全部" stays at index 0 and fetched subjects are appended
     * after it.
     */
    private List<HomeworkSubjectBean> mSubjectList = new ArrayList<>();
    /**
     * Result code the search screen must return for onActivityResult to refresh all three tabs.
     */
    public static final int RECODE = 1000;
    private HomeworkListFragment totalFragment;
    private HomeworkListFragment incompleteFragment;
    private HomeworkListFragment completeFragment;
    /**
     * Guards both request callbacks; nothing in this class ever sets it to false.
     */
    private boolean noCache = true;
    private int initCurrentPage = 0;/**viewPager初始页*/

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.homework_list);
    }

    @Override
    protected void findViewById() {
        homework_tabLayout = (CommonTabLayout) findViewById(R.id.homework_tabLayout);
        homework_viewpager = (ViewPager) findViewById(R.id.homework_viewpager);
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        homework_search = (ImageView) findViewById(R.id.homework_search);
        app_common_edit = (LinearLayout) findViewById(R.id.app_common_edit);
        subject_name = (TextView) findViewById(R.id.subject_name);

    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        homework_search.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Pending requests tagged with this activity are cancelled before finishing, so their
        // callbacks cannot build fragments for a closing screen.
        if (v.getId() == app_common_back.getId()) {
            OkGo.getInstance().cancelTag(this);
            finish();
        } else if (v.getId() == homework_search.getId()) {
            // The search screen gets the current subject id under "type"; its result comes back
            // through onActivityResult.
            Intent intent = new Intent(this, HomeworkSearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", subject_type);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        } else if (v.getId() == app_common_edit.getId()) {
            // subjectDialog is null until initSubject's callback has run, so taps before then do
            // nothing.
            if (subjectDialog != null && !subjectDialog.isShowing()) {
                subjectDialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu statistics page tracking, paired with StatService.onPause in onPause.
        StatService.onResume(this);
    }

    @Override
    protected void init() {
        // Chooses the tab to open on; for example, an extra of 1 opens "待完成".
        initCurrentPage = getIntent().getIntExtra("initCurrentPage", 0);
        account = AccountUtils.getInstance().getLoginAccount();
        // Points HttpAPI at the account's own server when they differ, so the request below goes
        // to the right host.
        if (!HttpAPI.getInstance().getHostUrl().equals(account.getHostUrl()))
            HttpAPI.getInstance().setHostUrl(account.getHostUrl());

        for (int i = 0; i < mTitles.length; i++) {
            homework_TabEntities.add(new TabEntity(mTitles[i]));
        }
        /**
         * 首先从本地取出,若没有默认全部
         */
        TSearchSubjectType subject = iSearchSubjectTypeService.querySubjectType(account.getUserId(), "3");
        // subject_type is set here, before any fragment exists, so initFragment's first
        // setLessonId already uses the restored filter.
        if (subject != null) {
            subject_type = subject.getSubject_type();
            subjectName = subject.getSubject_name();
        } else {
            subject_type = "-1";
            subjectName = "全部";
        }
        subject_name.setText(subjectName);

        HomeworkSubjectBean bean = new HomeworkSubjectBean();
        bean.setLessonName("全部");
        bean.setLessonId("-1");
        // Inserted at index 0 so "全部" heads the dialog list ahead of fetched subjects.
        mSubjectList.add(0, bean);
        //获取课程信息解析并初始化
        initSubject();
    }

    private void initview() {
        // Wires tabs and pager both ways: selecting a tab moves the pager, and swiping the pager
        // moves the tab.
        homework_tabLayout.setTabData(homework_TabEntities);
        homework_tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                homework_viewpager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        homework_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                homework_tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Must run after setAdapter in initFragment; before that the pager has no pages.
        homework_viewpager.setCurrentItem(initCurrentPage);
        // Keeps all three pages alive, so updateFragmentData and onActivityResult refresh
        // fragments that still have views.
        homework_viewpager.setOffscreenPageLimit(2);
    }

    /**
     * 获取课程信息
     */
    public void initSubject() {
        // Appending the user id gives each user a separate cache entry.
        String cacheKey = HttpAPI.getInstance().LISTSUBJECT + account.getUserId();
        OkGo.get(HttpAPI.getInstance().getLISTSUBJECT())
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheKey(cacheKey)
                .params("isAppLogon", true)
                .params("classId", account.getClassId())
                .execute(new StringHeadCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On failure the fragments and the dialog are built, the dialog holding just the "全部" entry.
                        if (noCache) {
                            initFragment();
                            initSubjectDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (noCache) {
                            HomeworkSubjectListBean bean = GsonUtils.jsonToBean(s, HomeworkSubjectListBean.class);
                            // Subjects are appended only for a parsed response with status 0;
                            // otherwise the list keeps just "全部".
                            if (bean != null && bean.getStatus() == 0) {
                                mSubjectList.addAll(bean.getResult());
                            }
                            /** 保存课程信息 */
                            SubjectManager.setHomeworkSubjectMap(mSubjectList);
                            /** update Fragment  */
                            initFragment();
                            initSubjectDialog();
                        }
                    }
                });
    }

    /***
     * 初始化Fragment
     */
    public void initFragment() {
        // The numbers passed are not in tab order: page 1 ("待完成") gets type 2 and page 2 ("已完成")
        // gets type 1. The add order below must match mTitles, since getPageTitle indexes that
        // array by position.
        totalFragment = HomeworkListFragment.newInstance(0, account);
        incompleteFragment = HomeworkListFragment.newInstance(2, account);
        completeFragment = HomeworkListFragment.newInstance(1, account);
        totalFragment.setLessonId(subject_type);
        completeFragment.setLessonId(subject_type);
        incompleteFragment.setLessonId(subject_type);

        // Appends without clearing, so this is meant to run once per activity; the adapter's
        // getCount reads this list.
        homework_fragments.add(totalFragment);
        homework_fragments.add(incompleteFragment);
        homework_fragments.add(completeFragment);
        homework_viewpager.setAdapter(new HomeworkPagerAdaper(getSupportFragmentManager()));
        initview();
    }

    /**
     * Needs initFragment to have run first, as the three fragment fields are null until then. Sets
     * the new filter on each page, reloads it, then shows the new subject name in the title.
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
        // Any other result code, including backing out of search, leaves the tabs as they are.
        if (resultCode == RECODE) {
            totalFragment.udapteUI();
            incompleteFragment.udapteUI();
            completeFragment.udapteUI();
        }
    }

    /**
     * 课程选择对话框
     */

    private void initSubjectDialog() {
        subjectDialog = new Dialog(this, R.style.dialog);
        View view_custom = getLayoutInflater().inflate(R.layout.classresource_subject_dialog, null);
        subjectDialog.setCancelable(true);
        subjectDialog.setContentView(view_custom);
        ListView subject_list = (ListView) view_custom.findViewById(R.id.subject_list);
        // Rows render from mSubjectList directly, so entries added to it show after
        // notifyDataSetChanged.
        CommonAdapter<HomeworkSubjectBean> commonAdapter = new CommonAdapter<HomeworkSubjectBean>(this, mSubjectList, R.layout.classresource_subject_item) {
            @Override
            public void convert(ViewHolder holder, final HomeworkSubjectBean bean, int position) {
                holder.setText(R.id.subject_name, bean.getLessonName());

                // The row whose lessonId equals subject_type is drawn with the pressed background
                // and white text, and all other rows are grey.
                if (subject_type.equals(bean.getLessonId())) {
                    holder.setBackgroundRes(R.id.subject_layout, R.drawable.classresource_down_bg);
                    holder.setTextColor(R.id.subject_name, Color.parseColor("#ffffff"));
                } else {
                    holder.setBackgroundRes(R.id.subject_layout, R.drawable.classresource_up_bg);
                    holder.setTextColor(R.id.subject_name, Color.parseColor("#666666"));
                }

                holder.setOnClickListener(R.id.subject_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The choice is stored for module "3" with the current time, which is
                        // where init reads it back on the next launch.
                        subject_type = bean.getLessonId();
                        subjectName = bean.getLessonName();
                        TSearchSubjectType subject = new TSearchSubjectType();
                        subject.setUser_id(account.getUserId());
                        subject.setModule_type("3");
                        subject.setSubject_type(subject_type);
                        subject.setSubject_name(subjectName);
                        subject.setLast_opt_time(new Date());
                        iSearchSubjectTypeService.insertOrUpdate(subject);

                        // Redraws rows so the highlight moves to the new choice before the
                        // fragments reload.
                        notifyDataSetChanged();
                        updateFragmentData();
                        subjectDialog.dismiss();
                    }
                });
            }
        };
        subject_list.setAdapter(commonAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);

    }

    @Override
    protected void onDestroy() {
        // Cancels requests still in flight so their callbacks do not touch views of a destroyed
        // activity.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Serves pages from homework_fragments, so it shows zero pages until initFragment fills that
     * list.
     */
    private class HomeworkPagerAdaper extends FragmentPagerAdapter {

        public HomeworkPagerAdaper(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return homework_fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Index matches homework_fragments because initFragment adds pages in the same order
            // as mTitles.
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return homework_fragments.get(position);
        }
    }
}
