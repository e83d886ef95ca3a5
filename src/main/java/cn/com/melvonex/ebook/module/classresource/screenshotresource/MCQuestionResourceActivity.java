/*
 * Shows one multiple-choice question of a test. init takes the test id from the intent, and
 * getData requests the test's question list. Either the fresh result or, when the request fails,
 * the copy cached in the local resource summary table feeds initShotData. A successful response is
 * first saved as JSON through inserDB, so that a later failed request can rebuild the same bean.
 * initShotData loads the first question's image into the zoomable view and calls initQuesStats,
 * which turns the answer fields into one icon per option and picks a status badge. SingleAdapter
 * then draws those icons as a single row of CheckBoxes.
 */
package cn.com.melvonex.ebook.module.classresource.screenshotresource;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BaseChooseBean;
import cn.com.melvonex.ebook.bean.ScreenShotQuestionListBean;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.common.util.StringUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.db.TResourceSummary;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.widget.progress.ProgressWheel;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import uk.co.senab.photoview.PhotoView;

public class MCQuestionResourceActivity extends BaseActivity {
    private TextView app_common_title;
    private FrameLayout app_common_back;
    private PhotoView image_show_photoview;
    private ProgressWheel pw_view;
    private GridView screen_shot_sc_gridview;
    private SingleAdapter singleAdapter;
    /**
     * First question of the loaded list; every branch of initQuesStats reads its answer fields.
     */
    private BankQuestionBean screenShotQuestionBean;
    private ScreenShotQuestionListBean screenShotQuestionListBean;
    private Account account;
    /**
     * Test id from the intent; it is both the request parameter and the key used to read the
     * cached copy.
     */
    private String test_id;
    /**
     * Only set on the error path, where it holds the cached row found for this user and test.
     */
    private TResourceSummary tResourceSummary;
    private ImageView ques_status;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.classresource_screenshot_scques_detail);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        image_show_photoview = (PhotoView) findViewById(R.id.image_show_photoview);
        pw_view = (ProgressWheel) findViewById(R.id.pw_view);
        screen_shot_sc_gridview = (GridView) findViewById(R.id.screen_shot_sc_gridview);
        ques_status = (ImageView) findViewById(R.id.ques_status);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        // The logged-in account supplies the user id that inserDB and the error path use to key
        // the cache.
        account = AccountUtils.getInstance().getLoginAccount();
        if (getIntent() != null) {
            test_id = getIntent().getStringExtra("test_id");
            // Without a network the request is still made, so the error callback reads the cached copy.
            if (NetUtils.isNetworkAvailable(this)) {
                getData();
            } else {
                Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
                getData();
            }
        }
    }

    public void getData() {
        // The dialog is hidden at the start of both callbacks, so it closes whether the request
        // succeeds or fails.
        showWhorlViewDialog("正在加载数据");
        OkGo.get(HttpAPI.getInstance().getGet_BankQuestion_List())
                .params("isAppLogon", "true")
                .params("testId", test_id)
                .execute(new JsonCallback<ScreenShotQuestionListBean>(ScreenShotQuestionListBean.class) {
                    @Override
                    public void onSuccess(ScreenShotQuestionListBean screenShotQuestionList, Call call, Response response) {
                        hideWhorlViewDialog();
                        if (screenShotQuestionList != null) {
                            // Caching comes before display; the stored JSON is the whole list
                            // bean, which onError parses back into the same type.
                            inserDB(screenShotQuestionList);
                            // Only the first question is shown; an empty question list makes
                            // get(0) throw.
                            screenShotQuestionBean = screenShotQuestionList.getQuestionList().get(0);
                            screenShotQuestionListBean = screenShotQuestionList;
                            initShotData();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        hideWhorlViewDialog();
                        // Rows are looked up by user id and test id; when none was cached, nothing
                        // is drawn and only the closed dialog remains.
                        tResourceSummary = resourceSummaryService.queryFromDBbyTestId(account.getUserId(), test_id);
                        if (tResourceSummary != null) {
                            screenShotQuestionListBean = GsonUtils.jsonToBean(tResourceSummary.getQues_cotent(), ScreenShotQuestionListBean.class);
                            screenShotQuestionBean = screenShotQuestionListBean.getQuestionList().get(0);
                            initShotData();
                        }
                    }
                });
    }

    /**
     * Builds a summary row from the list bean's test-level fields, with the test id as ques_id,
     * the whole bean serialized as content and an empty rate. The service then inserts it or
     * updates the existing row.
     */
    public void inserDB(ScreenShotQuestionListBean bean) {
        TResourceSummary tResourceSummary = new TResourceSummary();
        tResourceSummary.setUser_id(account.getUserId());
        tResourceSummary.setSubject_type(bean.getSubject_type());
        tResourceSummary.setSubject_name(bean.getSubject_name());
        tResourceSummary.setQues_name(bean.getTest_name());
        tResourceSummary.setQues_rate("");
        tResourceSummary.setQuestion_type(bean.getQuestion_type());
        tResourceSummary.setCreate_time(bean.getCreate_time());
        tResourceSummary.setQues_id(bean.getTest_id());
        tResourceSummary.setQues_cotent(GsonUtils.toJson(bean));
        resourceSummaryService.insertOrUpdateRescource(tResourceSummary);
    }

    public void initShotData() {
        app_common_title.setText(screenShotQuestionListBean.getTest_name());
        // With no image URL the wheel stays hidden, and the options below are still built.
        if (!TextUtils.isEmpty(screenShotQuestionBean.getQues_content())) {
            pw_view.setVisibility(View.VISIBLE);
            GlideLoader.loadUrl(screenShotQuestionBean.getQues_content(), image_show_photoview, R.mipmap.com_defaut_748_420, new RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                    pw_view.setVisibility(View.GONE);
                    // Returning false keeps Glide's own failure handling; the listener only hides
                    // the wheel.
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The resource is cast to Bitmap, so the load must yield a bitmap; false is
                    // still returned after setting it.
                    image_show_photoview.setImageBitmap((Bitmap) resource);
                    pw_view.setVisibility(View.GONE);
                    return false;
                }
            });
        }
        // Must run before the adapter is made, since it fills the choose_items list the adapter is
        // given.
        initQuesStats();
        singleAdapter = new SingleAdapter(choose_items);
        // Column count equals option count, so all options sit in one row; four options give four
        // columns.
        screen_shot_sc_gridview.setNumColumns(singleAdapter.getCount());
        screen_shot_sc_gridview.setAdapter(singleAdapter);
    }

    private ArrayList<BaseChooseBean> choose_items;
    /**
     * The four icon tables are indexed by zero-based option position, from 0 to 5, so they cover
     * at most six options. An option's state shows through which table its icon comes from.
     */
    private int[] normalIcons = {R.mipmap.mr_a_up, R.mipmap.mr_b_up, R.mipmap.mr_c_up
            , R.mipmap.mr_d_up, R.mipmap.mr_e_up, R.mipmap.mr_f_up};
    private int[] sRightIcons = {R.mipmap.mr_a_s, R.mipmap.mr_b_s, R.mipmap.mr_c_s
            , R.mipmap.mr_d_s, R.mipmap.mr_e_s, R.mipmap.mr_f_s};
    private int[] wrongIcons = {R.mipmap.mr_a_w, R.mipmap.mr_b_w, R.mipmap.mr_c_w
            , R.mipmap.mr_d_w, R.mipmap.mr_e_w, R.mipmap.mr_f_w};
    private int[] halfIcons = {R.mipmap.mr_a_h, R.mipmap.mr_b_h, R.mipmap.mr_c_h
            , R.mipmap.mr_d_h, R.mipmap.mr_e_h, R.mipmap.mr_f_h};

    /**
     * Every branch first gives each option its normal icon and then overwrites icons by answer
     * state. Later setIcon calls win, so the order of the loops decides which state shows. Answers
     * are comma-separated one-based option numbers, so "2,4" marks positions 1 and 3.
     */
    private void initQuesStats() {
        choose_items = new ArrayList<>();
        if (TextUtils.isEmpty(screenShotQuestionBean.getQues_right_answer())) {//未批改
            for (int i = 0; i < screenShotQuestionBean.getChoose_item_list().size(); i++) {
                // Index i always equals the list's current size here, so add(i, ...) appends.
                BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                choose_items.add(i, baseChooseBean);
            }
            ques_status.setVisibility(View.VISIBLE);
            ques_status.setBackgroundResource(R.mipmap.no_corrections);
        } else if (screenShotQuestionBean.getSubmit() == 1) {//提交作业

            if (TextUtils.isEmpty(screenShotQuestionBean.getQues_my_answer())) {//未作答

                // Nothing was chosen, so only the correct options are highlighted; a right answer
                // of "1,3" gives right icons at positions 0 and 2.
                String[] rightSelects = screenShotQuestionBean.getQues_right_answer().split(",");
                for (int c = 0; c < screenShotQuestionBean.getChoose_item_list().size(); c++) {
                    choose_items.add(new BaseChooseBean(c + 1, normalIcons[c], false));
                }
                for (int j = 0; j < rightSelects.length; j++) {
                    int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                    choose_items.get(rightPos).setIcon(sRightIcons[rightPos]);
                }

                ques_status.setVisibility(View.VISIBLE);
                ques_status.setBackgroundResource(R.mipmap.undo);
            } else {
                String[] rightSelects = screenShotQuestionBean.getQues_right_answer().split(",");
                // The two answers are compared as sets of picks, so the same picks in another
                // order, such as "3,1" against "1,3", count as fully right.
                if (StringUtils.sameSelects(screenShotQuestionBean.getQues_right_answer(), screenShotQuestionBean.getQues_my_answer())) {//答案全部正确

                    for (int a = 0; a < screenShotQuestionBean.getChoose_item_list().size(); a++) {
                        choose_items.add(new BaseChooseBean(a + 1, normalIcons[a], false));
                    }
                    for (int j = 0; j < rightSelects.length; j++) {
                        int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                        choose_items.get(rightPos).setIcon(sRightIcons[rightPos]);
                    }
                    ques_status.setVisibility(View.VISIBLE);
                    ques_status.setBackgroundResource(R.mipmap.right);

                } else {
                    // The student's picks, split the same way as the right answer.
                    String[] wrongSelects = screenShotQuestionBean.getQues_my_answer().split(",");

                    String[] intersects = StringUtils.intersect(rightSelects, wrongSelects); //正确部分
                    String[] wrongMins = StringUtils.minus(wrongSelects, intersects);


                    for (int b = 0; b < screenShotQuestionBean.getChoose_item_list().size(); b++) {
                        choose_items.add(new BaseChooseBean(b + 1, normalIcons[b], false));
                    }

                    // Correct options are marked first, so any the student missed keep the right
                    // icon. Picks in intersects then replace it with the half icon.
                    for (int j = 0; j < rightSelects.length; j++) {
                        int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                        choose_items.get(rightPos).setIcon(sRightIcons[rightPos]);
                    }

                    for (int k = 0; k < intersects.length; k++) {
                        int halfPos = Integer.parseInt(intersects[k]) - 1;
                        choose_items.get(halfPos).setIcon(halfIcons[halfPos]);
                    }

                    // When wrongMins is null, no wrong icons are set.
                    if (wrongMins != null) {
                        for (int n = 0; n < wrongMins.length; n++) {
                            // Entries here are trimmed before parsing, so " 2" maps to position 1;
                            // the other loops parse without trimming.
                            int wrongPos = Integer.parseInt(wrongMins[n].trim()) - 1;
                            choose_items.get(wrongPos).setIcon(wrongIcons[wrongPos]);
                        }
                    }
                    ques_status.setVisibility(View.VISIBLE);
                    ques_status.setBackgroundResource(R.mipmap.wrong);
                }
            }

        } else { //未提交作业

            // The answer key is shown on its own, as in the unanswered case, but with a different
            // badge.
            String[] rightSelects = screenShotQuestionBean.getQues_right_answer().split(",");
            for (int d = 0; d < screenShotQuestionBean.getChoose_item_list().size(); d++) {
                choose_items.add(new BaseChooseBean(d + 1, normalIcons[d], false));
            }
            for (int j = 0; j < rightSelects.length; j++) {
                int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                choose_items.get(rightPos).setIcon(sRightIcons[rightPos]);
            }

            ques_status.setVisibility(View.VISIBLE);
            ques_status.setBackgroundResource(R.mipmap.app_uncommitted);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One listener serves clickable views by id; only the back area is wired to it, and a click
     * closes the screen.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_common_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * Keeps the list it is given rather than a copy, so each initShotData call builds a new
     * adapter around its new choose_items.
     */
    class SingleAdapter extends BaseAdapter {
        private ArrayList<BaseChooseBean> select_items;

        public SingleAdapter(ArrayList<BaseChooseBean> select_items) {
            this.select_items = select_items;
        }

        @Override
        public int getCount() {
            return select_items.size();
        }

        @Override
        public Object getItem(int i) {
            return select_items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Position doubles as the id.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Views are inflated once and reused, with the CheckBox cached in a holder stored as
            // the view's tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(MCQuestionResourceActivity.this).inflate(R.layout.screenshot_common_select_item, null);
                holder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Removing the button drawable leaves the background icon as the option's whole look.
            // The icon is set on every bind because a recycled view may still carry another
            // option's icon.
            holder.select_item.setButtonDrawable(null);
            holder.select_item.setBackgroundResource(select_items.get(position).getIcon());

            return view;
        }

        private class ViewHolder {
            CheckBox select_item;
        }

    }
}
