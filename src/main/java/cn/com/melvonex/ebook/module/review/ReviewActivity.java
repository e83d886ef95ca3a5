/*
 * Shows the review screen, a ViewPager with tutoring, wrong-question and resource tabs, where the
 * tutoring and resource tabs each keep their own chosen subject. init restores both choices from
 * the local subject-type store (module "4" for tutoring, "5" for resources) and builds the pages.
 * initSubject then fetches the class's subject list, and its callback fills mSubjectList, loads
 * the tutoring page and builds the two picker dialogs. Picking a subject writes it back to the
 * store and pushes it into the matching fragment. currentPosition is updated by both the pager and
 * the tab strip, and it decides which dialog and which search screen the header buttons open.
 */
package cn.com.melvonex.ebook.module.review;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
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
import cn.com.melvonex.ebook.module.review.fragments.ResouceFragment;
import cn.com.melvonex.ebook.module.review.fragments.TutorshipFragment;
import cn.com.melvonex.ebook.module.review.fragments.WrongSetFragment;

import com.baidu.mobstat.StatService;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 复习
 */
public class ReviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab labels, in the same order as the fragments added in init; SlidingTabLayout pairs labels
     * with pages by index, so reordering one list means reordering the other.
     */
    private String[] titles = {"辅导", "错题本", "资源"};
    private FrameLayout app_common_back;
    private SlidingTabLayout sliding_layout;
    private ViewPager review_viewpager;
    private ImageView review_search;
    private TutorshipFragment tutorshipFragment;
    private ResouceFragment resouceFragment;
    /**
     * Index of the visible tab (0 tutoring, 1 wrong set, 2 resources); onClick reads it to choose
     * the dialog or search screen, so both page listeners in init must keep it current.
     */
    private int currentPosition = 0;
    private TextView subject_name;
    /**
     * Both dialogs stay null until initSubject's callback builds them; onClick skips a null
     * dialog, so taps before the subject list arrives do nothing.
     */
    private Dialog subjectDialog;
    private Dialog tutorSubjectDialog;
    /**
     * Request code for the tutoring search, and also the result code onActivityResult matches to
     * route a result to the tutoring fragment.
     */
    public static final int RECODE = 1000;
    /**
     * Resource-tab subject id; "-1" is the id of the "全部" entry that init puts first in
     * mSubjectList, so the default highlights that entry in the picker.
     */
    private String subjectType = "-1";
    private String subjectName;
    private String tutorSubjectType = "-1";
    private String tutorSubjectName;

    private Account account;
    private LinearLayout app_common_edit;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.review_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        sliding_layout = (SlidingTabLayout) findViewById(R.id.sliding_layout);
        review_viewpager = (ViewPager) findViewById(R.id.review_viewpager);
        review_search = (ImageView) findViewById(R.id.review_search);
        app_common_edit = (LinearLayout) findViewById(R.id.app_common_edit);
        subject_name = (TextView) findViewById(R.id.subject_name);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        review_search.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The login account supplies the host, the user id used as both store key and cache key,
        // and the class id sent with the subject request.
        account = AccountUtils.getInstance().getLoginAccount();
        // Points the shared HttpAPI at the account's host before any request in this screen is
        // built.
        if (HttpAPI.getInstance().getHostUrl() != account.getHostUrl()) {
            HttpAPI.getInstance().setHostUrl(account.getHostUrl());
        }

        // Restores the last tutoring subject saved for this user under module "4"; with no saved
        // row it falls back to "-1"/"全部", the entry that always heads the picker list.
        TSearchSubjectType tutorSubtype = iSearchSubjectTypeService.querySubjectType(account.getUserId(), "4");
        if (tutorSubtype != null) {
            tutorSubjectType = tutorSubtype.getSubject_type();
            tutorSubjectName = tutorSubtype.getSubject_name();
        } else {
            tutorSubjectType = "-1";
            tutorSubjectName = "全部";
        }

        // Same restore for the resource tab, under module "5", kept separate so each tab remembers
        // its own subject.
        TSearchSubjectType subtype = iSearchSubjectTypeService.querySubjectType(account.getUserId(), "5");
        if (subtype != null) {
            subjectType = subtype.getSubject_type();
            subjectName = subtype.getSubject_name();
        } else {
            subjectType = "-1";
            subjectName = "全部";
        }

        // The header starts on the tutoring label because the pager opens on tab 0.
        subject_name.setText(tutorSubjectName);

        tutorshipFragment = new TutorshipFragment();
        WrongSetFragment wrongSetFragment = new WrongSetFragment();
        resouceFragment = new ResouceFragment();

        // Each fragment gets its starting subject before it is attached to the pager.
        tutorshipFragment.setLessonId(tutorSubjectType);
        resouceFragment.setLessonId(subjectType);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(tutorshipFragment);
        fragmentList.add(wrongSetFragment);
        fragmentList.add(resouceFragment);

        review_viewpager.setAdapter(new ReviewFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        sliding_layout.setViewPager(review_viewpager, titles);

        // Swiping changes the page without going through the tab strip's callback, so this
        // listener and the tab listener below apply the same header rules; a change to one must be
        // copied to the other.
        review_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                sliding_layout.setCurrentTab(position);

                // Tabs 0 and 2 show the search and subject buttons, each with its own subject
                // label; tab 1 (wrong set) hides both and leaves the label unchanged.
                if (position == 0) {
                    review_search.setVisibility(View.VISIBLE);
                    app_common_edit.setVisibility(View.VISIBLE);
                    subject_name.setText(tutorSubjectName);
                } else if (position == 2) {
                    review_search.setVisibility(View.VISIBLE);
                    app_common_edit.setVisibility(View.VISIBLE);
                    subject_name.setText(subjectName);
                } else {
                    review_search.setVisibility(View.GONE);
                    app_common_edit.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tapping a tab moves the pager; setCurrentItem can also fire onPageSelected above, which
        // applies the same settings again.
        sliding_layout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                currentPosition = position;
                review_viewpager.setCurrentItem(position);

                if (position == 0) {
                    review_search.setVisibility(View.VISIBLE);
                    app_common_edit.setVisibility(View.VISIBLE);
                    subject_name.setText(tutorSubjectName);
                } else if (position == 2) {
                    review_search.setVisibility(View.VISIBLE);
                    app_common_edit.setVisibility(View.VISIBLE);
                    subject_name.setText(subjectName);
                } else {
                    review_search.setVisibility(View.GONE);
                    app_common_edit.setVisibility(View.GONE);
                }

            }

            @Override
            public void onTabReselect(int position) {

            }
        });


        // A limit of 2 with three pages keeps all three fragments attached, so tutorshipFragment
        // and resouceFragment are never torn down by paging when updateData or updateTutorData
        // reach them.
        review_viewpager.setOffscreenPageLimit(2);

        // The "全部" entry (id "-1") is added before the request, so it stays first and both dialogs
        // offer it even if the request fails; server subjects are appended after it.
        SubjectBean bean = new SubjectBean();
        bean.setLessonName("全部");
        bean.setLessonId("-1");
        mSubjectList.add(0, bean);
        initSubject();
    }

    /**
     * Shared by both dialog adapters and handed to SubjectManager, so every picker and
     * SubjectManager see the same entries.
     */
    private List<SubjectBean> mSubjectList = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            // The subject button opens the dialog of the current tab; on tab 1 the button is
            // hidden and this branch does nothing.
            case R.id.app_common_edit:
                if (currentPosition == 0) {
                    if (tutorSubjectDialog != null && !tutorSubjectDialog.isShowing()) {
                        tutorSubjectDialog.show();
                    }
                } else if (currentPosition == 2) {
                    if (subjectDialog != null && !subjectDialog.isShowing()) {
                        subjectDialog.show();
                    }
                }
                break;
            // Each search screen gets its tab's current subject; the request codes differ (RECODE
            // for tutoring, 1001 for resources).
            case R.id.review_search:
                if (currentPosition == 0) {
                    Intent toturIntent = new Intent(this, ReviewTutorSearchActivity.class);
                    toturIntent.putExtra("lesson", tutorSubjectType);
                    startActivityForResult(toturIntent, RECODE);
                } else if (currentPosition == 2) {
                    Intent intent = new Intent(this, ReviewResSearchActivity.class);
                    intent.putExtra("lessonName", subjectName);
                    intent.putExtra("lesson", subjectType);
                    startActivityForResult(intent, 1001);
                }
                break;
        }
    }

    public void initSubject() {
        // Keying the cache by user id keeps one user's cached subject list from being served to
        // another user on the same device.
        String cacheKey = HttpAPI.getInstance().LISTSUBJECT + account.getUserId();
        // FIRST_CACHE_THEN_REQUEST lets a cached list be used before the network reply; the tag
        // lets onDestroy cancel this request.
        OkGo.get(HttpAPI.getInstance().getLISTSUBJECT()).tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheKey(cacheKey)
                .params("isAppLogon", true)
                .params("classId", account.getClassId())
                .execute(new StringHeadCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On failure the dialogs are still built, so the picker works but offers
                        // only the "全部" entry.
                        if (noCache) {
                            initSubjectDialog();
                            initTutorSubjectDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        if (noCache) {
                            // A non-zero status or an unparseable body adds nothing, but the steps
                            // below still run, so SubjectManager, the tutoring page and both
                            // dialogs are set up with at least the "全部" entry.
                            SubjectListBean bean = GsonUtils.jsonToBean(body, SubjectListBean.class);
                            if (bean != null) {
                                if (bean.getStatus() == 0) {
                                    mSubjectList.addAll(bean.getResult());
                                }
                            }
                            SubjectManager.setSubjectMap(mSubjectList);

                            // The tutoring page loads only here, after the subject list is
                            // registered; the resource page is not reloaded by this callback.
                            tutorshipFragment.loadData();
                            initSubjectDialog();
                            initTutorSubjectDialog();
                        }
                    }
                });
    }

    /**
     * Runs after a resource-subject pick: passes the new id to the resource fragment, refreshes it
     * and shows the name in the header.
     */
    public void updateData() {
        resouceFragment.setLessonId(subjectType);
        resouceFragment.udapteUI();
        subject_name.setText(subjectName);
    }

    /**
     * Tutoring counterpart of updateData, driven by the tutoring dialog.
     */
    public void updateTutorData() {
        tutorshipFragment.setLessonId(tutorSubjectType);
        tutorshipFragment.udapteUI();
        subject_name.setText(tutorSubjectName);
    }

    private boolean noCache = true;

    /**
     * Builds the resource-tab picker over mSubjectList; it is rebuilt each time the subject
     * callback runs.
     */
    private void initSubjectDialog() {
        subjectDialog = new Dialog(this, R.style.dialog);
        View view_custom = getLayoutInflater().inflate(R.layout.classresource_subject_dialog, null);
        subjectDialog.setCancelable(true);
        subjectDialog.setContentView(view_custom);
        ListView subjectList = (ListView) view_custom.findViewById(R.id.subject_list);
        CommonAdapter<SubjectBean> commonAdapter = new CommonAdapter<SubjectBean>(ReviewActivity.this, mSubjectList, R.layout.classresource_subject_item) {
            @Override
            public void convert(ViewHolder holder, final SubjectBean previewSubjectBean, int position) {
                holder.setText(R.id.subject_name, previewSubjectBean.getLessonName());

                // The row whose id equals subjectType is drawn selected (down background, white
                // text); every other row gets the up background and grey text.
                if (subjectType.equals(previewSubjectBean.getLessonId())) {
                    holder.setBackgroundRes(R.id.subject_layout, R.drawable.classresource_down_bg);
                    holder.setTextColor(R.id.subject_name, Color.parseColor("#ffffff"));
                } else {
                    holder.setBackgroundRes(R.id.subject_layout, R.drawable.classresource_up_bg);
                    holder.setTextColor(R.id.subject_name, Color.parseColor("#666666"));
                }
                holder.setOnClickListener(R.id.subject_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving the choice under module "5" with the current time is what init
                        // reads back the next time this screen opens.
                        subjectType = previewSubjectBean.getLessonId();
                        subjectName = previewSubjectBean.getLessonName();

                        TSearchSubjectType subType = new TSearchSubjectType();
                        subType.setUser_id(account.getUserId());
                        subType.setModule_type("5");
                        subType.setSubject_type(subjectType);
                        subType.setSubject_name(subjectName);
                        subType.setLast_opt_time(new Date());
                        iSearchSubjectTypeService.insertOrUpdate(subType);

                        // Redraws the rows so the highlight moves to the new choice before the
                        // fragment refreshes and the dialog closes.
                        notifyDataSetChanged();

                        updateData();
                        subjectDialog.dismiss();
                    }
                });
            }
        };
        subjectList.setAdapter(commonAdapter);
    }

    /**
     * Same picker for the tutoring tab, reading and writing tutorSubjectType and storing under
     * module "4".
     */
    private void initTutorSubjectDialog() {
        tutorSubjectDialog = new Dialog(this, R.style.dialog);
        View view_custom = getLayoutInflater().inflate(R.layout.classresource_subject_dialog, null);
        tutorSubjectDialog.setCancelable(true);
        tutorSubjectDialog.setContentView(view_custom);
        ListView subjectList = (ListView) view_custom.findViewById(R.id.subject_list);
        CommonAdapter<SubjectBean> commonAdapter = new CommonAdapter<SubjectBean>(ReviewActivity.this, mSubjectList, R.layout.classresource_subject_item) {
            @Override
            public void convert(ViewHolder holder, final SubjectBean previewSubjectBean, int position) {
                holder.setText(R.id.subject_name, previewSubjectBean.getLessonName());

                if (tutorSubjectType.equals(previewSubjectBean.getLessonId())) {
                    holder.setBackgroundRes(R.id.subject_layout, R.drawable.classresource_down_bg);
                    holder.setTextColor(R.id.subject_name, Color.parseColor("#ffffff"));
                } else {
                    holder.setBackgroundRes(R.id.subject_layout, R.drawable.classresource_up_bg);
                    holder.setTextColor(R.id.subject_name, Color.parseColor("#666666"));
                }
                holder.setOnClickListener(R.id.subject_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        tutorSubjectType = previewSubjectBean.getLessonId();
                        tutorSubjectName = previewSubjectBean.getLessonName();

                        TSearchSubjectType tutorsubType = new TSearchSubjectType();
                        tutorsubType.setUser_id(account.getUserId());
                        tutorsubType.setModule_type("4");
                        tutorsubType.setSubject_type(tutorSubjectType);
                        tutorsubType.setSubject_name(tutorSubjectName);
                        tutorsubType.setLast_opt_time(new Date());
                        iSearchSubjectTypeService.insertOrUpdate(tutorsubType);

                        notifyDataSetChanged();
                        updateTutorData();
                        tutorSubjectDialog.dismiss();
                    }
                });
            }
        };
        subjectList.setAdapter(commonAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routing keys off resultCode, not requestCode: a result reaches the resource fragment
        // only with code 1001 and the tutoring fragment only with RECODE; any other code is
        // ignored.
        if (resultCode == 1001) {
            resouceFragment.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RECODE) {
            tutorshipFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels the tagged subject request before teardown, so its callback does not build
        // dialogs or load a fragment for a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
