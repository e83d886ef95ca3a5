/*
 * Shows a list of local media items in a RecyclerView and picks each row's thumbnail, overlays and
 * caption from the item's type code (1, 2, 3 or 4). The list comes in through setAudios or the
 * two-argument constructor and is kept as the same object, not a copy, so deletions made here also
 * change the caller's list. Row taps and delete-button presses go to the registered
 * OnRecyclerViewItemClickListener. setListernPosition marks which audio row shows the stop icon.
 * getImages pulls the image-type paths out for the image picker library.
 */
package cn.com.melvonex.ebook.module.preview.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地媒体选择适配器
 */
public class MediaPickerAdapter extends RecyclerView.Adapter<MediaPickerAdapter.SelectedPicViewHolder> {
    /**
     * Gets row clicks and delete callbacks. It must be set before any delete button is pressed,
     * because the delete handler calls it without checking for null.
     */
    OnRecyclerViewItemClickListener listener;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Index of the audio row that shows the stop icon instead of the play icon. The default -1
     * matches no row, since positions start at 0.
     */
    private int listernPosition = -1;

    public MediaPickerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public MediaPickerAdapter(Context context, List<MediaBean> videos) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        setAudios(videos);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Keeps the given list itself and rebinds every row. The list must be non-null, because
     * getItemCount and getImages read it directly.
     */
    public void setAudios(List<MediaBean> audios) {
        this.mData = audios;
        notifyDataSetChanged();
    }

    /**
     * Builds a fresh list holding only the path of each type 1 or type 4 item, in list order. For
     * example, items of types [1, 2, 4] give two ImageItems with the first and third paths. Other
     * ImageItem fields keep their defaults.
     */
    public List<ImageItem> getImages() {
        ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();
        for (MediaBean bean : mData) {
            if (bean.getType() == 1||bean.getType() == 4) {
                ImageItem imageItem = new ImageItem();
                imageItem.path = bean.getPath();
                imageList.add(imageItem);
            }
        }
        return imageList;
    }

    /**
     * Does not refresh the list, so the caller must trigger a rebind before the icon change shows.
     */
    public void setListernPosition(int listernPosition) {
        this.listernPosition = listernPosition;
    }

    /**
     * The same list object the adapter shows, getMedia returns and delete presses shrink.
     */
    private List<MediaBean> mData;


    public List<MediaBean> getMedia() {
        return mData;
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every media type uses one layout; bind shows or hides its child views per type.
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.web_ques_list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_img;
        private ImageView iv_frame;
        private ImageView iv_voice;
        private RelativeLayout mask_rl;
        private TextView time_tv;
        private View mask_view;
        private Button del_btn;
        private ImageView btn_edit;
        private View mask_view_all;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            iv_frame = (ImageView) itemView.findViewById(R.id.iv_frame);
            iv_voice = (ImageView) itemView.findViewById(R.id.iv_voice);
            mask_rl = (RelativeLayout) itemView.findViewById(R.id.mask_rl);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            mask_view = (View) itemView.findViewById(R.id.mask_view);
            del_btn = (Button) itemView.findViewById(R.id.del_btn);
            btn_edit = (ImageView) itemView.findViewById(R.id.btn_edit);
            mask_view_all = (View) itemView.findViewById(R.id.mask_view_all);

        }

        int clickPosition;

        /**
         * Holders are reused across positions, so every branch sets the visibility of the views it
         * needs. Item types outside 1 to 4 match no branch and keep whatever the previous binding
         * left.
         */
        public void bind(final int position) {
            // A tap anywhere on the row goes to onClick, which reports the position stored at the
            // end of this method.
            itemView.setOnClickListener(this);
            final MediaBean item = mData.get(position);
            // These are set before the type branches so a holder reused from another type starts
            // from the same base.
            iv_frame.setVisibility(View.VISIBLE);
            mask_rl.setVisibility(View.VISIBLE);
            mask_view.setBackgroundColor(0x45000000);

            if (item.getType() == 1) {
                // Images go through the image picker's loader, which needs the adapter's Context
                // to be an Activity because of this cast.
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext, item.getPath(), iv_img, 0, 0);
                time_tv.setText("");
                iv_voice.setVisibility(View.GONE);
                mask_rl.setBackgroundColor(Color.TRANSPARENT);
                iv_img.setBackgroundResource(0);
                mask_view.setVisibility(View.VISIBLE);
                btn_edit.setVisibility(View.GONE);
                mask_view_all.setVisibility(View.GONE);

            } else if (item.getType() == 2) {
                iv_voice.setVisibility(View.VISIBLE);
                if (position == listernPosition) {
                    iv_voice.setBackgroundResource(R.mipmap.audio_stop);
                } else {
                    iv_voice.setBackgroundResource(R.drawable.audio_play_2);
                }
                iv_img.setBackgroundResource(R.color.bg_color);
                iv_img.setImageBitmap(null);
                iv_frame.setVisibility(View.VISIBLE);
                time_tv.setText(DateUtils.getshowTime((int) (item.getDuration() / 1000L)));
                mask_rl.setBackgroundColor(Color.TRANSPARENT);
                mask_view.setVisibility(View.GONE);
                btn_edit.setVisibility(View.GONE);
                mask_view_all.setVisibility(View.GONE);


            } else if (item.getType() == 3) {
                GlideLoader.loadLocalImage(new File(item.getPath()), iv_img, R.mipmap.com_defaut_172_98);
                mask_rl.setBackgroundColor(0x45000000);
                iv_voice.setVisibility(View.GONE);
                time_tv.setText(FileUtils.fmFileSize(Long.valueOf(item.getSize())));
                mask_view.setVisibility(View.GONE);
                btn_edit.setVisibility(View.GONE);
                mask_view_all.setVisibility(View.GONE);

            } else if (item.getType() == 4) {
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext, item.getPath(), iv_img, 0, 0);
                time_tv.setText("");
                iv_voice.setVisibility(View.GONE);
                mask_rl.setBackgroundColor(Color.TRANSPARENT);
                iv_img.setBackgroundResource(0);
                mask_view.setVisibility(View.VISIBLE);
                btn_edit.setVisibility(View.VISIBLE);
                mask_view_all.setVisibility(View.VISIBLE);

            }
            // Removes the entry at the position captured when this row was bound, rebinds all
            // rows, then reports the removed item and its old index. The full rebind recaptures
            // positions, so later deletions use the shifted indices.
            del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mData.remove(position);
                    notifyDataSetChanged();
                    listener.delBeanCallback(item, position);
                }
            });


            // Kept so onClick can report the position without reading the holder's adapter
            // position.
            this.clickPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, clickPosition);
            }
        }
    }

    /**
     * Callbacks for row taps and for an item that delete has already removed from the list.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View itemView, int position);

        void delBeanCallback(MediaBean item, int position);
    }
}
