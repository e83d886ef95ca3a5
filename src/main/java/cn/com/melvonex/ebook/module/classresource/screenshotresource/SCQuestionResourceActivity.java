/*
 * Shows one single-choice question, stored as a screenshot, for the test id passed in the Intent,
 * and marks its options by correctness. init calls getData, which fetches the question list from
 * the server. On success the list is cached in the local resource summary table and then drawn. On
 * failure the cached copy for the same user and test is read back instead. Both paths set
 * screenShotQuestionBean and screenShotQuestionListBean before initShotData runs. initShotData
 * loads the image, builds the option icons in initQuesStats and shows them through SingleAdapter
 * in a one-row grid.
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

public class SCQuestionResourceActivity extends BaseActivity {
    private FrameLayout app_common_back;
    private TextView app_common_title;
    private PhotoView image_show_photoview;
    private ProgressWheel pw_view;
    private GridView screen_shot_sc_gridview;
    private SingleAdapter singleAdapter;
    private BankQuestionBean screenShotQuestionBean;
    private Account account;

    private ScreenShotQuestionListBean screenShotQuestionListBean;
    private ArrayList<BaseChooseBean> choose_items;
    private ImageView ques_status;

    private String test_id;

    private TResourceSummary tResourceSummary;
    /**
     * Icon tables are indexed by zero-based option position and hold six entries each, so option
     * positions 0 to 5 have an icon. This one is the plain look used for options that are neither
     * the correct answer nor the learner's wrong pick.
     */
    private int[] normalIcons = new int[]{R.drawable.com_single_a_up, R.drawable.com_single_b_up, R.drawable.com_single_c_up, R.drawable.com_single_d_up,
            R.drawable.com_single_e_up, R.drawable.com_single_f_up};
    /**
     * Icon drawn on the option at the correct-answer position, in every branch of initQuesStats
     * that has a right answer.
     */
    private int[] sRightIcons = new int[]{R.mipmap.cr_a_s, R.mipmap.cr_b_s, R.mipmap.cr_c_s, R.mipmap.cr_d_s, R.mipmap.cr_e_s, R.mipmap.cr_f_s};
    /**
     * Icon drawn only on the learner's own option when it differs from the correct answer.
     */
    private int[] wrongIcons = new int[]{R.mipmap.cr_a_w, R.mipmap.cr_b_w, R.mipmap.cr_c_w, R.mipmap.cr_d_w, R.mipmap.cr_e_w, R.mipmap.cr_f_w};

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
        // The logged-in account supplies the user id that both inserDB and the cache lookup in
        // onError use as part of the key.
        account = AccountUtils.getInstance().getLoginAccount();
        if (getIntent() != null) {
            test_id = getIntent().getStringExtra("test_id");

            // Without a connection the request still runs, so onError reads the cached copy.
            if (NetUtils.isNetworkAvailable(this)) {
                getData();
            } else {
                Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
                getData();
            }
        }
    }

    /**
     * 获取数据
     */
    public void getData() {
        // The loading dialog opened here is closed at the start of both onSuccess and onError, so
        // it is dismissed whichever way the request ends.
        showWhorlViewDialog("正在加载数据");
        OkGo.get(HttpAPI.getInstance().getGet_BankQuestion_List())
                .params("isAppLogon", "true")
                .params("testId", test_id)
                .execute(new JsonCallback<ScreenShotQuestionListBean>(ScreenShotQuestionListBean.class) {
                    @Override
                    public void onSuccess(ScreenShotQuestionListBean screenShotQuestionList, Call call, Response response) {
                        hideWhorlViewDialog();
                        if (screenShotQuestionList != null) {
                            // The response is written to the local table before drawing, so a
                            // later failed request can rebuild the same screen from that row. Only
                            // the first question of the list is shown, and get(0) needs the list
                            // to hold at least one entry.
                            inserDB(screenShotQuestionList);
                            screenShotQuestionBean = screenShotQuestionList.getQuestionList().get(0);
                            screenShotQuestionListBean = screenShotQuestionList;
                            initShotData();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        hideWhorlViewDialog();
                        // Looks up the row by user id and test id, which matches the user_id and
                        // ques_id that inserDB stored. If no row exists, nothing is drawn and the
                        // screen keeps its empty layout.
                        tResourceSummary = resourceSummaryService.queryFromDBbyTestId(account.getUserId(), test_id);
                        if (tResourceSummary != null) {
                            // ques_cotent holds the whole list bean serialized by inserDB, so
                            // parsing it back gives the same structure the server callback
                            // receives.
                            screenShotQuestionListBean = GsonUtils.jsonToBean(tResourceSummary.getQues_cotent(), ScreenShotQuestionListBean.class);
                            screenShotQuestionBean = screenShotQuestionListBean.getQuestionList().get(0);
                            initShotData();
                        }
                    }
                });
    }

    /**
     * Builds one summary row from the list bean and inserts or updates it. The row's ques_id is
     * the bean's test id, and the full bean is kept as JSON so onError can restore it without the
     * network. The rate field is stored as an empty string.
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

    // 给视图加载数据
    public void initShotData() {
        // The title comes from the list bean, while the image and the options come from the single
        // question bean chosen in getData.
        app_common_title.setText(screenShotQuestionListBean.getTest_name());

        if (!TextUtils.isEmpty(screenShotQuestionBean.getQues_content())) {
            // The progress wheel is shown only when there is an image URL to load. Each Glide
            // callback hides it again, whether the load succeeds or fails.
            pw_view.setVisibility(View.VISIBLE);
            GlideLoader.loadUrl(screenShotQuestionBean.getQues_content(), image_show_photoview, R.mipmap.com_defaut_748_420,
                    new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            pw_view.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The bitmap is set on the PhotoView here. Returning false still lets
                            // Glide run its own default handling for the target.
                            image_show_photoview.setImageBitmap((Bitmap) resource);
                            pw_view.setVisibility(View.GONE);
                            return false;
                        }
                    });
        }
        initQuesStats();
        singleAdapter = new SingleAdapter(choose_items);
        // One column per option keeps all choices on a single row. For example, four options give
        // four columns.
        screen_shot_sc_gridview.setNumColumns(singleAdapter.getCount());
        screen_shot_sc_gridview.setAdapter(singleAdapter);
    }

    /**
     * Chooses each option's icon and the status badge from the question's answers. Answers are
     * one-based numeric strings, so an answer of "3" marks position 2. With no correct answer,
     * every option is plain and the badge is no_corrections. Otherwise the correct option is
     * always highlighted. The badge is right, wrong or undo when the submit flag is 1, depending
     * on the learner's answer, and app_uncommitted when it is not.
     */
    private void initQuesStats() {
        choose_items = new ArrayList<>();
        BaseChooseBean baseChooseBean;
        if (TextUtils.isEmpty(screenShotQuestionBean.getQues_right_answer())) {
            for (int i = 0; i < screenShotQuestionBean.getChoose_item_list().size(); i++) {
                baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                // add(i, ...) with ascending i appends, so the list order matches option
                // positions.
                choose_items.add(i, baseChooseBean);
            }
            ques_status.setVisibility(View.VISIBLE);
            ques_status.setBackgroundResource(R.mipmap.no_corrections);
        } else {
            if (screenShotQuestionBean.getSubmit() == 1) {
                if (!TextUtils.isEmpty(screenShotQuestionBean.getQues_my_answer())) {
                    // Converts the one-based correct answer to an index. Integer.parseInt throws
                    // if the stored answer is not a whole number.
                    int right = Integer.parseInt(screenShotQuestionBean.getQues_right_answer()) - 1;
                    // The answers are compared as strings. When they are equal, only the correct
                    // position changes icon.
                    if (screenShotQuestionBean.getQues_right_answer().equals(screenShotQuestionBean.getQues_my_answer())) {
                        for (int i = 0; i < screenShotQuestionBean.getChoose_item_list().size(); i++) {
                            if (i == right) {
                                baseChooseBean = new BaseChooseBean(i + 1, sRightIcons[i], true);
                            } else {
                                baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                            }
                            choose_items.add(i, baseChooseBean);
                        }
                        ques_status.setVisibility(View.VISIBLE);
                        ques_status.setBackgroundResource(R.mipmap.right);
                    } else {
                        // Example: with a correct answer of "3" and the learner's answer "1",
                        // position 2 gets the right icon and position 0 gets the wrong icon. Every
                        // other position stays plain.
                        int wrong = Integer.parseInt(screenShotQuestionBean.getQues_my_answer()) - 1;
                        for (int i = 0; i < screenShotQuestionBean.getChoose_item_list().size(); i++) {
                            if (i == right) {
                                baseChooseBean = new BaseChooseBean(i + 1, sRightIcons[i], true);
                            } else if (i == wrong) {
                                baseChooseBean = new BaseChooseBean(i + 1, wrongIcons[i], false);
                            } else {
                                baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                            }
                            choose_items.add(i, baseChooseBean);
                        }
                        ques_status.setVisibility(View.VISIBLE);
                        ques_status.setBackgroundResource(R.mipmap.wrong);
                    }
                } else {
                    // The flag says the question was submitted but no answer was given. The
                    // correct option is still revealed, and the badge becomes undo.
                    int right = Integer.parseInt(screenShotQuestionBean.getQues_right_answer()) - 1;
                    for (int i = 0; i < screenShotQuestionBean.getChoose_item_list().size(); i++) {
                        if (i == right) {
                            baseChooseBean = new BaseChooseBean(i + 1, sRightIcons[i], true);
                        } else {
                            baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                        }
                        choose_items.add(i, baseChooseBean);
                    }
                    ques_status.setVisibility(View.VISIBLE);
                    ques_status.setBackgroundResource(R.mipmap.undo);
                }
            } else {
                // When the submit flag is anything other than 1, the correct option is
                // highlighted, and the learner's answer is not read at all.
                int right = Integer.parseInt(screenShotQuestionBean.getQues_right_answer()) - 1;
                for (int i = 0; i < screenShotQuestionBean.getChoose_item_list().size(); i++) {
                    if (i == right) {
                        baseChooseBean = new BaseChooseBean(i + 1, sRightIcons[i], true);
                    } else {
                        baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                    }
                    choose_items.add(i, baseChooseBean);
                }
                ques_status.setVisibility(View.VISIBLE);
                ques_status.setBackgroundResource(R.mipmap.app_uncommitted);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the back button is registered with this listener, and clicking it closes the activity.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_common_back:
                    finish();
                    break;

            }
        }
    };

    /**
     * 数据适配器
     */
    class SingleAdapter extends BaseAdapter {
        /**
         * The adapter holds the exact list built by initQuesStats. A new adapter is created on
         * each initShotData call, so the list is never changed in place.
         */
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
            // Items have no ids of their own, so the position doubles as the id.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            SingleAdapter.ViewHolder viewHolder;
            // Inflated rows keep a ViewHolder in their tag, so recycled rows skip the findViewById
            // lookup.
            if (view == null) {
                viewHolder = new SingleAdapter.ViewHolder();
                view = LayoutInflater.from(SCQuestionResourceActivity.this).
                        inflate(R.layout.screenshot_common_select_item, null);
                viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                view.setTag(viewHolder);
            } else {
                viewHolder = (SingleAdapter.ViewHolder) view.getTag();
            }
            // Removing the CheckBox button drawable leaves the option icon, set as the background,
            // as the only visual. The row shows the icon only and never reads the checked flag.
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(select_items.get(position).getIcon());
            return view;
        }

        private class ViewHolder {
            CheckBox select_item;
        }
    }
}
