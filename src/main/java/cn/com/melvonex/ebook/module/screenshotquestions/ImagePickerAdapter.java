package cn.com.melvonex.ebook.module.screenshotquestions;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.melvonex.ebook.R;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the photos and drawings attached to a subjective answer. Each cell shows its picture
 * and a delete button; drawings (picType 4) carry the edit mark. A tap on a cell goes to
 * onItemClick, a tap on its delete button to delBeanCallback, which removes the item from the
 * caller's list and refreshes. Adding happens through the screen's own add buttons, which check
 * the limits; the grid shows every item of the list it is given, which it keeps (not a copy).
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {

    private final Activity mContext;
    private final LayoutInflater mInflater;
    private List<ImageItem> mData;
    private OnRecyclerViewItemClickListener listener;

    /**
     * @param maxImgCount the screen's photo limit; the screen itself enforces it, photos and
     *                    drawings (each up to their own limit) share this grid
     */
    public ImagePickerAdapter(Activity context, List<ImageItem> data, int maxImgCount) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        setImages(data);
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);

        void delBeanCallback(ImageItem bean, int position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public void setImages(List<ImageItem> data) {
        this.mData = data == null ? new ArrayList<ImageItem>() : data;
        notifyDataSetChanged();
    }

    public List<ImageItem> getImages() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.screenshot_sbques_list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;
        private ImageView iv_frame;
        private View mask_rl;
        private View del_btn;
        private View btn_edit;
        private View mask_view_all;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            iv_frame = (ImageView) itemView.findViewById(R.id.iv_frame);
            mask_rl = itemView.findViewById(R.id.mask_rl);
            del_btn = itemView.findViewById(R.id.del_btn);
            btn_edit = itemView.findViewById(R.id.btn_edit);
            mask_view_all = itemView.findViewById(R.id.mask_view_all);
        }

        void bind(int position) {
            ImageItem item = mData.get(position);
            boolean isDrawing = item.getPicType() == 4;
            btn_edit.setVisibility(isDrawing ? View.VISIBLE : View.GONE);
            mask_view_all.setVisibility(isDrawing ? View.VISIBLE : View.GONE);
            mask_rl.setVisibility(View.VISIBLE);
            iv_frame.setVisibility(View.VISIBLE);
            ImagePicker.getInstance().getImageLoader().displayImage(mContext, item.path, iv_img, 0, 0);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        listener.onItemClick(v, adapterPosition);
                    }
                }
            });
            del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        listener.delBeanCallback(mData.get(adapterPosition), adapterPosition);
                    }
                }
            });
        }
    }
}
