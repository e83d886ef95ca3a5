/*
 * Hosts one DrawBoardView and forwards undo, redo, clear, eraser, colour and width calls to it. It
 * also applies a DrawingBoardBean passed as the "bean" argument or through setBean. The host must
 * be a DrawingBoardMainActivity, because initData casts getActivity() to read the current tool
 * settings. Every board call is skipped, or returns null, until onCreateView has found mBoardView.
 */
package cn.com.melvonex.ebook.module.drawingboard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.widget.drawview.DrawBoardView;
import cn.com.melvonex.ebook.widget.drawview.bean.DrawingBoardBean;

import com.lzy.imagepicker.bean.ImageItem;

public class DrawingBoardFragment extends BaseFragment {

    private View view;

    private DrawingBoardBean bean = null;
    private DrawBoardView mBoardView;

    private ImageItem imageItem = null;

    public static DrawingBoardFragment newInstance() {

        DrawingBoardFragment fragment = new DrawingBoardFragment();
        return fragment;
    }

    public static DrawingBoardFragment newInstance(DrawingBoardBean bean) {

        DrawingBoardFragment fragment = new DrawingBoardFragment();
        Bundle bundle = new Bundle();
        // The key "bean" must match the key that initData reads back.
        bundle.putParcelable("bean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and cached, so later onCreateView calls return the same view
        // and skip initView and initData. Tool settings are therefore read from the activity only
        // the first time.
        if (view == null) {
            view = inflater.inflate(R.layout.drawing_board_fragment, container, false);
            initView(view);
            initData();
        }
        return view;

    }

    private void initView(View view) {
        mBoardView = (DrawBoardView) view.findViewById(R.id.boardView);
    }

    private void initData() {

        // With the no-argument newInstance there are no arguments, so no bean is applied here.
        if (getArguments() != null) {
            if (getArguments().getParcelable("bean") != null) {
                bean = getArguments().getParcelable("bean");
                if (mBoardView != null)
                    mBoardView.setDrawingBoardBean(bean);
            }
        }

        // The cast throws ClassCastException if the host is another activity type. Eraser mode
        // uses white at the eraser size. Otherwise the pen colour resource id is resolved to a
        // colour int and the pen size is used.
        setEraser(((DrawingBoardMainActivity) getActivity()).isEraser());
        if (((DrawingBoardMainActivity) getActivity()).isEraser()) {
            setPaintColor(Color.WHITE);
            setPaintWidth(((DrawingBoardMainActivity) getActivity()).getSize_eraser());
        } else {
            setPaintColor(getResources().getColor(((DrawingBoardMainActivity) getActivity()).getDraw_color_id()));
            setPaintWidth(((DrawingBoardMainActivity) getActivity()).getSize_pen());
        }

    }


    /**
     * 撤销
     */
    public void recall() {
        if (mBoardView != null)
            mBoardView.cancel();
    }

    /**
     * 恢复
     */
    public void recover() {
        if (mBoardView != null)
            mBoardView.redo();
    }

    /**
     * 清空
     */
    public void clearAll() {
        if (mBoardView != null)
            mBoardView.clean();
    }

    /**
     * 设置橡皮擦
     *
     * @param isEraser
     */
    public void setEraser(boolean isEraser) {
        if (mBoardView != null)
            mBoardView.setEraser(isEraser);
    }


    /**
     * 设置画笔颜色
     *
     * @param color
     */
    public void setPaintColor(int color) {
        if (mBoardView != null)
            mBoardView.setPaintColor(color);
    }

    /**
     * 设置画笔的宽度
     *
     * @param paintWidth
     */
    public void setPaintWidth(float paintWidth) {
        if (mBoardView != null)
            mBoardView.setPaintWidth(paintWidth);
    }


    /**
     * 保存view为bitmap
     *
     * @return
     */
    public Bitmap saveView2Bitmap() {
        // Returns null when the board view has not been created yet.
        return mBoardView != null ? mBoardView.saveView2Bitmap() : null;
    }

    public DrawingBoardBean getDrawingBoardBean() {
        // Reads the board's current bean, which can differ from the bean field set from arguments
        // or setBean.
        return mBoardView != null ? mBoardView.getDrawingBoardBean() : null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the stored bean only if it has at least one line, so an empty bean leaves the
        // board unchanged.
        if (bean != null && bean.getLines() != null && bean.getLines().size() > 0 && mBoardView != null) {
            mBoardView.setDrawingBoardBean(bean);
        }
    }

    public DrawingBoardBean getBean() {
        return bean;
    }

    public void setBean(DrawingBoardBean bean) {
        this.bean = bean;
        // The bean is stored even when the view is absent, and onResume applies it later. A bean
        // with zero lines is stored but not pushed to the board.
        if (bean != null && bean.getLines() != null && bean.getLines().size() > 0 && mBoardView != null) {
            mBoardView.setDrawingBoardBean(bean);
        }
    }

    public ImageItem getImageItem() {
        return imageItem;
    }

    /**
     * The image item is only stored here and returned by getImageItem.
     */
    public void setImageItem(ImageItem imageItem) {
        this.imageItem = imageItem;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
