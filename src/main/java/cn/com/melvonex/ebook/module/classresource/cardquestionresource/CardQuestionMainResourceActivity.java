/*
 * Shows a test's answer card: a header with the score, an optional PDF of the paper, and a list of
 * questions with their options, correctness marks, teacher remarks and answer images. init sets up
 * the image picker and calls initData, which reads the test id and calls getData. The server
 * reply, or on failure the JSON cached for this user and test, fills cardQuestionListBean,
 * questions and the two header flags. initTestData then loads the PDF and builds the list adapter
 * once. The nested CardQuestionAdapter draws each row from the shared questions list, and its
 * option adapters write any toggled answer back into that same list.
 */
package cn.com.melvonex.ebook.module.classresource.cardquestionresource;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BaseChooseBean;
import cn.com.melvonex.ebook.bean.CardQuestionListBean;
import cn.com.melvonex.ebook.bean.ImageBeanList;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageLoader;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageUrlLoader;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.common.util.StringUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.db.TResourceSummary;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.widget.custom.CustomGridView;
import cn.com.melvonex.ebook.widget.pdfview.PDFView;
import cn.com.melvonex.ebook.widget.pdfview.listener.OnLoadCompleteListener;
import cn.com.melvonex.ebook.widget.pdfview.listener.OnPageChangeListener;
import cn.com.melvonex.ebook.widget.textviewexpandable.TextViewExpandableAnimation;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewNoSelectActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements the PDF page-change and load-complete listeners so that displayFromUri can register
 * this activity with the viewer. The page listener keeps pageNumber current.
 */
public class CardQuestionMainResourceActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener {
    private FrameLayout app_common_back;
    private TextView app_common_title;

    /**
     * isHasScore is set when the bean reports hasScore as 1, and it decides whether question
     * titles carry a score fragment. isHasCheck follows the bean's checked flag and is read only
     * by the four-argument getQuesTypeString.
     */
    private boolean isHasScore = false, isHasCheck = false;
    private Account account;
    private ImagePicker imagePicker;
    /**
     * Handed to the picker as its selection limit in initImagePicker.
     */
    private int maxImgCount = 3;
    /**
     * Page the PDF opens on. onPageChanged keeps it updated, so a later displayFromUri call in the
     * same activity reopens at the last page viewed rather than at the start.
     */
    private Integer pageNumber = 0;
    private String testId;
    private PDFView pdfView;
    /**
     * Cached summary row for this test, loaded only in the request's error callback.
     */
    private TResourceSummary tResourceSummary;

    /**
     * Set by either getData callback. questions is that bean's question list, and every adapter in
     * this file reads and writes it by row position.
     */
    private CardQuestionListBean cardQuestionListBean;
    private ArrayList<BankQuestionBean> questions;
    private ListView answer_card_listview;

    /**
     * quest_title shows the header score. card_ques_check is only ever given the pending-marking
     * label.
     */
    private TextView quest_title, card_ques_check;

    /**
     * Made visible when the card has no paper URL or the PDF download fails.
     */
    private LinearLayout card_bank_file;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.cardquestion_main_rescource_activity);
    }

    @Override
    protected void findViewById() {
        answer_card_listview = (ListView) findViewById(R.id.answer_card_listview);

        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        card_bank_file = (LinearLayout) findViewById(R.id.card_bank_file);
        card_ques_check = (TextView) findViewById(R.id.card_ques_check);
        quest_title = (TextView) findViewById(R.id.quest_title);

        pdfView = (PDFView) findViewById(R.id.pdfView);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void init() {
        // Configures the picker instance with the local-file loader. CardQuestionAdapter's
        // constructor later calls setImageLoader again on the instance getInstance returns, this
        // time with a URL loader.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerGlideImageLoader());
        initData();
    }

    /**
     * Offline, the request is still made so that onError falls back to the cached copy.
     */
    private void initData() {
        // Loaded before any request, because inserDB and the offline lookup both key the cache by
        // this account's user id.
        account = AccountUtils.getInstance().getLoginAccount();

        if (getIntent() != null) {
            // The test id is sent to the server and is also the key for the cached copy read in
            // onError.
            testId = getIntent().getStringExtra("test_id");

            if (NetUtils.isNetworkAvailable(CardQuestionMainResourceActivity.this)) {
                getData();
            } else {
                Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
                getData();
            }
        } else {
            // Without an intent there is no test id to load, so the screen closes after the toast.
            Toast.makeText(CardQuestionMainResourceActivity.this, "答题卡答题数据获取失败,intent空", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    public void getData() {

        // Both callbacks hide this dialog as their first step, so it is dismissed on success and
        // on failure alike.
        showWhorlViewDialog("正在加载数据");

        // GET with isAppLogon=true and the test id. JsonCallback parses the body into
        // CardQuestionListBean before onSuccess runs.
        OkGo
                .get(HttpAPI.getInstance().getGet_BankQuestion_List())
                .params("isAppLogon", "true")
                .params("testId", testId)
                .execute(new JsonCallback<CardQuestionListBean>(CardQuestionListBean.class) {
            @Override
            public void onSuccess(CardQuestionListBean accountResponse, Call call, Response response) {
                hideWhorlViewDialog();
                // A null bean skips everything, so the title and list stay as they were.
                if (accountResponse != null) {
                    // The fresh reply is cached before anything else, so a later failed request
                    // can rebuild this same screen from the database.
                    inserDB(accountResponse);
                    cardQuestionListBean = accountResponse;
                    // Header rules. With scoring on and a non-empty list, a checked card shows my
                    // score over the total, with my score in green; for example, myScoreSum 85 and
                    // scoreSum 100 give 答题卡 ( 85/100分 ). An unchecked card shows the full score
                    // and the pending-marking label. With scoring on but no questions, only the
                    // full score shows. With scoring off the title is plain, and isHasCheck
                    // follows the checked flag.
                    if (1 == cardQuestionListBean.getHasScore()) {
                        isHasScore = true;
                        if (cardQuestionListBean.getQuestionList() != null && cardQuestionListBean.getQuestionList().size() > 0) {
                            if (1 == cardQuestionListBean.getChecked()) {
                                isHasCheck = true;
                                quest_title.setText(Html.fromHtml("答题卡 ( " + "<font color='#63cb55'>" + cardQuestionListBean.getMyScoreSum() + "</font>" + "/" + cardQuestionListBean.getScoreSum() + "分 )"));
                            } else {
                                isHasCheck = false;
                                quest_title.setText("答题卡 ( " + "满分：" + cardQuestionListBean.getScoreSum() + "分 )");
                                card_ques_check.setText("待批改");
                            }

                        } else {
                            quest_title.setText("答题卡 ( " + "满分：" + cardQuestionListBean.getScoreSum() + "分 )");
                        }
                    } else {
                        isHasScore = false;
                        isHasCheck = true;
                        quest_title.setText("答题卡");
                        if (1 == cardQuestionListBean.getChecked()) {
                            isHasCheck = true;
                        } else {
                            isHasCheck = false;
                            card_ques_check.setText("待批改");
                        }

                    }
                    // questions must be assigned before initTestData, which does nothing when it
                    // is null.
                    questions = cardQuestionListBean.getQuestionList();
                    initTestData();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                hideWhorlViewDialog();
                tResourceSummary = resourceSummaryService.queryFromDBbyTestId(account.getUserId(), testId);

                if (tResourceSummary != null) {
                    app_common_title.setText(tResourceSummary.getQues_name());
                    // ques_cotent holds the whole bean as JSON, written by inserDB through
                    // GsonUtils.toJson, so the parsed bean carries the same question list.
                    cardQuestionListBean = GsonUtils.jsonToBean(tResourceSummary.getQues_cotent(), CardQuestionListBean.class);
                    if (1 == cardQuestionListBean.getHasScore()) {
                        isHasScore = true;
                        if (cardQuestionListBean.getQuestionList() != null && cardQuestionListBean.getQuestionList().size() > 0) {
                            if (1 == cardQuestionListBean.getChecked()) {
                                isHasCheck = true;
                                quest_title.setText(Html.fromHtml("答题卡 ( " + "<font color='#63cb55'>" + cardQuestionListBean.getMyScoreSum() + "</font>" + "/" + cardQuestionListBean.getScoreSum() + "分 )"));
                            } else {
                                isHasCheck = false;
                                quest_title.setText("答题卡 ( " + "满分：" + cardQuestionListBean.getScoreSum() + "分 )");
                                card_ques_check.setText("待批改");
                            }

                        } else {
                            quest_title.setText("答题卡 ( " + "满分：" + cardQuestionListBean.getScoreSum() + "分 )");
                        }
                    } else {
                        isHasScore = false;
                        isHasCheck = true;
                        quest_title.setText("答题卡");
                        if (1 == cardQuestionListBean.getChecked()) {
                            isHasCheck = true;
                        } else {
                            isHasCheck = false;
                            card_ques_check.setText("待批改");
                        }

                    }

                    questions = cardQuestionListBean.getQuestionList();
                    initTestData();
                }
            }

        });
    }

    /**
     * Builds one summary row per fetched card. The row takes its identity, subject and type fields
     * from the bean, an empty rate, and the full bean serialized as JSON, which onError parses
     * back. It is saved through insertOrUpdateRescource.
     */
    public void inserDB(CardQuestionListBean test) {
        TResourceSummary resourceSummary = new TResourceSummary();
        resourceSummary.setUser_id(account.getUserId());
        // ques_id takes the test id from the server reply, not the testId read from the intent.
        resourceSummary.setQues_id(test.getTest_id());
        resourceSummary.setQuestion_type(test.getQuestion_type());
        resourceSummary.setQues_name(test.getTest_name());
        resourceSummary.setQues_rate("");
        resourceSummary.setSubject_name(test.getSubject_name());
        resourceSummary.setCreate_time(test.getCreate_time());
        resourceSummary.setSubject_type(test.getSubject_type());
        resourceSummary.setQues_cotent(GsonUtils.toJson(test));
        resourceSummaryService.insertOrUpdateRescource(resourceSummary);

    }

    /**
     * Runs only when questions is non-null. A paper URL starts the PDF load; without one, the
     * card_bank_file panel appears instead. The list adapter is created on the first call only,
     * and it reads questions directly when rows are drawn.
     */
    private void initTestData() {

        if (questions != null) {
            if (!TextUtils.isEmpty(cardQuestionListBean.getQues_content_url())) {
                // The local file name is the test name plus .pdf. For example, a test named Unit3
                // is looked up and saved as Unit3.pdf in the card-question folder.
                downPdfFile(cardQuestionListBean.getQues_content_url(), cardQuestionListBean.getTest_name() + ".pdf");
            } else {
                card_bank_file.setVisibility(View.VISIBLE);
            }

            if (cardQuestionAdapter == null) {
                cardQuestionAdapter = new CardQuestionAdapter(CardQuestionMainResourceActivity.this);
                answer_card_listview.setAdapter(cardQuestionAdapter);
            }

        }

    }

    /**
     * Shows the stored PDF at once if the file exists. Otherwise it downloads the file into the
     * same folder under the same name, so the next open finds it locally. A failed download
     * reveals card_bank_file instead.
     */
    private void downPdfFile(String file_url, String fileName) {

        String fileDir = ENV.cardQuestionFiles.getAbsolutePath();
        File pdfFile = new File(fileDir, fileName);//获取文件夹下的pdf文件
        if (pdfFile.exists()) {      //如果该pdf文件已经存在，则进行页面显示

            displayFromUri(Uri.fromFile(pdfFile));  //显示本地的pdf文件

        } else {      //如果该pdf文件不存在，就需要去服务器下载该pdf

            // The activity is used as the request tag, so OkGo can address this download by it.
            OkGo.get(file_url)
                    .tag(CardQuestionMainResourceActivity.this)
                    .execute(new FileCallback(fileDir, fileName) {  //在指定文件夹下缓存文件
                        @Override
                        public void onSuccess(File file, Call call, Response response) {       //文件下载成功
                            displayFromUri(Uri.fromFile(file));
                        }

                        @Override
                        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {     //文件下载失败的回调
                            // The panel shown here is the same one that appears when the card has
                            // no paper URL.
                            card_bank_file.setVisibility(View.VISIBLE);
                        }
                    });
        }

    }

    private void displayFromUri(Uri uri) {

        // Opens the PDF at pageNumber with annotation rendering on, and registers this activity
        // for page-change and load-complete events.
        pdfView.fromUri(uri)        //pdf文件所在的uri缓存路径
                .defaultPage(pageNumber)    //第一次显示第几页
                .onPageChange(this)         //滑动到第几页时显示第几页的监听器
                .enableAnnotationRendering(true)    //在Android View上显示注释
                .onLoad(this)           //加载完成的监听器
                .load();

    }


    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Only the page index is stored; pageCount is ignored.
        pageNumber = page;
    }

    /**
     * Created once in initTestData and never replaced afterwards.
     */
    private CardQuestionAdapter cardQuestionAdapter;

    /**
     * List adapter over questions with two row layouts: one for choice questions (single, multiple
     * and judge) and one for subjective questions. Each bind builds a fresh option or image
     * adapter for that row's grid. The option adapters write answer changes back into questions at
     * the row's position.
     */
    private class CardQuestionAdapter extends BaseAdapter {

        private Context context;

        /**
         * These four fields hold only the adapter built for the most recently bound row of each
         * kind, because every getView call overwrites them.
         */
        private ImagePickerAdapter imagePickerAdapter;
        private SingleAdapter singleAdapter;
        private MulitAdapter mulitAdapter;
        private WebImagePickerAdapter webImagePickerAdapter;

        public CardQuestionAdapter(Context context) {
            this.context = context;
            // Picker setup happens here, once per adapter, and the adapter itself is built only
            // once.
            initImagePicker();
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType returns. This lets ListView reuse choice
            // rows only for choice rows and subjective rows only for subjective rows.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type code 4 maps to the subjective layout (1). Every other code, including unknown
            // ones, uses the choice layout (0).
            return questions.get(position).getQues_type() == 4 ? 1 : 0;//4.解答题
        }

        @Override
        public int getCount() {
            // questions is non-null whenever this adapter exists, because initTestData builds the
            // adapter only in that case.
            return questions.size();
        }

        @Override
        public Object getItem(int i) {
            return questions.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, and stable ids are not declared.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The view type decides which holder gets filled. The other holder stays null and is
            // not touched in this bind, which relies on ListView handing back a convertView of the
            // same type.
            int type = getItemViewType(position);
            ViewHolderSB viewHolderSB = null;
            ViewHolderSMJ viewHolderSMJ = null;


            switch (type) {
                case 0: //单选、多选和判断
                    if (convertView == null) {
                        viewHolderSMJ = new ViewHolderSMJ();
                        // Inflated without a parent, so the root's layout params from the XML are
                        // not applied.
                        convertView = LayoutInflater.from(context).inflate(R.layout.cardquestion_choose_item, null);

                        viewHolderSMJ.ques_title = convertView.findViewById(R.id.ques_title);
                        viewHolderSMJ.ques_rightanswer = convertView.findViewById(R.id.ques_rightanswer);
                        viewHolderSMJ.ques_choose_gridview = convertView.findViewById(R.id.ques_choose_gridview);
                        convertView.setTag(viewHolderSMJ);
                    } else {
                        viewHolderSMJ = (ViewHolderSMJ) convertView.getTag();
                    }
                    break;
                case 1://主观题型
                    if (convertView == null) {
                        viewHolderSB = new ViewHolderSB();
                        convertView = LayoutInflater.from(context).inflate(R.layout.cardquestion_sb_item, null);

                        viewHolderSB.ques_title = convertView.findViewById(R.id.ques_title); // 标题
                        viewHolderSB.ques_rightanswer = convertView.findViewById(R.id.ques_rightanswer);//答案
                        viewHolderSB.ques_sb_tv = convertView.findViewById(R.id.ques_sb_tv);//解析
                        viewHolderSB.ques_sb_gridview = convertView.findViewById(R.id.ques_sb_gridview);//图片

                        convertView.setTag(viewHolderSB);
                    } else {
                        viewHolderSB = (ViewHolderSB) convertView.getTag();
                    }
                    break;
            }


            switch (type) {
                case 0: //单选、多选和判断
                    // The title is the 1-based number plus the type label and score fragment from
                    // getQuesTypeString, parsed as HTML so the green span renders. For example,
                    // the first row, a submitted and checked single choice worth 5 with myScore 5,
                    // reads 1.单选题 ( 5/5分 ).
                    viewHolderSMJ.ques_title.setText(Html.fromHtml((position + 1) + "." + getQuesTypeString(questions.get(position).getQues_type(),
                            questions.get(position).getScore(), questions.get(position).getMyScore(), questions.get(position).getMyCheck(), questions.get(position).isDone(), questions.get(position).getSubmit())));

                    // Type 2 uses the multi-select adapter. Type 1 and every other choice type use
                    // the single-select adapter, with single-choice icons or judge icons
                    // respectively.
                    if (questions.get(position).getQues_type() == 2) {//多选
                        ArrayList<BaseChooseBean> choose_items = initMCQuesStats(questions.get(position));

                        // A new adapter is made on every bind and tied to this row's position, so
                        // its toggles update the matching question.
                        mulitAdapter = new MulitAdapter(choose_items, position);
                        viewHolderSMJ.ques_choose_gridview.setAdapter(mulitAdapter);

                        viewHolderSMJ.ques_rightanswer.setVisibility(View.VISIBLE);
                        setAnswer_status(questions.get(position), viewHolderSMJ.ques_rightanswer);

                    } else if (questions.get(position).getQues_type() == 1) {//单选

                        ArrayList<BaseChooseBean> choose_items = initSCQuesStats(questions.get(position));

                        singleAdapter = new SingleAdapter(choose_items, position);
                        viewHolderSMJ.ques_choose_gridview.setAdapter(singleAdapter);

                        viewHolderSMJ.ques_rightanswer.setVisibility(View.VISIBLE);
                        setAnswer_status(questions.get(position), viewHolderSMJ.ques_rightanswer);

                    } else {//判断
                        ArrayList<BaseChooseBean> choose_items = initJUDGEQuesStats(questions.get(position));
                        singleAdapter = new SingleAdapter(choose_items, position);
                        viewHolderSMJ.ques_choose_gridview.setAdapter(singleAdapter);

                        viewHolderSMJ.ques_rightanswer.setVisibility(View.VISIBLE);
                        setAnswer_status(questions.get(position), viewHolderSMJ.ques_rightanswer);
                    }

                    break;
                // Subjective rows show the score title, a status line, the teacher's remark and
                // the answer images.
                case 1://主观题型
                    //问题标题
                    viewHolderSB.ques_title.setText(Html.fromHtml((position + 1) + "." + getQuesTypeString(questions.get(position).getQues_type(),
                            questions.get(position).getScore(), questions.get(position).getMyScore(), questions.get(position).getMyCheck(), questions.get(position).isDone(), questions.get(position).getSubmit())));


                    // Cleared on every bind, because a recycled holder may still show 待批改 from
                    // another row.
                    viewHolderSB.ques_rightanswer.setText("");//答案，主观无答案
                    //已批改
                    if (1 == questions.get(position).getMyCheck()) {
                        // Reached only for a checked answer (myCheck 1). The remark is shown
                        // collapsed when it is non-empty and hidden otherwise.
                        if (!TextUtils.isEmpty(questions.get(position).getRemark())) {
                            // 解析内容
                            viewHolderSB.ques_sb_tv.setText(questions.get(position).getRemark());
                            // 解析内容的展开收起
                            viewHolderSB.ques_sb_tv.hide();
                            viewHolderSB.ques_sb_tv.setVisibility(View.VISIBLE);
                        } else {
                            viewHolderSB.ques_sb_tv.setVisibility(View.GONE);
                        }
                    } else {//没批改
                        // For an unchecked answer the remark is hidden, and 待批改 appears only when
                        // submit is 1.
                        viewHolderSB.ques_sb_tv.setVisibility(View.GONE);
                        if (1 == questions.get(position).getSubmit()) {
                            viewHolderSB.ques_rightanswer.setText("待批改");
                        }
                    }

                    //图片
                    ArrayList<ImageItem> selImageList = new ArrayList<>();
                    // Two parallel lists: selImageList holds the thumbnails for the grid, and
                    // formerlyDataImageList holds the full files for preview. Both are filled at
                    // the same index, so a tapped thumbnail opens its own full image.
                    ArrayList<ImageItem> formerlyDataImageList = new ArrayList<>();

                    // An answer containing "http:" or "https:" is treated as a JSON array of
                    // uploaded images. An answer with no URLs goes to the local-image branch.
                    if (!TextUtils.isEmpty(questions.get(position).getQues_my_answer()) && (questions.get(position).getQues_my_answer().contains("http:") || questions.get(position).getQues_my_answer().contains("https:"))) {
                        // The stored answer is a bare JSON array, so it is wrapped as the
                        // imageList field before parsing into ImageBeanList. For example, an
                        // answer of [x,y] becomes {"imageList":[x,y]}.
                        ImageBeanList imageBeanList = null;
                        if (!TextUtils.isEmpty(questions.get(position).getQues_my_answer())) {
                            String urls = "{\"imageList\":" + questions.get(position).getQues_my_answer() + "}";
                            imageBeanList = GsonUtils.jsonToBean(urls, ImageBeanList.class);
                        }
                        if (imageBeanList != null && imageBeanList.getImageList() != null && imageBeanList.getImageList().size() > 0) {
                            for (int i = 0; i < imageBeanList.getImageList().size(); i++) {
                                ImageItem imageItem = new ImageItem();
                                imageItem.path = imageBeanList.getImageList().get(i).getThumbUrl();
                                selImageList.add(imageItem);

                                ImageItem fimageItem = new ImageItem();
                                fimageItem.path = imageBeanList.getImageList().get(i).getFileUrl();
                                formerlyDataImageList.add(fimageItem);
                            }

                            // Type 0 tells the grid there are real images. Type 1, used when
                            // parsing gave no list or an empty one, makes the cells show the
                            // no-answer picture instead.
                            webImagePickerAdapter = new WebImagePickerAdapter(CardQuestionMainResourceActivity.this, selImageList, formerlyDataImageList, 0, questions.get(position).getSubmit());

                        } else {
                            webImagePickerAdapter = new WebImagePickerAdapter(CardQuestionMainResourceActivity.this, selImageList, formerlyDataImageList, 1, questions.get(position).getSubmit());
                        }

                        //多张图片
                        viewHolderSB.ques_sb_gridview.setAdapter(webImagePickerAdapter);

                    } else {
                        // Answers without a URL fall back to the question's local image list, with
                        // the same rule: type 0 when it has items, type 1 when it is null or
                        // empty.
                        ArrayList<ImageItem> localImgs = questions.get(position).getQues_subjective_json();
                        if (localImgs != null && localImgs.size() > 0) {
                            selImageList.addAll(localImgs);
                            imagePickerAdapter = new ImagePickerAdapter(CardQuestionMainResourceActivity.this, selImageList, 0, questions.get(position).getSubmit());
                        } else {
                            imagePickerAdapter = new ImagePickerAdapter(CardQuestionMainResourceActivity.this, selImageList, 1, questions.get(position).getSubmit());
                        }
                        viewHolderSB.ques_sb_gridview.setAdapter(imagePickerAdapter);
                    }



                    break;
            }

            return convertView;
        }

        /**
         * Views of a choice row: the title, the correctness label and the option grid.
         */
        class ViewHolderSMJ {//单选、多选和判断
            /*题目标题*/
            private TextView ques_title;
            /*题目答案*/
            private TextView ques_rightanswer;
            /*题目选项*/
            private CustomGridView ques_choose_gridview;
        }

        /**
         * Views of a subjective row: the title, the status label, the expandable remark and the
         * image grid.
         */
        class ViewHolderSB {//主观解答
            /*题目标题*/
            private TextView ques_title;
            /*题目答案*/
            private TextView ques_rightanswer;
            private TextViewExpandableAnimation ques_sb_tv;

            private CustomGridView ques_sb_gridview;

            /*手写按钮*/
            private Button add_draw;
            /*相册按钮*/
            private Button add_photo;
            /*添加描述*/
            private TextView add_data_tv;
        }

        /**
         * Builds the type label and, when scoring is on, a score fragment that depends on
         * isHasCheck: my score in green over the total, or the total alone. For example, type 3
         * with score 2 and myScore 0, with both flags set, gives 判断题 ( 0/2分 ) with the 0 in green.
         */
        private String getQuesTypeString(int type, String score, String myScore, boolean done) {
            String result = "";
            switch (type) {
                case 1:
                    result = "单选题";
                    break;
                case 2:
                    result = "多选题";
                    break;
                case 3:
                    result = "判断题";
                    break;
                case 4:
                    result = "解答题";
                    break;
            }
            if (isHasScore) {
                if (isHasCheck) {
                    result += " ( " + "<font color='#63cb55'>" + myScore + "</font>" + "/" + score + "分" + " )";
                } else {
                    result += " ( " + score + "分" + " )";
                }
            }
            return result;
        }

        /**
         * Per-question variant used by getView. My score in green over the total appears only when
         * this question is both submitted and checked, each flag being 1. Otherwise, with scoring
         * on, only the total shows, and with scoring off only the label shows. An unknown type
         * code gives an empty label; for example, type 5 with scoring off returns an empty string.
         */
        private String getQuesTypeString(int type, String score, String myScore, int check, boolean done, int submit) {
            String result = "";
            switch (type) {
                case 1:
                    result = "单选题";
                    break;
                case 2:
                    result = "多选题";
                    break;
                case 3:
                    result = "判断题";
                    break;
                case 4:
                    result = "解答题";
                    break;
            }
            if (isHasScore) {

                if (1 == submit) {//已提交
                    if (1 == check) {//已批改
                        result += " ( " + "<font color='#63cb55'>" + myScore + "</font>" + "/" + score + "分 )";
                    } else {
                        result += " ( " + score + "分 )";
                    }
                } else {//未提交
                    result += " ( " + score + "分 )";
                }


            }
            return result;
        }

        /**
         * 初始化图片选择器
         */
        private void initImagePicker() {
            // Reconfigures the picker instance, setting the URL image loader in place of the one
            // init set. Selection is limited to maxImgCount, which is 3, with the camera shown and
            // cropping off.
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new ImagePickerGlideImageUrlLoader());
            imagePicker.setShowCamera(true);  //显示拍照按钮
            imagePicker.setCrop(false);        //不裁剪
            imagePicker.setSaveRectangle(true); //是否按矩形区域保存
            imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
            imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素
            imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素
            imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
            imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
        }

        /**
         * 单选题初始化
         */

        private ArrayList<BaseChooseBean> initSCQuesStats(BankQuestionBean bankQuestionBean) {
            // Icon tables have six entries each and are indexed by option position; the normal,
            // right and wrong sets differ only in which picture each option shows.
            final int s_normalIcons[] = {R.drawable.com_single_a_up, R.drawable.com_single_b_up, R.drawable.com_single_c_up, R.drawable.com_single_d_up, R.drawable.com_single_e_up, R.drawable.com_single_f_up};
            final int s_sRightIcons[] = {R.mipmap.cr_a_s, R.mipmap.cr_b_s, R.mipmap.cr_c_s, R.mipmap.cr_d_s, R.mipmap.cr_e_s, R.mipmap.cr_f_s};
            final int s_wrongIcons[] = {R.mipmap.cr_a_w, R.mipmap.cr_b_w, R.mipmap.cr_c_w, R.mipmap.cr_d_w, R.mipmap.cr_e_w, R.mipmap.cr_f_w};

            // One option bean is built per choice item, each with a 1-based value, for example 1
            // for the first option.
            int itemCount = bankQuestionBean.getChoose_item_list().size();
            int right = 0;
            int wrong = 0;
            ArrayList<BaseChooseBean> choose_items = new ArrayList<>();

            // Answers are 1-based option numbers stored as strings. With no right answer every
            // option gets the plain icon. Otherwise the right option gets the right icon and a
            // true third constructor argument, and a differing own answer gets the wrong icon. For
            // example, right 2 and mine 4 mark index 1 right and index 3 wrong, with the rest
            // plain.
            if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {//不显示答案，也没有我的答案
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, s_normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
            } else {//有答案

                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {//有我的答案
                    // Both answers go through Integer.parseInt, so they must be plain option
                    // numbers, and equality below compares the raw strings.
                    right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                    if (bankQuestionBean.getQues_right_answer().equals(bankQuestionBean.getQues_my_answer())) {//答案正确
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean;
                            if (i == right) {
                                baseChooseBean = new BaseChooseBean(i + 1, s_sRightIcons[i], true);
                            } else {
                                baseChooseBean = new BaseChooseBean(i + 1, s_normalIcons[i], false);
                            }
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                    } else {//答案错误
                        wrong = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean;
                            // right is tested before wrong, so an index matching both keeps the
                            // right icon.
                            if (i == right) {
                                baseChooseBean = new BaseChooseBean(i + 1, s_sRightIcons[i], true);
                            } else if (i == wrong) {
                                baseChooseBean = new BaseChooseBean(i + 1, s_wrongIcons[i], false);
                            } else {
                                baseChooseBean = new BaseChooseBean(i + 1, s_normalIcons[i], false);
                            }
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }

                    }
                } else {  //没有我的答案
                    right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean;
                        if (i == right) {
                            baseChooseBean = new BaseChooseBean(i + 1, s_sRightIcons[i], true);
                        } else {
                            baseChooseBean = new BaseChooseBean(i + 1, s_normalIcons[i], false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                }
            }
            return choose_items;
        }

        /**
         * 判断题初始化
         */
        private ArrayList<BaseChooseBean> initJUDGEQuesStats(BankQuestionBean bankQuestionBean) {
            // Same scheme as single choice, over the two judge options with two-entry icon tables.
            // For example, right 1 and mine 2 mark index 0 right and index 1 wrong.
            final int j_normalIcons[] = {R.drawable.com_judge_right_up1, R.drawable.com_judge_wrong_up1};
            final int j_sRightIcons[] = {R.mipmap.ju_r_s1, R.mipmap.ju_w_s1};
            final int j_wrongIcons[] = {R.mipmap.ju_r_w1, R.mipmap.ju_w_w1};

            int itemCount = bankQuestionBean.getChoose_item_list().size();
            int right = 0;
            int wrong = 0;
            ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
            if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {//不显示答案，也没有我的答案
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, j_normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
            } else {//有答案
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {//有我的答案
                    right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                    if (bankQuestionBean.getQues_right_answer().equals(bankQuestionBean.getQues_my_answer())) {//答案正确
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean;
                            if (i == right) {
                                baseChooseBean = new BaseChooseBean(i + 1, j_sRightIcons[i], true);
                            } else {
                                baseChooseBean = new BaseChooseBean(i + 1, j_normalIcons[i], false);
                            }
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                    } else {//答案错误
                        wrong = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean;
                            if (i == right) {
                                baseChooseBean = new BaseChooseBean(i + 1, j_sRightIcons[i], true);
                            } else if (i == wrong) {
                                baseChooseBean = new BaseChooseBean(i + 1, j_wrongIcons[i], false);
                            } else {
                                baseChooseBean = new BaseChooseBean(i + 1, j_normalIcons[i], false);
                            }
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                    }
                } else {//没有我的答案
                    right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean;
                        if (i == right) {
                            baseChooseBean = new BaseChooseBean(i + 1, j_sRightIcons[i], true);
                        } else {
                            baseChooseBean = new BaseChooseBean(i + 1, j_normalIcons[i], false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                }
            }
            return choose_items;
        }

        /**
         * 多选题初始化
         */
        private ArrayList<BaseChooseBean> initMCQuesStats(BankQuestionBean bankQuestionBean) {
            // Multi-select answers are comma-separated 1-based option numbers. Every option starts
            // with the plain icon and a false third argument, and correctness is shown only by
            // overwriting icons. The passes run in order: the right icon on every right pick,
            // then, for a wrong answer, the half icon on entries from intersect and the wrong icon
            // on entries from minus. Later passes win.
            final int m_normalIcons[] = {R.mipmap.mr_a_up, R.mipmap.mr_b_up, R.mipmap.mr_c_up, R.mipmap.mr_d_up, R.mipmap.mr_e_up, R.mipmap.mr_f_up};
            final int m_sRightIcons[] = {R.mipmap.mr_a_s, R.mipmap.mr_b_s, R.mipmap.mr_c_s, R.mipmap.mr_d_s, R.mipmap.mr_e_s, R.mipmap.mr_f_s};
            final int m_wrongIcons[] = {R.mipmap.mr_a_w, R.mipmap.mr_b_w, R.mipmap.mr_c_w, R.mipmap.mr_d_w, R.mipmap.mr_e_w, R.mipmap.mr_f_w};
            final int m_halfIcons[] = {R.mipmap.mr_a_h, R.mipmap.mr_b_h, R.mipmap.mr_c_h, R.mipmap.mr_d_h, R.mipmap.mr_e_h, R.mipmap.mr_f_h};

            int itemCount = bankQuestionBean.getChoose_item_list().size();
            ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
            String[] rightSelects, wrongSelects, wrongMins, intersects;
            if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {//不显示答案，也没有我的答案
                for (int i = 0; i < bankQuestionBean.getChoose_item_list().size(); i++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, m_normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
            } else { //正确答案
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {//有我的答案
                    rightSelects = bankQuestionBean.getQues_right_answer().split(",");

                    // Compared as sets of picks: "1,3" and "3,1" are equal, so order does not
                    // matter and "3,1" takes the right-answer path.
                    if (StringUtils.sameSelects(bankQuestionBean.getQues_right_answer(), bankQuestionBean.getQues_my_answer())) {//答案正确

                        // Right answer: every option starts plain, then each right pick gets the
                        // right icon.
                        for (int m = 0; m < itemCount; m++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(m + 1, m_normalIcons[m], false);
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(m).getQuestionItem());
                            choose_items.add(m, baseChooseBean);
                        }

                        for (int j = 0; j < rightSelects.length; j++) {
                            int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                            choose_items.get(rightPos).setIcon(m_sRightIcons[rightPos]);
                        }
                    } else {//答案错误
                        wrongSelects = bankQuestionBean.getQues_my_answer().split(",");

                        // If intersect returns the picks in both lists and minus the rest of mine,
                        // then right 1,3 and mine 1,4 give intersects 1 and wrongMins 4. Index 0
                        // ends with the half icon, index 2 keeps the right icon and index 3 gets
                        // the wrong icon.
                        intersects = StringUtils.intersect(rightSelects, wrongSelects);
                        wrongMins = StringUtils.minus(wrongSelects, intersects);

                        for (int m = 0; m < itemCount; m++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(m + 1, m_normalIcons[m], false);
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(m).getQuestionItem());
                            choose_items.add(m, baseChooseBean);
                        }

                        for (int j = 0; j < rightSelects.length; j++) {
                            int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                            choose_items.get(rightPos).setIcon(m_sRightIcons[rightPos]);
                        }

                        // Runs after the right-icon pass, so these picks swap their right icon for
                        // the half icon.
                        if (intersects.length > 0) {
                            for (int k = 0; k < intersects.length; k++) {
                                int halfPos = Integer.parseInt(intersects[k]) - 1;
                                choose_items.get(halfPos).setIcon(m_halfIcons[halfPos]);
                            }

                        }

                        if (wrongMins.length > 0) {
                            for (int n = 0; n < wrongMins.length; n++) {
                                int wrongPos = Integer.parseInt(wrongMins[n]) - 1;
                                choose_items.get(wrongPos).setIcon(m_wrongIcons[wrongPos]);
                            }
                        }
                    }
                } else {
                    // No own answer: only the right picks get the right icon, and every other
                    // option stays plain.
                    rightSelects = bankQuestionBean.getQues_right_answer().split(",");
                    for (int m = 0; m < itemCount; m++) {
                        BaseChooseBean baseChooseBean = new BaseChooseBean(m + 1, m_normalIcons[m], false);
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(m).getQuestionItem());
                        choose_items.add(m, baseChooseBean);
                    }
                    for (int j = 0; j < rightSelects.length; j++) {
                        int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                        choose_items.get(rightPos).setIcon(m_sRightIcons[rightPos]);
                    }
                }
            }
            return choose_items;
        }

        /**
         * Status label for choice questions. With no right answer it is blank and grey. Otherwise
         * it shows grey 未提交 before submission, grey 未作答 when submitted but not done, and, when
         * done, green 正确 or red 错误 depending on isRight. The colours are ARGB ints; for example,
         * 0xff63cb55 is opaque and is the same green as the score spans.
         */
        private void setAnswer_status(BankQuestionBean bankQuestionBean, TextView answerView) {//设置正确答案
            if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
                answerView.setTextColor(0xffbbbbbb);
                answerView.setText("");
            } else {  //有正确答案
                if (bankQuestionBean.getSubmit() == 1) {//已提交
                    if (bankQuestionBean.isDone()) {   //已做题
                        if (bankQuestionBean.isRight()) {
                            answerView.setTextColor(0xff63cb55);
                            answerView.setText("正确");
                        } else {
                            answerView.setTextColor(0xffff616f);
                            answerView.setText("错误");
                        }
                    } else {    //未做题
                        answerView.setTextColor(0xffbbbbbb);
                        answerView.setText("未作答");
                    }

                } else {//未提交
                    answerView.setTextColor(0xffbbbbbb);
                    answerView.setText("未提交");
                }

            }
        }

        /**
         * 单选题适配器
         */
        class SingleAdapter extends BaseAdapter {
            /**
             * choose_items is the list built by initSCQuesStats or initJUDGEQuesStats. The
             * listener changes its flags and stores this same list back into the question.
             */
            private ArrayList<BaseChooseBean> choose_items;//选择题选项
            private int cur_ques_position = -1;//当前题目的位置

            /**
             * Tied to one question row: cur_ques_position is the index into questions used when a
             * toggle is written back.
             */
            public SingleAdapter(ArrayList<BaseChooseBean> choose_items, int cur_ques_position) {
                this.choose_items = choose_items;
                this.cur_ques_position = cur_ques_position;
            }

            @Override
            public int getCount() {
                return choose_items.size();
            }

            @Override
            public Object getItem(int i) {
                return choose_items.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                CardQuestionAdapter.SingleAdapter.ViewHolder viewHolder;
                if (view == null) {
                    viewHolder = new CardQuestionAdapter.SingleAdapter.ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.screenshot_common_select_item, null);
                    viewHolder.select_item = view.findViewById(R.id.select_item);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (CardQuestionAdapter.SingleAdapter.ViewHolder) view.getTag();
                }
                // The option picture comes from the background, so the checkbox's own mark is
                // removed.
                viewHolder.select_item.setButtonDrawable(null);//去掉checkBox的默认图标
                //设置背景
                viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
                // Disabled, so taps do not toggle the box.
                viewHolder.select_item.setEnabled(false);
                // Detached before setChecked, so restoring a recycled view's state does not fire
                // the old listener and write a stale answer into another question.
                viewHolder.select_item.setOnCheckedChangeListener(null);
                if (choose_items.get(position).isSelect()) {
                    viewHolder.select_item.setChecked(true);
                } else {
                    viewHolder.select_item.setChecked(false);
                }
                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Checking one option clears every other one; for example, checking index
                        // 2 of four leaves only index 2 selected. Unchecking clears just that
                        // option.
                        if (b) {
                            for (int i = 0; i < choose_items.size(); i++) {
                                if (position != i) {
                                    choose_items.get(i).setSelect(false);
                                } else {
                                    choose_items.get(i).setSelect(true);
                                }
                            }
                        } else {
                            choose_items.get(position).setSelect(false);
                        }

                        // A selection marks the question done with the chosen 1-based value, for
                        // example 3, as its answer. No selection marks it undone with an empty
                        // answer. The option list is stored in both cases.
                        if (getSelectBeanValue() != -1) {
                            questions.get(cur_ques_position).setDone(1);
                            questions.get(cur_ques_position).setQues_my_answer("" + getSelectBeanValue());
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        } else {
                            questions.get(cur_ques_position).setDone(0);
                            questions.get(cur_ques_position).setQues_my_answer("");
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        }
                        // Redraws the grid so every option reflects the new flags.
                        notifyDataSetChanged();
                    }
                });
                return view;
            }

            //获取当前选中的值
            public int getSelectBeanValue() {
                // Returns the value of the first selected option, or -1 when none is selected.
                for (BaseChooseBean bean : choose_items) {
                    if (bean.isSelect()) {
                        return bean.getValue();
                    }
                }
                return -1;
            }

            private class ViewHolder {
                CheckBox select_item;
            }
        }


        /**
         * 多选题适配器
         */
        class MulitAdapter extends BaseAdapter {
            /**
             * Grid adapter for one row's multi-select options. Each toggle flips only its own
             * option and rewrites the question's answer as the comma list of selected values.
             */
            private ArrayList<BaseChooseBean> choose_items;//选择题选项
            private int cur_ques_position = -1;//当前题目的位置

            public MulitAdapter(ArrayList<BaseChooseBean> choose_items, int cur_ques_position) {
                this.choose_items = choose_items;
                this.cur_ques_position = cur_ques_position;
            }

            @Override
            public int getCount() {
                return choose_items.size();
            }

            @Override
            public Object getItem(int i) {
                return choose_items.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                CardQuestionAdapter.MulitAdapter.ViewHolder viewHolder;
                if (view == null) {
                    viewHolder = new CardQuestionAdapter.MulitAdapter.ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.screenshot_common_select_item, null);
                    viewHolder.select_item = view.findViewById(R.id.select_item);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (CardQuestionAdapter.MulitAdapter.ViewHolder) view.getTag();
                }
                viewHolder.select_item.setButtonDrawable(null);//去掉checkBox的默认图标
                //设置背景
                viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
                viewHolder.select_item.setEnabled(false);
                viewHolder.select_item.setOnCheckedChangeListener(null);
                if (choose_items.get(position).isSelect()) {
                    viewHolder.select_item.setChecked(true);
                } else {
                    viewHolder.select_item.setChecked(false);
                }
                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        //记录每个checkbox的状态
                        choose_items.get(position).setSelect(b);

                        // An empty joined string means nothing is selected. Otherwise the question
                        // is marked done, with the comma list, for example 1,3, as its answer.
                        if (!TextUtils.isEmpty(getSelectBeanValue())) {
                            questions.get(cur_ques_position).setDone(1);
                            questions.get(cur_ques_position).setQues_my_answer("" + getSelectBeanValue());
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        } else {
                            questions.get(cur_ques_position).setDone(0);
                            questions.get(cur_ques_position).setQues_my_answer("");
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        }
                        notifyDataSetChanged();

                    }
                });
                return view;
            }

            //获取当前选中的值，以逗号分隔
            String getSelectBeanValue() {
                // Joins the selected values in list order, each followed by a comma, then strips
                // the last comma. For example, options 1 and 3 give 1,3, and then 1,3. No
                // selection gives an empty string.
                String s;
                StringBuilder sb = new StringBuilder();
                for (BaseChooseBean bean : choose_items) {
                    if (bean.isSelect()) {
                        sb.append(bean.getValue() + ",");
                    }
                }
                if (sb.toString().length() > 0) {
                    String str = sb.toString();
                    s = str.substring(0, str.length() - 1);
                } else {
                    s = sb.toString();
                }

                return s;
            }

            private class ViewHolder {
                CheckBox select_item;
            }
        }


        /**
         * 九宫格图片适配器(本地)
         */
        class ImagePickerAdapter extends BaseAdapter {

            private Context mContext;//上下文对象
            private ArrayList<ImageItem> mData;//图片界面集合
            /**
             * type 0 means the row came with images and 1 means it has none, as chosen in getView.
             * submit is the question's submitted flag.
             */
            private int type;
            private int submit;

            void setImages(ArrayList<ImageItem> data) {
                // A null or empty list becomes one blank ImageItem, so the grid still has one cell
                // for the placeholder picture.
                if (data != null && data.size() > 0) {
                    mData = data;
                } else {
                    mData = new ArrayList<>();
                    mData.add(new ImageItem());
                }
                notifyDataSetChanged();
            }

            ArrayList<ImageItem> getImages() {
                return mData;
            }

            ImagePickerAdapter(Context mContext, ArrayList<ImageItem> selList, int type, int submit) {
                this.mContext = mContext;
                // setImages fixes mData first; type and submit are stored afterwards and are read
                // only in getView.
                setImages(selList);
                this.type = type;
                this.submit = submit;

            }

            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public Object getItem(int position) {
                return mData.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final SelectPicViewHolder holder;
                if (convertView == null) {
                    holder = new SelectPicViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.screenshot_sbques_list_item_image, null);
                    holder.iv_frame = convertView.findViewById(R.id.iv_frame);
                    holder.iv_img = convertView.findViewById(R.id.iv_img);
                    convertView.setTag(holder);
                } else {
                    holder = (SelectPicViewHolder) convertView.getTag();
                }

                // Each cell has three outcomes. If submitted with images, it loads the local file
                // and opens a preview when tapped. If submitted without images, it shows the
                // no-answer picture. If not submitted, it shows the uncommitted picture. Any
                // submit value other than 1 counts as not submitted.
                if (submit == 1) {
                    if (type == 0) {
                        if (mData != null && mData.size() > 0) {
                            ImageItem item = mData.get(position);

                            // A blank placeholder item has no path, so nothing is loaded for it
                            // here.
                            if (item != null && !TextUtils.isEmpty(item.path)) {//本地
                                GlideLoader.loadLocalImage(new File(item.path), holder.iv_img, R.mipmap.com_defaut_172_98);
                                holder.iv_frame.setVisibility(View.VISIBLE);

                                holder.iv_img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intentPreview = new Intent(CardQuestionMainResourceActivity.this, ImagePreviewNoSelectActivity.class);
                                        // The preview gets the whole list together with the tapped
                                        // position.
                                        intentPreview.putExtra("extra_image_items", mData);
                                        intentPreview.putExtra("selected_image_position", position);
                                        startActivity(intentPreview);
                                    }
                                });
                            }
                        }
                    } else {
                        holder.iv_img.setBackgroundResource(R.mipmap.sb_no_done);
                        holder.iv_frame.setVisibility(View.GONE);
                    }
                } else {
                    holder.iv_img.setBackgroundResource(R.mipmap.app_uncommitted_img);
                    holder.iv_frame.setVisibility(View.GONE);
                }
                return convertView;
            }

            class SelectPicViewHolder {
                private ImageView iv_frame;
                private ImageView iv_img;
            }
        }

        /**
         * 九宫格图片适配器（网络）
         */

        class WebImagePickerAdapter extends BaseAdapter {


            private Context mContext;//上下文对象
            private ArrayList<ImageItem> mData;//图片界面集合
            /**
             * Full-size entries, index-aligned with the thumbnails in mData.
             */
            private ArrayList<ImageItem> formerData;//查看原图集合
            private int type;
            private int submit;


            void setImages(ArrayList<ImageItem> data, ArrayList<ImageItem> datas) {
                // Both lists are replaced together to keep their indexes aligned. When there are
                // no thumbnails, both become one blank item and the full-size list passed in is
                // dropped.
                if (data != null && data.size() > 0) {
                    mData = data;
                    formerData = datas;
                } else {
                    mData = new ArrayList<>();
                    mData.add(new ImageItem());
                    formerData = new ArrayList<>();
                    formerData.add(new ImageItem());
                }
                notifyDataSetChanged();
            }

            ArrayList<ImageItem> getImages() {
                return mData;
            }

            WebImagePickerAdapter(Context mContext, ArrayList<ImageItem> selList, ArrayList<ImageItem> formerList, int type, int submit) {
                this.mContext = mContext;
                setImages(selList, formerList);
                this.type = type;
                this.submit = submit;

            }

            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public Object getItem(int position) {
                return mData.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final WebImagePickerAdapter.SelectPicViewHolder holder;
                if (convertView == null) {
                    holder = new WebImagePickerAdapter.SelectPicViewHolder();
                    // Inflated with the application context, whereas ImagePickerAdapter inflates
                    // with the activity's context.
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.screenshot_sbques_list_item_image, null);
                    holder.iv_frame = convertView.findViewById(R.id.iv_frame);
                    holder.iv_img = convertView.findViewById(R.id.iv_img);
                    convertView.setTag(holder);
                } else {
                    holder = (WebImagePickerAdapter.SelectPicViewHolder) convertView.getTag();
                }

                // Same three outcomes as ImagePickerAdapter, except that cells load thumbnail URLs
                // instead of local files.
                if (submit == 1) {
                    if (type == 0) {
                        if (mData != null && mData.size() > 0) {
                            ImageItem item = mData.get(position);

                            if (item != null && !TextUtils.isEmpty(item.path)) {//网络缩略图
                                // The cell loads the thumbnail URL, with a default picture as the
                                // placeholder.
                                GlideLoader.loadUrl(item.path, holder.iv_img, R.mipmap.com_defaut_172_98);
                                holder.iv_frame.setVisibility(View.VISIBLE);

                                holder.iv_img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intentPreview = new Intent(CardQuestionMainResourceActivity.this, ImagePreviewNoSelectActivity.class);
                                        // The preview receives the full-size list rather than the
                                        // thumbnails, at the same position.
                                        intentPreview.putExtra("extra_image_items", formerData);
                                        intentPreview.putExtra("selected_image_position", position);
                                        startActivity(intentPreview);
                                    }
                                });
                            }
                        }
                    } else {
                        holder.iv_img.setBackgroundResource(R.mipmap.sb_no_done);
                        holder.iv_frame.setVisibility(View.GONE);
                    }
                } else {
                    holder.iv_img.setBackgroundResource(R.mipmap.app_uncommitted_img);
                    holder.iv_frame.setVisibility(View.GONE);
                }


                return convertView;
            }

            class SelectPicViewHolder {
                private ImageView iv_frame;
                private ImageView iv_img;
            }
        }
    }


}
