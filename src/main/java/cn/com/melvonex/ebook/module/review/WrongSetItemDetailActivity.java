/*
 * Shows one question from the wrong-answer set, passed in the "item_detail" extra, and lets the
 * user remove it from the set. init fills a ListView whose header holds the question stem and
 * whose footer holds the answers and explanation, with the options as the list rows. Deleting goes
 * through a confirmation dialog that is built once, then doDelete, which posts the question id. On
 * status 0 it returns RESULTCODE_DELETE with the "position" extra and finishes. The same position
 * numbers the question on screen and tells the list screen which row to drop.
 */
package cn.com.melvonex.ebook.module.review;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.ReviewWrongsetListItemBean;
import cn.com.melvonex.ebook.bean.ReviewWrongsetOptionBean;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.review.adapter.WrongSetOptionAdapter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class WrongSetItemDetailActivity extends BaseActivity implements View.OnClickListener {
    private Account account;
    private FrameLayout app_common_back;
    private ImageView iv_wrongset_delete;
    private ListView listview_options;
    private TextView tv_time, tv_typename, tv_name, tv_number;
    private HtmlTextView htmltextview_subject;
    //脚部
    private RelativeLayout rl_choose, rl_explain;
    private Button btn_explain;
    private AlertDialog deleteDialog;
    private TextView tv_rightanswer, tv_youranswer;
    private ImageView answer_state_icon;
    private HtmlTextView htmltextview_explain;

    /**
     * Question id as text, taken from the bean in init and sent as the "id" parameter of the
     * delete request.
     */
    private String subjectID;
    /**
     * Row index from the list screen, or -1 when the extra is absent. With -1 the header reads
     * "0.", and -1 is sent back unchanged on delete.
     */
    private int position = -1;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.review_wrongsetitemdetail_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        iv_wrongset_delete = (ImageView) findViewById(R.id.iv_wrongset_delete);
        listview_options = (ListView) findViewById(R.id.listview_options);
        View view = LayoutInflater.from(this).inflate(R.layout.review_wrongsetitemdetail_head, null);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_typename = (TextView) view.findViewById(R.id.tv_typename);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_number = (TextView) view.findViewById(R.id.tv_number);
        htmltextview_subject = (HtmlTextView) view.findViewById(R.id.htmltextview_subject);
        View footerview = LayoutInflater.from(this).inflate(R.layout.review_wrongsetitemdetail_foot, null);
        btn_explain = (Button) footerview.findViewById(R.id.btn_explain);
        rl_explain = (RelativeLayout) footerview.findViewById(R.id.rl_explain);
        rl_choose = (RelativeLayout) footerview.findViewById(R.id.rl_choose);
        tv_rightanswer = (TextView) footerview.findViewById(R.id.tv_rightanswer);
        tv_youranswer = (TextView) footerview.findViewById(R.id.tv_youranswer);
        answer_state_icon = (ImageView) footerview.findViewById(R.id.answer_state_icon);
        htmltextview_explain = (HtmlTextView) footerview.findViewById(R.id.htmltextview_explain);

        // Header and footer are attached here, before init sets an adapter. On older platform
        // versions ListView throws if addHeaderView comes after setAdapter.
        listview_options.addHeaderView(view);
        listview_options.addFooterView(footerview);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        iv_wrongset_delete.setOnClickListener(this);
        btn_explain.setOnClickListener(this);
    }

    @Override
    protected void init() {
        account = AccountUtils.getInstance().getLoginAccount();

        // The caller has to put this bean in the extra. Without it itemDetailBean is null and the
        // next line throws.
        ReviewWrongsetListItemBean itemDetailBean = (ReviewWrongsetListItemBean) getIntent().getSerializableExtra("item_detail");
        // Appending "" turns the numeric id into the string the delete request sends.
        subjectID = itemDetailBean.getQues_id() + "";
        position = getIntent().getIntExtra("position", -1);

        tv_time.setText(itemDetailBean.getCreate_time());
        tv_typename.setText(itemDetailBean.getTypeName());
        tv_name.setText(itemDetailBean.getName());
        // Numbering is one-based: position 0 with type 2 shows "1.【多选题】". An unknown type gets
        // only the number.
        if (itemDetailBean.getQues_type() == 1) {
            tv_number.setText((position + 1) + ".【单选题】");
        } else if (itemDetailBean.getQues_type() == 2) {
            tv_number.setText((position + 1) + ".【多选题】");
        } else if (itemDetailBean.getQues_type() == 3) {
            tv_number.setText((position + 1) + ".【判断题】");
        } else if (itemDetailBean.getQues_type() == 4) {
            tv_number.setText((position + 1) + ".【主观题】");
        } else {
            tv_number.setText((position + 1) + ".");
        }
        if (itemDetailBean.getQues_content() != null) {
            htmltextview_subject.setHtml(itemDetailBean.getQues_content(), new HtmlHttpImageGetter(htmltextview_subject, mContext));
            //科目类型为3时使用Times New Roman字体
            if (!TextUtils.isEmpty(itemDetailBean.getSubject_type()) && itemDetailBean.getSubject_type().equals("3")) {
                TextFontUtil.setTextViewFont(this, htmltextview_subject, "font/timesnewroman.ttf");
            }
        }
        //选项内容
        if (itemDetailBean.getChoose_item_list() != null && itemDetailBean.getChoose_item_list().size() > 0) {
            WrongSetOptionAdapter optionAdapter = new WrongSetOptionAdapter(this, itemDetailBean.getChoose_item_list(), itemDetailBean.getSubject_type());
            listview_options.setAdapter(optionAdapter);
        } else {
            // An empty adapter is still set because ListView shows its header and footer only once
            // it has an adapter.
            List<ReviewWrongsetOptionBean> mDatas = new ArrayList<>();
            WrongSetOptionAdapter optionAdapter = new WrongSetOptionAdapter(this, mDatas, itemDetailBean.getSubject_type());
            listview_options.setAdapter(optionAdapter);
        }
        //正确答案与我的回答
        if (itemDetailBean.getQues_type() == 1 || itemDetailBean.getQues_type() == 2) {
            rl_choose.setVisibility(View.VISIBLE);
            // Choice answers are stored as one-based indexes joined by commas, so "1,3" is shown
            // as "AC".
            tv_rightanswer.setText(numberToLetter(itemDetailBean.getQues_right_answer()));
            if (TextUtils.isEmpty(itemDetailBean.getUser_answer())) {
                // With no stored answer the state icon is shown and tv_youranswer keeps whatever
                // text the layout gives it.
                answer_state_icon.setVisibility(View.VISIBLE);
            } else {
                tv_youranswer.setText(numberToLetter(itemDetailBean.getUser_answer()));
            }
        } else if (itemDetailBean.getQues_type() == 3) {
            rl_choose.setVisibility(View.VISIBLE);
            //判断题 答案为1对应选项1，答案为2对应选项2
            try {
                // A true/false answer names an option by one-based index, so "2" shows the name of
                // the second option. A non-numeric value or an index outside the list throws, is
                // caught, and leaves the text unset.
                int rightAnswer = Integer.parseInt(itemDetailBean.getQues_right_answer());
                if (itemDetailBean.getChoose_item_list() != null && itemDetailBean.getChoose_item_list().size() > 0) {
                    tv_rightanswer.setText(itemDetailBean.getChoose_item_list().get(rightAnswer - 1).getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(itemDetailBean.getUser_answer())) {
                answer_state_icon.setVisibility(View.VISIBLE);
            } else {
                try {
                    int yourAnswer = Integer.parseInt(itemDetailBean.getUser_answer());
                    if (itemDetailBean.getChoose_item_list() != null && itemDetailBean.getChoose_item_list().size() > 0) {
                        tv_youranswer.setText(itemDetailBean.getChoose_item_list().get(yourAnswer - 1).getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Subjective and unknown types hide the whole answer row.
            rl_choose.setVisibility(View.GONE);
        }
        //回答解析
        if (!TextUtils.isEmpty(itemDetailBean.getQues_explain())) {
            //科目类型为3时使用Times New Roman字体
            if (!TextUtils.isEmpty(itemDetailBean.getSubject_type()) && itemDetailBean.getSubject_type().equals("3")) {
                TextFontUtil.setTextViewFont(this, htmltextview_explain, "font/timesnewroman.ttf");
            }
            htmltextview_explain.setHtml(itemDetailBean.getQues_explain(), new HtmlHttpImageGetter(htmltextview_explain, mContext));
        }
    }


    /**
     * Index 0 is 'A', so number n maps to letters.charAt(n - 1).
     */
    private String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Returns "" for null or empty input. Any piece that is not a number, or falls outside 1 to
     * 26, throws inside the loop and is skipped. For example, "2,x,30,4" yields "BD".
     */
    private String numberToLetter(String strs) {
        String str = "";
        if (TextUtils.isEmpty(strs)) {
            return str;
        }
        String[] tmp = strs.split(",");
        for (int i = 0; i < tmp.length; i++) {
            String item = tmp[i];
            try {
                int number = Integer.parseInt(item);
                str += letters.charAt(number - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.iv_wrongset_delete:
                // getIsCurrentSchoolYear comes from BaseActivity. When it returns false, deletion
                // is refused with a toast and no dialog opens.
                if (getIsCurrentSchoolYear()) {
                    showDeleteDialog();
                } else {
                    Toast.makeText(this, R.string.tip_cannot_delete, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_explain:
                // The explanation is revealed once. Nothing here hides it again or brings the
                // button back.
                btn_explain.setVisibility(View.GONE);
                rl_explain.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the dialog on first use and reuses it, with the same listeners, on every later tap.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this, R.style.dialog).create();
            // The custom layout is set on the window after show(), because AlertDialog installs
            // its own content when first shown and would otherwise replace it.
            deleteDialog.show();
            Window window = deleteDialog.getWindow();
            window.setContentView(R.layout.review_wrongset_delete_dialog);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final Button btn_yes = (Button) window.findViewById(R.id.btn_yes);
            final Button btn_no = (Button) window.findViewById(R.id.btn_no);
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes first. doDelete may then stop at the network check and
                    // only show a toast.
                    deleteDialog.dismiss();
                    doDelete();
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteDialog.isShowing()) {
                        deleteDialog.dismiss();
                    }
                }
            });
        } else {
            deleteDialog.show();
        }
    }


    private void doDelete() {
        // With no network nothing is sent and the screen stays open, so the user can tap delete
        // again.
        if (!NetUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络断开，请检查网络设置", Toast.LENGTH_SHORT).show();
            return;
        }
        OkGo.<String>post(HttpAPI.getInstance().getREVIEW_WRONGSET_DELETE())
                .params("id", subjectID)
                .execute(new StringHeadCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showSubitDialog("删除中");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Beyond the super call, an error only closes the progress dialog and
                        // leaves the screen open.
                        hideSubitDialog();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        hideSubitDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getString and getInt throw if either key is missing. The catch below
                            // swallows that, so no toast appears and the screen stays open.
                            String msg = jsonObject.getString("msg");
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                Intent data = new Intent();
                                data.putExtra("position", position);
                                // The list screen matches this result code against its request
                                // code, then removes or reloads the row at position.
                                setResult(WrongSetListActivity.RESULTCODE_DELETE, data);
                                finish();
                            } else if (status == 2) {
                                Toast.makeText(WrongSetItemDetailActivity.this, "会话已过期，请重新登录", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(WrongSetItemDetailActivity.this, TextUtils.isEmpty(msg) ? "删除失败" : msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

}
