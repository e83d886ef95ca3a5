/*
 * Shows one true/false question from a test. It fetches the test by id, caches it locally, and
 * falls back to the cached copy when the request fails. init reads the "test_id" extra and calls
 * getData. Both the success path and the error path fill screenShotQuestionListBean and
 * screenShotQuestionBean, which is the list's first question, and then call initShotData.
 * initShotData loads the question image, has initQuesStats build the two answer icons and the
 * status badge from the grading fields, and hands that list to SingleAdapter for the grid.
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

/**
 * 描述：截图资源判断题详情
 */
public class JUDEGQuestionResourceActivity extends BaseActivity {

	private FrameLayout app_common_back;
	private TextView app_common_title;
	private PhotoView image_show_photoview;
	private GridView screen_shot_sc_gridview;
	private ProgressWheel pw_view;
	private Account account;
	private BankQuestionBean screenShotQuestionBean;
	private ScreenShotQuestionListBean screenShotQuestionListBean;
	private SingleAdapter singleAdapter;
	private  String test_id;
	private ImageView ques_status;

	private ArrayList<BaseChooseBean> choose_items;
	/**
	 * Each icon array holds one drawable per option, indexed by option position 0 and 1.
	 * normalIcons is for an unmarked option, sRightIcons for the correct one and wrongIcons for a
	 * wrongly chosen one.
	 */
	private int[] normalIcons = {
			R.drawable.com_judge_right_up1,
			R.drawable.com_judge_wrong_up1,
	};

	private int[] sRightIcons = {
			R.mipmap.ju_r_s1,
			R.mipmap.ju_w_s1,
	};

	private int[] wrongIcons = {
			R.mipmap.ju_r_w1,
			R.mipmap.ju_w_w1,
	};

	private TResourceSummary tResourceSummary;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.classresource_screenshot_judgeques_detail);
	}

	@Override
	protected void findViewById() {
		app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
		app_common_title = (TextView) findViewById(R.id.app_common_title);
		image_show_photoview = (PhotoView) findViewById(R.id.image_show_photoview);
		pw_view=(ProgressWheel)findViewById(R.id.pw_view);
		screen_shot_sc_gridview = (GridView) findViewById(R.id.screen_shot_sc_gridview);
		ques_status=(ImageView)findViewById(R.id.ques_status);
	}

	@Override
	protected void setListener() {
		app_common_back.setOnClickListener(listener);
	}

	@Override
	protected void init() {
		account= AccountUtils.getInstance().getLoginAccount();
		if (getIntent() != null) {
			test_id=getIntent().getStringExtra("test_id");
			// When the network is down the request is still made, so onError shows the cached copy.
			if (NetUtils.isNetworkAvailable(JUDEGQuestionResourceActivity.this)) {
				getData();
			} else {
				Toast.makeText(getApplicationContext(),"请检查网络连接", Toast.LENGTH_SHORT).show();
				getData();
			}
		}
	}

	public void getData() {
		// The loading dialog is hidden in both callbacks, so every finished request clears it.
		showWhorlViewDialog("正在加载数据");
		OkGo.get(HttpAPI.getInstance().getGet_BankQuestion_List())
				.params("isAppLogon", "true")
				.params("testId", test_id)
				.execute(new JsonCallback<ScreenShotQuestionListBean>(ScreenShotQuestionListBean.class) {
					@Override
					public void onSuccess(ScreenShotQuestionListBean screenShotQuestionList, Call call, Response response) {
						hideWhorlViewDialog();
						// On success the response is stored before it is shown, so a later failed
						// request for the same test can be rebuilt from the database. Only the
						// first question of the list is displayed, and an empty list makes get(0)
						// throw.
						if (screenShotQuestionList != null) {
							inserDB(screenShotQuestionList);
							screenShotQuestionBean = screenShotQuestionList.getQuestionList().get(0);
							screenShotQuestionListBean=screenShotQuestionList;
							initShotData();
						}
					}
				@Override
				public void onError(Call call, Response response, Exception e) {
					hideWhorlViewDialog();
					// Looks up the row for the logged-in user and this test id. If nothing is
					// cached, the screen stays unfilled once the dialog closes.
					tResourceSummary=resourceSummaryService.queryFromDBbyTestId(account.getUserId(),test_id);
					if(tResourceSummary!=null){
						// The stored content is the whole list bean serialised by inserDB, so
						// parsing it back gives the same structure the server returned.
						screenShotQuestionListBean=GsonUtils.jsonToBean(tResourceSummary.getQues_cotent(), ScreenShotQuestionListBean.class);
						screenShotQuestionBean=screenShotQuestionListBean.getQuestionList().get(0);
						initShotData();
					}
				}
			});
	}

	/**
	 * Copies the list's descriptive fields into a TResourceSummary for the logged-in user, with
	 * the test id as its question id. It stores the whole bean as JSON in ques_cotent so onError
	 * can rebuild it, and leaves the rate as an empty string.
	 */
	public void inserDB(ScreenShotQuestionListBean bean){
		TResourceSummary tResourceSummary=new TResourceSummary();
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
		// The wheel is shown first and hidden by either Glide callback, or right away when the
		// question has no image address.
		pw_view.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(screenShotQuestionBean.getQues_content())) {
			GlideLoader.loadUrl(screenShotQuestionBean.getQues_content(), image_show_photoview, R.mipmap.com_defaut_748_420,
					new RequestListener() {
						@Override
						public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
							pw_view.setVisibility(View.GONE);
							return false;
						}
						@Override
						public boolean onResourceReady(Object resource, Object model, Target target,
													   boolean isFromMemoryCache, boolean isFirstResource) {
							image_show_photoview.setImageBitmap((Bitmap) resource);
							pw_view.setVisibility(View.GONE);
							return false;
						}
					});
		} else {
			pw_view.setVisibility(View.GONE);
		}
		// initQuesStats must run before the adapter is built, because it replaces choose_items
		// with the new two-item list that the adapter keeps a reference to.
		initQuesStats();
		singleAdapter=new SingleAdapter(choose_items);
		screen_shot_sc_gridview.setAdapter(singleAdapter);
	}


	/**
	 * Builds exactly two items, one per option, and picks the badge from the grading state. No
	 * right answer means uncorrected. Submitted with an own answer means right or wrong, decided
	 * by string comparison. Submitted with no own answer means teacher-marked, and not submitted
	 * means uncommitted. Answers are 1-based option numbers, so "2" gives index 1.
	 */
	private void initQuesStats(){
		choose_items = new ArrayList<BaseChooseBean>();
		if(TextUtils.isEmpty(screenShotQuestionBean.getQues_right_answer())){//没有批改信息
			for (int i = 0; i < 2; i++) {
				BaseChooseBean baseChooseBean = new BaseChooseBean(i+1, normalIcons[i], false);
				choose_items.add(i, baseChooseBean);
			}
			ques_status.setVisibility(View.VISIBLE);
			ques_status.setBackgroundResource(R.mipmap.no_corrections);//无批改
		}else{//有批改数据
			if(screenShotQuestionBean.getSubmit()==1){//有提交
				if(!TextUtils.isEmpty(screenShotQuestionBean.getQues_my_answer())){//有提交答案
					// Integer.parseInt throws NumberFormatException if the right answer is not a
					// plain number.
					int rightIdx=Integer.parseInt(screenShotQuestionBean.getQues_right_answer())-1;
					// The comparison is on the raw strings, so equal numbers written differently,
					// such as "1" and "01", take the wrong branch.
					if(screenShotQuestionBean.getQues_right_answer().equals(screenShotQuestionBean.getQues_my_answer())){//正确
						for (int i = 0; i < 2; i++) {
							if(i==rightIdx){//最终答案

								BaseChooseBean baseChooseBean = new BaseChooseBean(i+1, sRightIcons[i], true);
								choose_items.add(i, baseChooseBean);
							}
							else{//正常
								BaseChooseBean baseChooseBean = new BaseChooseBean(i+1, normalIcons[i], false);
								choose_items.add(i, baseChooseBean);
							}
						}
						ques_status.setVisibility(View.VISIBLE);
						ques_status.setBackgroundResource(R.mipmap.right);//正确
					}else{//错误
						// Example: right answer "1" and own answer "2" give rightIdx 0 and
						// errorIdx 1. Option 0 then gets sRightIcons[0] marked true, and option 1
						// gets wrongIcons[1].
						int errorIdx = Integer.parseInt(screenShotQuestionBean.getQues_my_answer())-1;
						for (int i = 0; i < 2; i++) {
							if(i==rightIdx){//最终答案
								BaseChooseBean baseChooseBean = new BaseChooseBean(i+1, sRightIcons[i], true);
								choose_items.add(i, baseChooseBean);
							}
							else if(i==errorIdx){//错误
								BaseChooseBean baseChooseBean = new BaseChooseBean(i+1, wrongIcons[i], false);
								choose_items.add(i, baseChooseBean);
							}
							else{//正常
								BaseChooseBean baseChooseBean = new BaseChooseBean(i+1, normalIcons[i], false);
								choose_items.add(i, baseChooseBean);
							}
						}
						ques_status.setVisibility(View.VISIBLE);
						ques_status.setBackgroundResource(R.mipmap.wrong);//错误的
					}
				}
				else{//老师判答题出来的结果

					// Without an own answer only the correct option is highlighted, and the other
					// keeps its normal icon.
					int rightIdx=Integer.parseInt(screenShotQuestionBean.getQues_right_answer())-1;
					for (int i = 0; i < 2; i++) {
						if(i==rightIdx){//最终答案
							BaseChooseBean baseChooseBean = new BaseChooseBean(i+1, sRightIcons[i], true);
							choose_items.add(i, baseChooseBean);
						}
						else{//正常
							BaseChooseBean baseChooseBean = new BaseChooseBean(i+1, normalIcons[i], false);
							choose_items.add(i, baseChooseBean);
						}
					}
					ques_status.setVisibility(View.VISIBLE);
					ques_status.setBackgroundResource(R.mipmap.undo);//批卷子
				}
			}
			else{//未提交
				int rightIdx=Integer.parseInt(screenShotQuestionBean.getQues_right_answer())-1;
				for (int i = 0; i < 2; i++) {
					if(i==rightIdx){//最终答案
						BaseChooseBean baseChooseBean = new BaseChooseBean(i+1, sRightIcons[i], true);
						choose_items.add(i, baseChooseBean);
					}
					else{//正常
						BaseChooseBean baseChooseBean = new BaseChooseBean(i+1, normalIcons[i], false);
						choose_items.add(i, baseChooseBean);
					}
				}

				ques_status.setVisibility(View.VISIBLE);
				ques_status.setBackgroundResource(R.mipmap.app_uncommitted);//未提交
			}
		}

	}


	/**
	 * Shows each BaseChooseBean as a CheckBox whose look comes only from the item's icon.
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
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// Recycled rows keep their ViewHolder in the view's tag, so the CheckBox is looked up
			// only when a row is first inflated.
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(JUDEGQuestionResourceActivity.this).inflate(
						R.layout.screenshot_common_select_item, null);
				viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Removing the button drawable leaves the background icon as the only visible mark.
			// The background is reset on every call because a recycled row still shows its
			// previous item's icon.
			viewHolder.select_item.setButtonDrawable(null);
			viewHolder.select_item.setBackgroundResource(select_items.get(position).getIcon());
			return view;
		}

		private class ViewHolder {
			CheckBox select_item;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Handles clicks from the back button only, closing the screen.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.app_common_back:
					JUDEGQuestionResourceActivity.this.finish();
					break;
			}
		}
	};
}
