/*
 * Shows question images by URL in a RecyclerView. setImages copies the incoming list, or uses a
 * single blank ImageBean when it is null or empty, so every adapter built through the only
 * constructor has at least one cell. The type set at construction picks between loading each image
 * with tap reporting (0) and a plain not-done background (any other value). Taps report the bound
 * position to the registered listener.
 */
package cn.com.melvonex.ebook.module.preview.adapter;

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

public class SBQuestionImageAdapter extends RecyclerView.Adapter<SBQuestionImageAdapter.SelectedPicViewHolder> {
    OnRecyclerViewItemClickListener listener;
    private Context mContext;
    private LayoutInflater mInflater;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter, and
     * getImages returns the adapter's own copy. For example, passing null gives one blank cell.
     */
    public void setImages(List<ImageBean> images) {
        if (images != null && images.size()>0) {
            this.mData = new ArrayList<>(images);
        }else {
            mData = new ArrayList<>();
            mData.add(new ImageBean());
        }
        notifyDataSetChanged();
    }

    public List<ImageBean> getImages() {
        return mData;
    }

    private List<ImageBean> mData;
    /**
     * A value of 0 loads image URLs and enables taps. Any other value shows only the not-done
     * background.
     */
    private int type;

    /**
     * setImages runs before type is assigned. rows are bound later by the RecyclerView, by which
     * point type holds the constructor's value.
     */
    public SBQuestionImageAdapter(Context context, List<ImageBean> data,int type) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        setImages(data);
        this.type = type;
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.screenshot_sbques_list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_img;
        private ImageView iv_frame;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            iv_frame = (ImageView) itemView.findViewById(R.id.iv_frame);
        }

        int clickPosition;

        /**
         * Only mode 0 registers the row click listener and records clickPosition.
         */
        public void bind(int position) {
            //已完成
            if (type == 0) {
                itemView.setOnClickListener(this);
                ImageBean item = mData.get(position);
                // The placeholder resource is passed along with the URL. A blank ImageBean from
                // setImages passes whatever getFileUrl returns for it.
                GlideLoader.loadUrl(item.getFileUrl(),iv_img,R.mipmap.com_defaut_172_98);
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

    @Override
    public int getItemCount() {
        // At least 1 for any adapter built through the constructor, because setImages never leaves
        // the list empty.
        return mData.size();
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
