/*
 * Supplies a RecyclerView with one item per DrawingBoardBean in the held list. Each item is
 * inflated from the drawing board layout, and its holder keeps the DrawBoardView found by the
 * boardView id. onBindViewHolder passes only the position to the holder.
 */
package cn.com.melvonex.ebook.module.drawingboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.widget.drawview.DrawBoardView;
import cn.com.melvonex.ebook.widget.drawview.bean.DrawingBoardBean;

import java.util.List;

public class DrawBoardAdapter extends RecyclerView.Adapter<DrawBoardAdapter.SelectedPicViewHolder> {

    private Context mContext;
    private List<DrawingBoardBean> drawingBoardBeans;
    private LayoutInflater mInflater;

    /**
     * The inflater is taken from the given context once and reused for every item.
     */
    public DrawBoardAdapter(Context context, List<DrawingBoardBean> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        setDrawingBoardBeans(data);
    }

    public List<DrawingBoardBean> getDrawingBoardBeans() {
        return drawingBoardBeans;
    }

    /**
     * Stores the caller's list reference itself, so getItemCount follows later changes the caller
     * makes to that list.
     */
    public void setDrawingBoardBeans(List<DrawingBoardBean> drawingBoardBeans) {
        this.drawingBoardBeans = drawingBoardBeans;
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.drawing_board_fragment, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null by the time the RecyclerView asks for the count.
        return drawingBoardBeans.size();
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder {
        private DrawBoardView drawBoardView;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            // The layout must contain a DrawBoardView with id boardView, or the cast fails.
            drawBoardView = (DrawBoardView) itemView.findViewById(R.id.boardView);
        }

        public void bind(int position) {
        }
    }
}
