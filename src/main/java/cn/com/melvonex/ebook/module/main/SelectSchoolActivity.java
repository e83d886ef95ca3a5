/*
 * Searches schools by a fuzzy name and returns the chosen one to the caller. A search runs only
 * when the trimmed query has at least two characters; it can start from the search icon or from
 * the error view's retry action. initSchoolData sends the query with OkGo and shows a loading
 * dialog. It then replaces switchItemList, refreshes the adapter and switches StateLayout between
 * its empty, content and error views. Tapping a row puts that SwitchSchoolItemBean in the result
 * Intent under "schoolbean" with result code 101 and finishes, and LoginActivity reads it from
 * there.
 */
package cn.com.melvonex.ebook.module.main;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.SwitchSchoolBean;
import cn.com.melvonex.ebook.bean.SwitchSchoolItemBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.widget.statelayout.StateLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SelectSchoolActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout app_common_back;
    private ImageView login_school_search;
    private EditText login_school_search_edittext;
    private StateLayout stateLayout;
    private ListView switch_school_lv;


    /**
     * Backing list shared with the adapter; it is only changed in place with clear and addAll, so
     * the adapter's reference stays valid.
     */
    private List<SwitchSchoolItemBean> switchItemList;
    private CommonAdapter<SwitchSchoolItemBean> commonAdapter;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.main_select_school);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        login_school_search = (ImageView) findViewById(R.id.login_school_search);
        login_school_search_edittext = (EditText) findViewById(R.id.login_school_search_edittext);
        switch_school_lv = (ListView) findViewById(R.id.switch_school_lv);
        stateLayout = (StateLayout) findViewById(R.id.stateLayout);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        login_school_search.setOnClickListener(this);
        login_school_search_edittext.addTextChangedListener(watcher);
        // Retrying from the error view applies the same length check as the search icon.
        stateLayout.setErrorAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length() > 1 means at least two characters after trimming, so " a " is refused
                // and "ab" is searched.
                if (login_school_search_edittext.getText().toString().trim().length() > 1)
                    initSchoolData();
                else
                    Toast.makeText(getApplicationContext(), "请输入两个以上连续的关键字", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void init() {
        switchItemList = new ArrayList<>();
        // The screen shows the empty view until the first search returns.
        stateLayout.showEmptyView();
        commonAdapter = new CommonAdapter<SwitchSchoolItemBean>(this, switchItemList, R.layout.main_login_select_school_item) {
            @Override
            public void convert(ViewHolder holder, SwitchSchoolItemBean item, int position) {
                holder.setText(R.id.login_school_name, item.getSchoolName());
            }
        };
        switch_school_lv.setAdapter(commonAdapter);

        switch_school_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The cast selects the Serializable overload of putExtra; LoginActivity reads the
                // bean back with getSerializableExtra under the same key.
                intent.putExtra("schoolbean", (Serializable) switchItemList.get(position));
                // BACKCODE (101) is the result code LoginActivity checks for.
                setResult(BACKCODE, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.login_school_search:
                if (login_school_search_edittext.getText().toString().trim().length() > 1)
                    initSchoolData();
                else
                    Toast.makeText(getApplicationContext(), "请输入两个以上连续的关键字", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    private final int BACKCODE = 101;

    /**
     * Only swaps the search icon between two drawables, depending on whether the field is empty;
     * typing never starts a search.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (TextUtils.isEmpty(s)) {
                login_school_search.setImageResource(R.drawable.switch_school_img_unselector);
            } else {
                login_school_search.setImageResource(R.drawable.switch_school_img_selector);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Sends the trimmed query as the schoolNameFuzzy parameter and updates the list and state view
     * from the reply.
     */
    private void initSchoolData() {
        OkGo.get(HttpAPI.getInstance().getGET_SCHOOL_DATA())
                .params("schoolNameFuzzy", login_school_search_edittext.getText().toString().trim())
                .execute(new StringHeadCallback() {

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // The token header is removed after the base callback's onBefore has run,
                        // so this lookup is sent without it.
                        request.removeHeader("token");
                        showWhorlViewDialog("加载数据中");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        hideWhorlViewDialog();
                        // On failure the error view appears, and its action retries the search.
                        stateLayout.showErrorView();
                    }

                    @Override
                    public void onSuccess(String data, Call call, Response response) {
                        hideWhorlViewDialog();

                        Log.i("yellow", data);

                        SwitchSchoolBean switchSchoolBean = GsonUtils.jsonToBean(data, SwitchSchoolBean.class);
                        // The list is cleared before the reply is checked, so an unparseable or
                        // empty reply also wipes old results; the adapter is notified in every
                        // case.
                        switchItemList.clear();
                        if (switchSchoolBean == null || switchSchoolBean.getResult() == null || switchSchoolBean.getResult().size() <= 0)
                            stateLayout.showEmptyView();
                        else {
                            stateLayout.showContentView();
                            switchItemList.addAll(switchSchoolBean.getResult());
                        }
                        commonAdapter.notifyDataSetChanged();


                    }

                });

    }

}
