/*
 * Shows a full-screen waiting page while a question-answering session runs, and keeps the user on
 * it until the session ends. init reads a serialized event from the launching intent, loads the
 * matching summary row for the logged-in user, sets the title and ENV.padCurrentState from the
 * question type, and starts an optional timer. Local broadcasts and the timer's expiry set
 * isAnswered and close the page, usually opening ClassResourceMainActivity. Until isAnswered is
 * true, the back key, onPause and onUserLeaveHint each work to keep or bring this activity back in
 * front.
 */
package cn.com.melvonex.ebook.module.screenshotquestions;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.BankQuestionEventBean;
import cn.com.melvonex.ebook.bean.CardQuestionListBean;
import cn.com.melvonex.ebook.bean.ScreenShotQuestionListBean;
import cn.com.melvonex.ebook.bean.ScreenShotTime;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.db.TResourceSummary;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.classresource.ClassResourceMainActivity;

public class QuestionAnswerBgActivity extends BaseActivity {
	private Account account;
	private ImageView top_left_icon;
	private TextView screen_tv,screen_shot_title,screen_shot_time;
	private LinearLayout screen_shot_submit_layout;
	private ScreenShotQuestionListBean screenShotQuestionListBean;
	/**
	 * Set to true by every path that ends the session; the back key, onPause and onUserLeaveHint
	 * only let the user leave once it is true.
	 */
	private boolean isAnswered=false;//是否答完题
	private TResourceSummary tResourceSummary;
	private BankQuestionEventBean bankQuestionEventBean;
	private CardQuestionListBean cardQuestionListBean;
	private boolean isHomeBack=false;
	private BroadcastReceiver scques_receiver;
	/**
	 * Timer state read by countRunable: count_type 1 counts down, 2 counts up, and -1 means no
	 * timer is running.
	 */
	private int count_time=-1,count_type=-1;
	private Runnable countRunable;
	/**
	 * Created with the activity, so posted runnables run on the thread that built it.
	 */
	private Handler handler=new Handler();
	/**
	 * 布局对象的创建的创建 *
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.app_answer_bg);
	}

	/**
	 * 获取布局中View的对象 *
	 */
	@Override
	protected void findViewById() {
		top_left_icon=(ImageView) findViewById(R.id.top_left_icon);
		screen_tv=(TextView) findViewById(R.id.screen_tv);
		screen_shot_submit_layout=(LinearLayout) findViewById(R.id.screen_shot_submit_layout);
		screen_shot_title=(TextView) findViewById(R.id.screen_shot_title);
		screen_shot_time=(TextView) findViewById(R.id.screen_shot_time);
	}

	/**
	 * setOnClickListener事件的监听 *
	 */
	@Override
	protected void setListener() {

	}

	/**
	 * 创建对象的创建及其他 *
	 */
	@Override
	protected void init() {
		// The account must already be logged in, since its user id is used in the database lookup
		// below.
		account=AccountUtils.getInstance().getLoginAccount();
		screen_shot_submit_layout.setVisibility(View.GONE);
		initReceiver();
		if(getIntent()!=null){
			bankQuestionEventBean=(BankQuestionEventBean) getIntent().getSerializableExtra("bankQuestionEventBean");
			if(bankQuestionEventBean!=null){
				// The summary is found by the event's token, so a null result is handled by the
				// check after this block.
				tResourceSummary=resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
				ScreenShotTime screenShotTime=new ScreenShotTime();
				screenShotTime.setKey(42009);
				screenShotTime.setQues_count_type(bankQuestionEventBean.getQues_count_type());
				screenShotTime.setQues_count_time(bankQuestionEventBean.getQues_count_time());
				initTimeTask(screenShotTime);
			}
		}else{
			Toast.makeText(this, "数据获取失败,intent空", Toast.LENGTH_SHORT).show();
			finish();
		}
		// A summary that is found but has a question type other than 2, 4 or 5 leaves the default
		// layout and state unchanged.
		if(tResourceSummary==null){
			Toast.makeText(this, "数据获取失败,数据库未查到", Toast.LENGTH_SHORT).show();
			finish();
		}else if(tResourceSummary.getQuestion_type()==2){//题库出题
			ENV.padCurrentState=42005;
			screen_shot_title.setText("题库出题");
			top_left_icon.setVisibility(View.GONE);
			screen_tv.setVisibility(View.GONE);
		}else if(tResourceSummary.getQuestion_type()==4){//答题卡出题
			ENV.padCurrentState=42003;
			screen_shot_title.setText("答题卡出题");
			top_left_icon.setVisibility(View.GONE);
			screen_tv.setVisibility(View.GONE);
		}else if(tResourceSummary.getQuestion_type()==5){//截屏出题
			ENV.padCurrentState=42001;
			// For type 5 the stored JSON is parsed, and only the first question's type picks the
			// title, so a mixed list is labelled by its first entry.
			screenShotQuestionListBean=GsonUtils.jsonToBean(tResourceSummary.getQues_cotent(), ScreenShotQuestionListBean.class);
			if(screenShotQuestionListBean.getQuestionList()!=null && screenShotQuestionListBean.getQuestionList().size()>0){
				int type=screenShotQuestionListBean.getQuestionList().get(0).getQues_type();
				switch (type) {
				case 1:
					screen_shot_title.setText("单选题");
					break;
				case 2:
					screen_shot_title.setText("多选题");
					break;
				case 3:
					screen_shot_title.setText("判断题");
					break;
				case 4:
					screen_shot_title.setText("解答题");
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}

	private void initReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.melvonex.ebook.stopanswerquestion");
		filter.addAction("cn.com.melvonex.ebook.cancelanswerquestion");
		filter.addAction("cn.com.melvonex.ebook.updatecounttype");
		filter.addAction("cn.com.melvonex.ebook.padstatussynclose");
		filter.addAction("cn.com.melvonex.ebook.completeanswer");
		filter.addAction("cn.com.melvonex.ebook.socketdisconncation");
		filter.addAction("cn.com.melvonex.ebook.pcSocketConnectFailed");
		scques_receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Every action except padstatussynclose goes back to the resource page;
				// padstatussynclose only closes this page.
				if (intent.getAction().equals("cn.com.melvonex.ebook.stopanswerquestion")) {//停止答题
					isAnswered=true;
					Toast.makeText(QuestionAnswerBgActivity.this, "停止答题", Toast.LENGTH_SHORT).show();
					finishAndJumpToResource();
				}else if (intent.getAction().equals("cn.com.melvonex.ebook.cancelanswerquestion")) {//取消答题
					isAnswered=true;
					Toast.makeText(QuestionAnswerBgActivity.this, "取消答题", Toast.LENGTH_SHORT).show();
					finishAndJumpToResource();
				}else if (intent.getAction().equals("cn.com.melvonex.ebook.updatecounttype")) {//更改倒计时方式
					// The old runnable is removed before the new settings are applied, so two
					// timers never tick at once.
					ScreenShotTime screenShotTime=(ScreenShotTime) intent.getSerializableExtra("screenShotTime");
					releaseTimeTask();
					initTimeTask(screenShotTime);
				}else if (intent.getAction().equals("cn.com.melvonex.ebook.padstatussynclose")) {//返回同步关闭
					isAnswered=true;
					finish();
				}else if (intent.getAction().equals("cn.com.melvonex.ebook.completeanswer")) {//完成答题
					isAnswered=true;
					finishAndJumpToResource();
				}else if (intent.getAction().equals("cn.com.melvonex.ebook.socketdisconncation")) {//socketTCP断开连接
					isAnswered=true;
					finishAndJumpToResource();
				}else if (intent.getAction().equals("cn.com.melvonex.ebook.pcSocketConnectFailed")) {//scoket连接被拒绝
					isAnswered=true;
					finishAndJumpToResource();
				}
			}
		};
		// 注册广播
		mLocalBroadcastManager.registerReceiver(scques_receiver, filter);
	}

	private void finishAndJumpToResource(){
		Intent intent=new Intent(this,ClassResourceMainActivity.class);
		intent.putExtra("isclassjump", true);
		startActivity(intent);
		finish();
	}

	/**
	 * Safe to call when no timer exists; resetting both fields to -1 lets a later initTimeTask
	 * start from a clean state.
	 */
	private void releaseTimeTask(){
		handler.removeCallbacks(countRunable);
		countRunable=null;
		count_time=-1;
		count_type=-1;
	}

	private void initTimeTask(ScreenShotTime screenShotTime){
		// Type 0 hides the clock and posts nothing. Any other type apart from 1 or 2 leaves
		// count_type at -1, so the first tick finds no branch and ends the session as if time ran
		// out.
		if(screenShotTime.getQues_count_type()==0){
			screen_shot_time.setVisibility(View.GONE);
		}else{
			screen_shot_time.setVisibility(View.VISIBLE);
			if(screenShotTime.getQues_count_type()==1){
				count_time=screenShotTime.getQues_count_time();
				count_type=1;
			}else if(screenShotTime.getQues_count_type()==2){
				count_time=screenShotTime.getQues_count_time();
				count_type=2;
			}
			countRunable=new Runnable(){
				@Override
				public void run() {
					// Each tick first changes the count and then shows it. For example, a
					// countdown from 3 shows 2, 1 and 0 over three seconds.
					if(count_type==1){
						count_time--;
						screen_shot_time.setText(DateUtils.getCountTime(count_time));
						screen_shot_time.setTextColor(Color.parseColor("#FFB653"));
					}else if(count_type==2){
						count_time++;
						screen_shot_time.setText(DateUtils.getCountTime(count_time));
						screen_shot_time.setTextColor(Color.parseColor("#888888"));
					}
					// A countdown stops being rescheduled when it reaches 0, so a starting time of
					// 0 shows -1 and then ends after one tick. Counting up has no limit.
					if((count_type==1 && count_time>0)||count_type==2){
						handler.postDelayed(this, 1000);
					}else{
						releaseTimeTask();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isAnswered=true;
								ENV.padCurrentState=40000;
								Toast.makeText(QuestionAnswerBgActivity.this, "答题时间到，停止答题!", Toast.LENGTH_SHORT).show();
								finishAndJumpToResource();
							}
						});
					}
				}
			};
			// The first tick is delayed by one second, so the starting value itself is never
			// displayed.
			handler.postDelayed(countRunable, 1000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// The home key is consumed here so that it does nothing.
		case KeyEvent.KEYCODE_HOME:
			result=true;
			break;
		case KeyEvent.KEYCODE_BACK:
			// Before the session ends, back is swallowed. After it ends, back opens the resource
			// page as well as doing the default handling.
			if(isAnswered){
				finishAndJumpToResource();
				result = super.onKeyDown(keyCode, event);
			}else{
				result = true;
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onPause(){
		// While the session is open, leaving the page makes the activity ask the system to bring
		// its own task back to the front.
		if(!isAnswered){
			ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.moveTaskToFront(getTaskId(), 0);
		}
		super.onPause();
	}

	@Override
	protected void onUserLeaveHint() {
		// An alarm set for the current time relaunches this activity right after the user leaves
		// it, for example with the home button. FLAG_UPDATE_CURRENT reuses one pending intent for
		// repeated calls.
		if(!isAnswered){
			Intent intent = new Intent(this, QuestionAnswerBgActivity.class);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC, System.currentTimeMillis(), PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		super.onUserLeaveHint();  
	}

	@Override
	protected void onDestroy() {
		// This resets the shared state on every close, including the early finishes in init.
		ENV.padCurrentState=40000;
		if(countRunable!=null){
			releaseTimeTask();
		}
		super.onDestroy();
		// The receiver is registered in init on every start, so this unregister balances it.
		mLocalBroadcastManager.unregisterReceiver(scques_receiver);
	}
}
