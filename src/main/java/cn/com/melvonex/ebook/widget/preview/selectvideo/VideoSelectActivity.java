/*
 * Lets the user pick videos from the device's media store, grouped by folder, and returns them to
 * the caller under "extra_video_items" with result code 1006. init builds the folder list once
 * through getList and shows its first entry, which is the all-videos folder when any video exists.
 * The grid uses a VideoGridAdapter that keeps the selection, and the folder popup changes which
 * folder the grid shows. Request code 100 serves both the recorder started from the grid's first
 * cell and VideoPreviewActivity. onActivityResult tells them apart by result code: a recording
 * returns at once, while a preview result adds or removes selectVideo.
 */
package cn.com.melvonex.ebook.widget.preview.selectvideo;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.widget.preview.VideoPreviewActivity;

import com.lzy.imagepicker.adapter.VideoFolderAdapter;
import com.lzy.imagepicker.bean.VideoBean;
import com.lzy.imagepicker.bean.VideoFolder;
import com.lzy.imagepicker.ui.ImageBaseActivity;
import com.lzy.imagepicker.view.FolderPopUpWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频选择
 */
public class VideoSelectActivity extends ImageBaseActivity implements View.OnClickListener ,VideoGridAdapter.OnVideoBeanClickListener {

	private RelativeLayout footer_bar;    //底部栏
	private Button btn_dir; //底部按钮
	private Button btn_ok; //底部按钮
	private FrameLayout btn_back;
	private TextView tv_des,tv_size;
	private int selectLimit;
	private GridView gridview;
	private List<VideoFolder> videoFolders; 
	private VideoGridAdapter videoGridAdapter; //视频数据适配器
	private VideoFolderAdapter videoFolderAdapter; //弹窗的适配器
	private FolderPopUpWindow mFolderPopupWindow; //弹窗
	/**
	 * The video last opened in preview; results 105 and 106 remove or add this bean.
	 */
	private VideoBean selectVideo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_grid);
		// This no-argument helper binds the views, so it must run before setListener and init use
		// them.
		findViewById();
		setListener();
		init();
	}

	protected void findViewById() {
		footer_bar = (RelativeLayout) findViewById(R.id.footer_bar);
		btn_back = (FrameLayout) findViewById(R.id.btn_back);
		tv_des = (TextView) findViewById(R.id.tv_des);
		tv_size = (TextView) findViewById(R.id.tv_size);
		gridview = (GridView) findViewById(R.id.gridview);
		btn_dir = (Button) findViewById(R.id.btn_dir);
		btn_ok = (Button) findViewById(R.id.btn_ok);
	}
	
	protected void setListener() {
		btn_back.setOnClickListener(this);
		btn_dir.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == btn_back.getId()) {
			finish();
		} else if(v.getId() == btn_dir.getId()) {
			// The folder adapter and popup are built from videoFolders on the first tap of the
			// folder button.
			if (mFolderPopupWindow == null) {
				createPopupFolderList();
			}
			if(mFolderPopupWindow.isShowing()){
				mFolderPopupWindow.dismiss();
			}else {
				mFolderPopupWindow.showAtLocation(footer_bar, Gravity.NO_GRAVITY, 0, 0);
				// 默认选择当前选择的上一个
				int index = videoFolderAdapter.getSelectIndex();
				// e.g. a selected index of 3 gives setSelection(2), while 0 stays 0 instead of
				// becoming -1.
				index = index == 0 ? index : index - 1;
				mFolderPopupWindow.setSelection(index);
			}
		} else if(v.getId() == btn_ok.getId()) {
			Intent intent = new Intent();
			// Sends the adapter's live selection list. A recorded video goes back with the same
			// key and code.
			intent.putExtra("extra_video_items", videoGridAdapter.getmSelectedVideos());
			setResult(1006, intent);
			finish();
		}
	}

	//初始化界面
	protected void init() {
		tv_des.setText("选择视频");
		btn_ok.setText(getString(R.string.complete));
		// Stays disabled until onImageSelected sees at least one pick.
		btn_ok.setEnabled(false);
		tv_size.setVisibility(View.VISIBLE);
		// The adapter raises a value below 1 to 1.
		selectLimit = getIntent().getIntExtra("selectLimit",1);
		videoFolders = getList();
		// With no videos, the grid shows only the recording tile.
		if(videoFolders.size() == 0){
			videoGridAdapter = new VideoGridAdapter(VideoSelectActivity.this, null,selectLimit);
		}else {
			videoGridAdapter = new VideoGridAdapter(VideoSelectActivity.this, videoFolders.get(0).videos, selectLimit);
		}
		videoGridAdapter.setOnVideoBeanClickListener(this);
		gridview.setAdapter(videoGridAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	//初始化弹窗
	private void createPopupFolderList(){
		// Built on the first folder-button tap from the list init loaded.
		videoFolderAdapter = new VideoFolderAdapter(VideoSelectActivity.this, videoFolders);
		mFolderPopupWindow = new FolderPopUpWindow(VideoSelectActivity.this, videoFolderAdapter);
		mFolderPopupWindow.setOnItemClickListener(new FolderPopUpWindow.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				videoFolderAdapter.setSelectIndex(position);
				mFolderPopupWindow.dismiss();
				VideoFolder videoFolder = (VideoFolder)parent.getAdapter().getItem(position);
				if (null != videoFolder) {
					// Changes the grid's contents but keeps the current selection, since
					// refreshData doesn't clear it.
					videoGridAdapter.refreshData(videoFolder.videos);
					btn_dir.setText(videoFolder.name);
				}
				gridview.smoothScrollToPosition(0);
			}
		});
		// The popup is offset by the footer height as measured when the popup is first built.
		mFolderPopupWindow.setMargin(footer_bar.getHeight());
	}

	//选择监听的回调
	public void onImageSelected() {
		// The text carries count and limit; for example, 1 picked out of a limit of 3 formats
		// select_complete with 1 and 3.
		if(videoGridAdapter.getmSelectedVideos().size()>0){
			btn_ok.setText(getString(R.string.select_complete, videoGridAdapter.getmSelectedVideos().size(),selectLimit));
			btn_ok.setEnabled(true);
		}else{
			btn_ok.setText(getString(R.string.complete));
			btn_ok.setEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Recorder finished. It expects a "filePath" string extra, and an existing file is wrapped
		// with its path, length and name and returned on its own, bypassing the grid selection.
		// The activity finishes either way, and with a missing file no result is set here.
		if (requestCode == 100 && resultCode == 200) {
			File file = new File(data.getExtras().getString("filePath"));
			if (file.exists()) {
				VideoBean video = new VideoBean();
				video.setPath(file.getAbsolutePath());
				video.setSize(file.length());
				video.setTitle(file.getName());

				ArrayList<VideoBean> videos = new ArrayList<>();
				videos.add(video);
				//数据回调
				Intent intent = new Intent();
				intent.putExtra("extra_video_items", videos);
				setResult(1006, intent);
				scanFile(file);
			} else {
				Toast.makeText(getApplication(), "获取视频文件失败", Toast.LENGTH_SHORT).show();
			}
			finish();
		} else if (requestCode == 100 && resultCode == 201){
			Toast.makeText(getApplication(), "视频文件大于20M", Toast.LENGTH_SHORT).show();
			File file = new File(data.getExtras().getString("filePath"));
			//如果视频文件大小超过20M还是要扫一次
			if(file.exists())
				scanFile(file);
		} else if (requestCode == 100 && resultCode == 105){ //取消选择
			// Preview asked to deselect. The adapter's list is edited directly, then the grid and
			// button are redrawn.
			videoGridAdapter.getmSelectedVideos().remove(selectVideo);
			videoGridAdapter.notifyDataSetChanged();
			onImageSelected();
		} else if (requestCode == 100 && resultCode == 106){ //选择成功
			// Preview asked to select, so selectVideo is appended to the adapter's list before
			// redrawing.
			videoGridAdapter.getmSelectedVideos().add(selectVideo);
			videoGridAdapter.notifyDataSetChanged();
			onImageSelected();
		}
	}

	public void scanFile(File file){
		// 通知图库更新
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String[] paths = { file.getAbsolutePath() };
			MediaScannerConnection.scanFile(getApplicationContext(), paths, null, null);
		} else {
			final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			sendBroadcast(intent);
		}
	}


	/** 获取视频 folder */
	public List<VideoFolder> getList() {
		List<VideoFolder> videoFolders = new ArrayList<>();
		ArrayList<VideoBean> allVideo = new ArrayList<>();
		// All columns of external video rows, highest _ID first.
		Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media._ID + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
				String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
				String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
				String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
				String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				// Read as an int and widened to long.
				long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				VideoBean video = new VideoBean(id, title, album, artist, displayName, mimeType, path, size, duration);
				allVideo.add(video);

				// Videos are grouped by parent directory; contains and indexOf rely on VideoFolder
				// equality to find a folder already made. Each folder's first video, its
				// highest-_ID one, becomes the cover. Example: rows in A, B, A give folder A with
				// 2 videos and B with 1, ordered by first appearance.
				File videoParentFile = new File(path).getParentFile();
				VideoFolder videoFolder = new VideoFolder();
				videoFolder.name = videoParentFile.getName();
				videoFolder.path = videoParentFile.getAbsolutePath();
				if (!videoFolders.contains(videoFolder)) {
					ArrayList<VideoBean> videoBeanArrayList = new ArrayList<>();
					videoBeanArrayList.add(video);
					videoFolder.cover = video;
					videoFolder.videos = videoBeanArrayList;
					videoFolders.add(videoFolder);
				} else {
					videoFolders.get(videoFolders.indexOf(videoFolder)).videos.add(video);
				}
			}
		}
		// When any row was read, an all-videos folder with path "/" goes to index 0, covered by
		// the highest-_ID row; the A, B, A case yields all(3), A(2), B(1).
		if(cursor != null && cursor.getCount() > 0){
			VideoFolder allVideoFolder = new VideoFolder();
			allVideoFolder.name = "所有视频";
			allVideoFolder.path = "/";
			allVideoFolder.cover = allVideo.get(0);
			allVideoFolder.videos = allVideo;
			videoFolders.add(0, allVideoFolder);
		}
		if (cursor != null)
			cursor.close();
		return videoFolders;
	}

	@Override
	public void onVideoBeanClick(View view, VideoBean videoBean, int position) {
		selectVideo = videoBean;
		Intent intent = new Intent(VideoSelectActivity.this, VideoPreviewActivity.class);
		intent.putExtra("data", new MediaBean(3, videoBean.getPath()));
		intent.putExtra("showVideo", true);
		// "isselect" marks an already picked video. "noselect" marks an unpicked one once the
		// limit is reached, for example with limit 1 and another video picked.
		if(videoGridAdapter.getmSelectedVideos().contains(videoBean)){
			intent.putExtra("isselect", true);
		}
		if(!videoGridAdapter.getmSelectedVideos().contains(videoBean) && videoGridAdapter.getmSelectedVideos().size() >= selectLimit){
			intent.putExtra("noselect", true);
		}
		startActivityForResult(intent, 100);//启动界面
	}

	@Override
	public void onSelectClick() {
		// Checkbox taps refresh the done button the same way preview results do.
		onImageSelected();
	}
}
