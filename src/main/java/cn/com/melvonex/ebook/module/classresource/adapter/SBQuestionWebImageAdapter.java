/*
 * Shows a grid of screenshot thumbnails fetched from remote URLs held in ImageBean objects, and
 * works like the local-file image adapter. The submit and type flags, fixed at construction,
 * decide for every cell whether it loads its thumbnail and reports taps or shows a fixed picture.
 * setImages replaces the data and redraws the grid. Its listener method is onWebItemClick, not
 * onItemClick, so one object can implement both adapters' listeners and tell the two sources
 * apart.
 */
package cn.com.melvonex.ebook.module.classresource.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.ImageBean;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;

import java.util.ArrayList;
import java.util.List;

public class SBQuestionWebImageAdapter extends RecyclerView.Adapter<SBQuestionWebImageAdapter.SelectedPicViewHolder> {

    private List<ImageBean> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnRecyclerViewItemClickListener listener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public void setImages(List<ImageBean> data) {
        if (data != null && data.size() > 0) {
            // The input is copied, so later edits to the caller's list are not seen until
            // setImages is called again.
            mData = new ArrayList<>(data);
        } else {
            mData = new ArrayList<>();
            // A blank ImageBean stands in for an empty or null list, so the grid still shows one
            // cell.
            mData.add(new ImageBean());
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, which includes the blank bean when no images were given.
     */
    public List<ImageBean> getImages() {
        return mData;
    }

    public SBQuestionWebImageAdapter(Context mContext, List<ImageBean> data, int type, int submit) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        setImages(data);
        this.type=type;
        this.submit=submit;

    }

    private int type;
    private int submit;

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.screenshot_sbques_list_item_image, parent, false));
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

        private int clickPosition;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);


        }

        public void bind(final int position) {


            // Because type and submit never change after construction, every holder takes the same
            // branch. Only submit 1 with type 0 loads the thumbnail URL and attaches the tap
            // handler.
            if (submit == 1) {
                if (type == 0) {
                    itemView.setOnClickListener(this);
                    ImageBean item = mData.get(position);

                    GlideLoader.loadUrl(item.getThumbUrl(), iv_img, R.mipmap.com_defaut_172_98);

                    // Stored so that a tap reports the position this holder was last bound to.
                    clickPosition = position;
                } else {

                    iv_img.setBackgroundResource(R.mipmap.sb_no_done);

                }

            }else{
                iv_img.setBackgroundResource(R.mipmap.app_uncommitted_img);

            }
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when no listener has been set.
            if (listener != null) {

                listener.onWebItemClick(v, clickPosition);
            }
        }

    }

    public interface OnRecyclerViewItemClickListener {

        void onWebItemClick(View view, int position);

    }

}
