/*
 * Shows a searchable, paged list of homework for the logged-in account and the subject type passed
 * in the launching intent. Tapping the search icon runs searchData with the typed text from page
 * 1. Pull-to-refresh and load-more go through initData, reuse the last searched text, and either
 * replace or append to homeworkList. Both requests hit the same list endpoint with a cache key
 * built from page, subject, text and user, and read that cached response when the request fails.
 * When a detail screen reports a change, the list refreshes and the same result code is handed
 * back to this screen's caller on exit.
 */
package cn.com.melvonex.ebook.module.homework;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.HomeworkBean;
import cn.com.melvonex.ebook.bean.HomeworkListBean;
import cn.com.melvonex.ebook.bean.HomeworkListItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.listener.OnItemClickListener;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.DialogCallback;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.homework.adapt.HomeworkAdapter;
import cn.com.melvonex.ebook.module.preview.adapter.DividerDecoration;
import cn.com.melvonex.ebook.widget.statelayout.StateLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class HomeworkSearchActivity extends BaseActivity implements View.OnClickListener,
		BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener{
	private FrameLayout app_common_back;
	private ImageView homework_search;
	private EditText app_search_edittext;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeLayout;
	private StateLayout stateLayout;

	private List<HomeworkListItemBean> homeworkList = new ArrayList<>();
	private HomeworkAdapter mAdapter;
	/**
	 * Sent with every request and folded into the cache key.
	 */
	private final int pageSize = 7;
	/**
	 * One-based page currently loaded; setRefresh resets it to 1 before every search or refresh,
	 * load-more raises it, and a failed load-more lowers it again.
	 */
	private int pageIndex = 1;
	/**
	 * Page count from the last response; load-more fetches another page only while this exceeds
	 * pageIndex, so count 3 with pageIndex 3 ends paging.
	 */
	private int count = 1;
	private boolean mLoadMoreEndGone = false;

	public final int REQCODE = 100;
	/**
	 * Received from HomeworkDetailActivity and passed back to this screen's caller to signal that
	 * the list changed.
	 */
	public final int CODE = 1000;
	/**
	 * Set once a detail screen returned CODE; from then on both back paths return CODE.
	 */
	private boolean isNeedUpdate = false;
	/**
	 * Text of the last search; refresh and load-more send this value, not the current contents of
	 * the box.
	 */
	private String searchStr;
	private String subject_type;
	private Account account;
	private String cacheKey;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.homework_search);
	}

	@Override
	protected void findViewById() {
		app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
		homework_search = (ImageView) findViewById(R.id.homework_search);
		app_search_edittext = (EditText) findViewById(R.id.app_search_edittext);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		stateLayout = (StateLayout) findViewById(R.id.stateLayout);
	}

	@Override
	protected void setListener() {
		//按钮点击事件
		homework_search.setOnClickListener(this);
		app_common_back.setOnClickListener(this);
		//文本框监听事件
		app_search_edittext.addTextChangedListener(watcher);
		// Retrying from the error view reruns the search from page 1 with whatever is in the box
		// now.
		stateLayout.setErrorAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorLoading();
			}
		});
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The icon only reflects whether any character is present, spaces included; the click
			// handler trims before its own check.
			if(TextUtils.isEmpty(s)) {
				homework_search.setImageResource(R.drawable.switch_school_img_unselector);
			} else {
				homework_search.setImageResource(R.drawable.switch_school_img_selector);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void init() {
		account = AccountUtils.getInstance().getLoginAccount();
		subject_type = getIntent().getStringExtra("type");
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.addItemDecoration(new DividerDecoration(this));
		mAdapter = new HomeworkAdapter(R.layout.homework_item_contact, R.layout.homework_contact_header, homeworkList, 0);
		mAdapter.setOnLoadMoreListener(this);
		recyclerView.addOnItemTouchListener(new OnItemClickListener() {
			@Override
			public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
				// The position is used directly as an index into homeworkList; header rows ignore
				// the click.
				HomeworkListItemBean homeworkListItemBean = homeworkList.get(position);
				if(!homeworkListItemBean.isHeader()){
					// Only unfinished items (finish 0) are opened for a result, so only they can
					// trigger the refresh in onActivityResult.
					if(homeworkListItemBean.getFinish() == 0){
						Intent intent = new Intent(HomeworkSearchActivity.this, HomeworkDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", homeworkListItemBean.getId());
						intent.putExtras(bundle);
						startActivityForResult(intent, REQCODE);
					} else {
						Intent intent = new Intent(HomeworkSearchActivity.this, HomeworkCompleteDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", homeworkListItemBean.getId());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
		recyclerView.setAdapter(mAdapter);
		// Nothing has been searched yet, so the screen starts on the empty view.
		stateLayout.showEmptyView();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == app_common_back.getId()) {
			// Cancels requests tagged with this activity before leaving.
			OkGo.getInstance().cancelTag(this);
			if(isNeedUpdate){
				setResult(CODE);
			}
			finish();
		} else if (v.getId() == homework_search.getId()) {
			if(TextUtils.isEmpty(app_search_edittext.getText().toString().trim())){
				Toast.makeText(getApplicationContext(), "搜索内容不能为空", Toast.LENGTH_SHORT).show();
			} else{
				getDatas(0);
			}
		}
	}

	private void errorLoading() {
		getDatas(0);
	}

	@Override
	public void onRefresh() {
		// Load-more stays off during the refresh and is switched back on by update() or by the
		// refresh error path.
		mAdapter.setEnableLoadMore(false);
		getDatas(1);
	}

	@Override
	public void onLoadMoreRequested() {
		// Pull-to-refresh is disabled while a page loads and re-enabled by whichever branch
		// finishes the page.
		swipeLayout.setEnabled(false);
		if (count > pageIndex) {
			pageIndex++;
			// Drops any pending request of this screen so only the new page's callbacks arrive.
			OkGo.getInstance().cancelTag(this);
			initData(1);
		} else {
			// With no pages left, the end state is shown after a one-second delay and refresh is
			// re-enabled.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mAdapter.loadMoreEnd(mLoadMoreEndGone);
					swipeLayout.setEnabled(true);
				}
			}, 1000);
		}
	}

	/**
	 * Key 1 refreshes through initData with the stored text, and key 0 starts a new search that
	 * reads the box. Both start at page 1, and any other key only resets the page.
	 */
	private void getDatas(int key) {
		setRefresh();
		if(key == 1){
			initData(0);
		}else if(key == 0){
			searchData();
		}
	}

	private void setRefresh() {
		pageIndex = 1;
	}

	private void initData(final int mold){
		// The parts are joined without separators, so page 2 yields "?72" followed by subject,
		// text, user id and "3"; each page of each query is cached separately.
		cacheKey = HttpAPI.getInstance().PREVIEW_LIST + "?"+ pageSize + pageIndex + subject_type + searchStr
				+ account.getUserId()+"3";
		OkGo.get(HttpAPI.getInstance().getPREVIEW_LIST())//
				.tag(this)//
				.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
				.cacheKey(cacheKey)
				.params("typeId", 3)
				.params("pageSize", pageSize+"")
				.params("pageIndex", pageIndex+"")
				.params("lessonId", subject_type.equals("-1")?"":subject_type)
				.params("name", searchStr)
				.params("status", 2)
				.params("isAppLogon", true)
				.execute(new JsonCallback<HomeworkBean>(HomeworkBean.class) {
					@Override
					public void onCacheSuccess(HomeworkBean homeworkBean, Call call) {
						// A mold of 1 means a load-more page is appended to the list; a mold of 0
						// means a refresh that clears the list first.
						if(mold == 1){
							mAdapter.loadMoreComplete();
							swipeLayout.setEnabled(true);
						}else {
							homeworkList.clear();
						}
						if(homeworkBean != null){
							addDatas(homeworkBean);
							update();
						}
						if(homeworkList == null || homeworkList.size() == 0){
							stateLayout.showEmptyView();
						}else {
							stateLayout.showContentView();
						}
					}

					@Override
					public void onCacheError(Call call, Exception e) {
						if(mold == 1){
							Toast.makeText(HomeworkSearchActivity.this.getApplicationContext(), "网络异常，请检查网络设置！", Toast.LENGTH_SHORT).show();
							mAdapter.loadMoreFail();
							swipeLayout.setEnabled(true);
							// Steps the page back so the next load-more asks for the same page
							// again.
							pageIndex = pageIndex - 1;
						}else {
							// A failed refresh shows the error view and undoes the spinner and the
							// load-more lock set in onRefresh.
							stateLayout.showErrorView();
							swipeLayout.setRefreshing(false);
							mAdapter.setEnableLoadMore(true);
						}
					}

					@Override
					public void onSuccess(HomeworkBean homeworkBean, Call call, Response response) {
						if(mold == 1){
							mAdapter.loadMoreComplete();
							swipeLayout.setEnabled(true);
						}else {
							homeworkList.clear();
						}
						if(homeworkBean != null){
							addDatas(homeworkBean);
							update();
						}
						if(homeworkList == null || homeworkList.size() == 0){
							stateLayout.showEmptyView();
						}else {
							stateLayout.showContentView();
						}
					}

				});
	}

	private void update() {
		// Hands the adapter the same list instance that the click handler indexes.
		mAdapter.setNewData(homeworkList);
		swipeLayout.setRefreshing(false);
		mAdapter.setEnableLoadMore(true);
	}

	public void searchData() {
		searchStr = app_search_edittext.getText().toString();
		// Drop any request still pending for the previous query and turn pull-to-refresh back on.
		OkGo.getInstance().cancelTag(this);
		swipeLayout.setEnabled(true);
		cacheKey = HttpAPI.getInstance().PREVIEW_LIST + "?"+ pageSize + pageIndex + subject_type + searchStr
				+ account.getUserId()+"3";
		OkGo.get(HttpAPI.getInstance().getPREVIEW_LIST())//
				.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
				.cacheKey(cacheKey)
				.tag(this)//
				.params("typeId", 3)
				.params("pageSize", pageSize)
				.params("pageIndex", pageIndex)
				.params("lessonId", subject_type.equals("-1")?"":subject_type)
				.params("name", searchStr)
				.params("status", 2)
				.execute(new DialogCallback<HomeworkBean>(this, HomeworkBean.class) {
					@Override
					public void onCacheSuccess(HomeworkBean homeworkBean, Call call) {
						// A null body or a record count of 0 shows the empty view without clearing
						// rows kept from an earlier search.
						if(homeworkBean == null || homeworkBean.getRecordCount() == 0){
							stateLayout.showEmptyView();
						}else{
							stateLayout.showContentView();
							homeworkList.clear();
							addDatas(homeworkBean);
							update();
						}
					}

					@Override
					public void onCacheError(Call call, Exception e) {
						stateLayout.showErrorView();
					}

					@Override
					public void onSuccess(HomeworkBean homeworkBean, Call call, Response response) {
						if(homeworkBean == null || homeworkBean.getRecordCount() == 0){
							stateLayout.showEmptyView();
						}else{
							stateLayout.showContentView();
							homeworkList.clear();
							addDatas(homeworkBean);
							update();
						}
					}
				});
	}

	private void addDatas(HomeworkBean homeworkBean) {
		// Flattens each date group into one header row carrying date and weekday, followed by
		// copies of its items. Two groups of 3 and 2 items give 7 rows: header, 3 items, header, 2
		// items.
		for(HomeworkListBean homeworkListBean: homeworkBean.getData()){
			HomeworkListItemBean homeworklistBean = new HomeworkListItemBean(true, "");
			homeworklistBean.setDate(homeworkListBean.getDate());
			homeworklistBean.setWeek(getWeekStr(homeworkListBean.getWeek()));
			homeworkList.add(homeworklistBean);
			for(HomeworkListItemBean homeworkListItemBean : homeworkListBean.getData()){
				HomeworkListItemBean homeworkItemBean = new HomeworkListItemBean(false, "");
				homeworkItemBean.setId(homeworkListItemBean.getId());
				homeworkItemBean.setLessonName(homeworkListItemBean.getLessonName());
				homeworkItemBean.setFinish(homeworkListItemBean.getFinish());
				homeworkItemBean.setEndTime(homeworkListItemBean.getEndTime());
				homeworkItemBean.setName(homeworkListItemBean.getName());
				homeworkList.add(homeworkItemBean);
			}
		}
		// Stores the page count that onLoadMoreRequested compares with pageIndex.
		count = homeworkBean.getPageCount();
	}

	/**
	 * Maps 1..7 to Sunday..Saturday (1 is Sunday, as in the list pages); any other value gives an
	 * empty string.
	 */
	public static String getWeekStr(int day) {
		String str = "";
		// Shifts the day so that 2 becomes 1 (Monday) and 7 becomes 6 (Saturday), while 1 becomes
		// 7 (Sunday).
		switch (day == 1 ? 7 : day - 1) {
		case 1:
			str = "星期一";
			break;
		case 2:
			str = "星期二";
			break;
		case 3:
			str = "星期三";
			break;
		case 4:
			str = "星期四";
			break;
		case 5:
			str = "星期五";
			break;
		case 6:
			str = "星期六";
			break;
		case 7:
			str="星期日";
			break;
		}
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The refresh is started by hand, so its spinner is turned on here and stopped in update()
		// or on error.
		if(resultCode == CODE){
			swipeLayout.setRefreshing(true);
			isNeedUpdate = true;
			onRefresh();
		}
	}

	@Override
	public void onBackPressed() {
		// Lets the caller know the list changed, matching the result set by the back icon.
		if(isNeedUpdate){
			setResult(CODE);
		}
		super.onBackPressed();
	}
}
