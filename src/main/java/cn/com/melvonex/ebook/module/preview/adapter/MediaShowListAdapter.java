/*
 * Shows remote media thumbnails for a submitted answer. The adapter-wide type chooses between full
 * content (type 1) and a single not-done image (any other value). setAudios swaps a null or empty
 * list for one blank MediaBean, so the list always shows at least one cell. In type 1, each item's
 * own type code picks image, audio or file styling, loaded by URL through GlideLoader. Row taps
 * are reported only for rows bound in type 1.
 */
package cn.com.melvonex.ebook.module.preview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaShowListAdapter extends RecyclerView.Adapter<MediaShowListAdapter.SelectedPicViewHolder> {
    OnRecyclerViewItemClickListener listener;

    private Context mContext;
    private LayoutInflater mInflater;

    private List<MediaBean> mData;
    private int listernPosition = -1;

    public MediaShowListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The data is set before type is assigned. The two-argument setmData keeps the same order.
     */
    public MediaShowListAdapter(Context context, List<MediaBean> videos, int type) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        setAudios(videos);
        this.type = type;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A non-empty list is kept as the same object. A null or empty one is replaced by a
     * one-element list holding a blank MediaBean, so passing an empty list gives getItemCount() of
     * 1.
     */
    public void setAudios(List<MediaBean> audios) {
        if (audios != null && audios.size() > 0) {
            this.mData = audios;
        } else {
            mData = new ArrayList<>();
            mData.add(new MediaBean());
        }
        notifyDataSetChanged();
    }

    public List<MediaBean> getMedia() {
        return mData;
    }

    /**
     * A value of 1 binds real media content. Any other value binds only the not-done background.
     */
    private int type;

    public void setmData(List<MediaBean> mData, int type) {
        setAudios(mData);
        this.type = type;
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.web_comques_list_item_image, parent, false));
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
        private TextView time_tv;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            iv_frame = (ImageView) itemView.findViewById(R.id.iv_frame);
            iv_voice = (ImageView) itemView.findViewById(R.id.iv_voice);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv);

        }

        int clickPosition;

        /**
         * Only type 1 registers the row click listener and updates clickPosition, so in other
         * modes a tap never reaches onClick.
         */
        public void bind(final int position) {
            //已完成
            if (type == 1) {
                itemView.setOnClickListener(this);
                final MediaBean item = mData.get(position);
                iv_frame.setVisibility(View.VISIBLE);
                // Logs the whole item and its thumbnail URL at verbose level on every bind.
                Log.v("oywf", "MediaBean = " + item.toString());
                Log.v("oywf", "thumbUrl = " + item.getThumbUrl());
                // Image items load their thumbnail URL and hide both the duration caption and the
                // voice icon.
                if (item.getType() == 1) {
                    GlideLoader.loadUrl(item.getThumbUrl(), iv_img, R.mipmap.com_defaut_172_98);
                    time_tv.setVisibility(View.GONE);
                    iv_voice.setVisibility(View.GONE);

                } else if (item.getType() == 2) {
                    iv_voice.setVisibility(View.VISIBLE);
                    iv_img.setBackgroundResource(R.color.bg_color);
                    iv_img.setImageBitmap(null);
                    iv_frame.setVisibility(View.VISIBLE);

                    iv_voice.setVisibility(View.VISIBLE);
                    if (position == listernPosition) {
                        iv_voice.setBackgroundResource(R.mipmap.audio_stop);
                    } else {
                        iv_voice.setBackgroundResource(R.drawable.audio_play_2);
                    }
                    time_tv.setVisibility(View.VISIBLE);

                    time_tv.setBackgroundColor(Color.TRANSPARENT);
                    time_tv.setText(DateUtils.getshowTime(item.getPlayTime()));

                } else if (item.getType() == 3) {
                    GlideLoader.loadUrl(item.getThumbUrl(),iv_img,R.mipmap.com_defaut_172_98);
                    iv_voice.setVisibility(View.GONE);
                    time_tv.setBackgroundColor(0x45000000);
                    time_tv.setVisibility(View.VISIBLE);
                    time_tv.setText(FileUtils.fmFileSize(Long.valueOf(item.getSize())));
                } else {
                    iv_img.setBackgroundResource(R.mipmap.com_defaut_172_98);
                }
                this.clickPosition = position;
            }
            //未完成
            else {
                iv_img.setBackgroundResource(R.mipmap.sb_no_done);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, clickPosition);
            }
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Does not trigger a rebind, so the caller must refresh the list for the stop icon to move.
     */
    public void setListernPosition(int listernPosition) {
        this.listernPosition = listernPosition;
    }
}
