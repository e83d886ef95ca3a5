/*
 * Backs a grid of local videos where the first cell is a recording tile and every later cell shows
 * the video list shifted by one. The adapter owns the list of selected videos. Thumbnail taps and
 * checkbox taps go out through OnVideoBeanClickListener, and the host activity reads and edits the
 * selection through its getter. A checkbox tick is kept only while fewer than selectLimit videos
 * are selected and the video is no larger than maxSize.
 */
package cn.com.melvonex.ebook.widget.preview.selectvideo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.config.ENV;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.Utils;
import com.lzy.imagepicker.bean.VideoBean;
import com.lzy.imagepicker.view.SuperCheckBox;

import java.io.File;
import java.util.ArrayList;

public class VideoGridAdapter extends BaseAdapter {

	private static final int ITEM_TYPE_CAMERA = 0;  //第一个条目是录像
	private static final int ITEM_TYPE_NORMAL = 1;  //其余条目是视频

	private Activity mActivity;
	private ArrayList<VideoBean> Videos;
	private ArrayList<VideoBean> mSelectedVideos;
	private int mImageSize;
	private ImagePicker imagePicker;
	private OnVideoBeanClickListener listener;
	/**
	 * 1024*1024*5*4 = 20,971,520 bytes; a larger video can't be ticked through its checkbox.
	 */
	private final long maxSize = 1024*1024*5*4; // 20M
	private int selectLimit = 1;    //最大选择视频数量


	/**
	 * A null or empty list becomes a new empty list, so Videos is never null and the recording
	 * tile still shows alone. A selectLimit of 0 or below becomes 1.
	 */
	public VideoGridAdapter(Activity activity, ArrayList<VideoBean> images,int selectLimit) {
		mSelectedVideos = new ArrayList<>();
		mActivity = activity;
		if (images == null || images.size()==0) Videos = new ArrayList<>();
		else Videos = images;
		if (selectLimit < 1)
			this.selectLimit = 1;
		else
			this.selectLimit = selectLimit;
		mImageSize = Utils.getImageItemWidth(mActivity);
		imagePicker = ImagePicker.getInstance();
	}

	/**
	 * Applies the same null and empty rule but leaves mSelectedVideos alone, so picks made in one
	 * folder stay picked after a switch.
	 */
	public void refreshData(ArrayList<VideoBean> images) {
		if (images == null || images.size()==0) Videos = new ArrayList<>();
		else Videos = images;
		notifyDataSetChanged();
	}

	/**
	 * With two view types, a recycled recording tile is never handed to a video row, so the tag
	 * cast in getView only meets ViewHolder tags.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? ITEM_TYPE_CAMERA : ITEM_TYPE_NORMAL;
	}

	@Override
	public int getCount() {
		// One extra cell for the recording tile; for example, 5 videos give 6 cells, and cell 3
		// shows Videos.get(2).
		return Videos.size()+1;
	}

	@Override
	public VideoBean getItem(int position) {
		// Position 0 has no VideoBean; getView only calls this for positions 1 and up.
		return position == 0 ? null : Videos.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		if (itemViewType == ITEM_TYPE_CAMERA) {
			// The recording tile is inflated again on every call and ignores convertView.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_video_item,parent,false);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mImageSize));
			convertView.setTag(null);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only checks the grant and never requests it. The recorder result comes back
					// under request code 100 to the hosting activity's onActivityResult.
					if(checkPermission(mActivity, Manifest.permission.CAMERA)){ //检查Camera权限
						Intent intent = new Intent(mActivity,AudioActitvity.class);
						intent.putExtra("filePath", ENV.audioVideoFile.getAbsolutePath());
						mActivity.startActivityForResult(intent, 100);
					}else {
						Toast.makeText(mActivity.getApplicationContext(), "请检查权限是否开启", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		else{
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_video_grid_item,parent,false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mImageSize));
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder itemHolder = holder;
			// The click listeners below capture this row's bean and position, and they are
			// replaced on every bind.
			final VideoBean videoBean = getItem(position);

			GlideLoader.loadLocalImage(new File(videoBean.getPath()),holder.ivThumb, R.mipmap.com_defaut_172_98);
			holder.cbCheck.setVisibility(View.VISIBLE);

			holder.tvSize.setText(FileUtils.fmFileSize(videoBean.getSize()));
			// Mask and checkbox are reset on every bind because a recycled view may still show
			// another row's state. Membership uses VideoBean equality.
			boolean isselect = mSelectedVideos.contains(videoBean);
			if (isselect) {
				holder.mask.setVisibility(View.VISIBLE);
				holder.cbCheck.setChecked(true);
			} else {
				holder.mask.setVisibility(View.GONE);
				holder.cbCheck.setChecked(false);
			}
			//点击缩略图
			holder.ivThumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) listener.onVideoBeanClick(itemHolder.rootView, videoBean, position);
				}
			});
			//点击选择框，
			holder.cbCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isChecked() is treated as the state the tap asked for. Example: with
					// selectLimit 1 and one video picked, ticking another gives true and 1 >= 1,
					// so the tick is undone and the limit toast shows.
					if (itemHolder.cbCheck.isChecked() && mSelectedVideos.size() >= selectLimit) { //如果当前选择是对号并且大于当前限制视频数量
						Toast.makeText(mActivity.getApplicationContext(), mActivity.getString(R.string.select_limit_video, selectLimit), Toast.LENGTH_SHORT).show();
						itemHolder.cbCheck.setChecked(false); //让它为false
						itemHolder.mask.setVisibility(View.GONE);
					} else {
							// Runs for unticks as well as ticks, and returns before onSelectClick,
							// so an oversized video stays unticked and the listener isn't told.
							if(videoBean.getSize()>maxSize){
								itemHolder.cbCheck.setChecked(false);
								Toast.makeText(mActivity.getApplicationContext(), "视频大小超过20M", Toast.LENGTH_SHORT).show();
								return;
							}
							if (itemHolder.cbCheck.isChecked()) {
								mSelectedVideos.add(videoBean);
								itemHolder.mask.setVisibility(View.VISIBLE);
							} else {
								mSelectedVideos.remove(videoBean);
								itemHolder.mask.setVisibility(View.GONE);
							}
						}
						// Also runs after a limit refusal. A listener must be set before any
						// checkbox tap.
						listener.onSelectClick(); //通知选择
					}
			});
		}
		return convertView;
	}

	//暴露Videos选择的列表
	public ArrayList<VideoBean> getmSelectedVideos(){
		// Returns the live list, so edits by callers show in the grid after notifyDataSetChanged.
		return mSelectedVideos;
	}
	
	//设置点击与选择的回调
	public void setOnVideoBeanClickListener(OnVideoBeanClickListener listener) {
		this.listener = listener;
	}

	//点击与选择的回调接口
	public interface OnVideoBeanClickListener {
		void onVideoBeanClick(View view, VideoBean videoBean, int position);

		void onSelectClick();
	}

	//一个条目ViewHolder，封装好对象
	private class ViewHolder {
		public View rootView;
		public ImageView ivThumb;
		public View mask;
		public TextView tvSize;
		public SuperCheckBox cbCheck;

		public ViewHolder(View view) {
			rootView = view;
			ivThumb = (ImageView) view.findViewById(R.id.iv_thumb);
			mask = view.findViewById(R.id.mask);
			tvSize = (TextView) view.findViewById(R.id.tv_size);
			cbCheck = (SuperCheckBox) view.findViewById(R.id.cb_check);
		}
	}
	
	/** 返回false,检查权限失败 */
	public boolean checkPermission(Activity activity, @NonNull String permission) {
		final int mission = ActivityCompat.checkSelfPermission(activity, permission);
		return mission== PackageManager.PERMISSION_GRANTED;
	}
}
