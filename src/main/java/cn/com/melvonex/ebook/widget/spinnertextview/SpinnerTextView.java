/*
 * Text view that acts as a drop-down selector. A click opens a PopupWindow list of SpinnerData
 * under the view, and choosing a row reports its position to an OnSpinnerItemClickListener. The
 * popup, its ListView and its adapter are built on the first click and reused for later clicks.
 * The right-side arrow follows the popup: the packup icon while it is open, and the dropdown icon
 * again after any dismissal. setDatas must be given a non-null list before a click can open the
 * list.
 */
package cn.com.melvonex.ebook.widget.spinnertextview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;

import java.util.ArrayList;

/**
 * 代替Spinner，点击后以弹出列表的形式选择数据
 */
public class SpinnerTextView extends AppCompatTextView implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // With no list set, a short toast is shown instead of the popup. A non-null but empty list
        // still opens an empty popup.
        if (datas != null) {
            showPopuWindow();
            setDrawableRight(R.mipmap.analysis_packup);
        } else {
            Toast.makeText(mContext, "筛选数据空", Toast.LENGTH_SHORT).show();
        }
    }

    public void setDatas(ArrayList<SpinnerData> datas) {
        // The list is only stored here. It is passed to the adapter when showPopuWindow first
        // builds the popup.
        this.datas = datas;
    }

    private Context mContext;

    /**
     * Created on the first click and kept for the life of the view, so later clicks only show it
     * again.
     */
    private PopupWindow listPopuWindow;
    private ListView list_datas;
    private ArrayList<SpinnerData> datas;
    private SpinnerTextViewItemAdapter listViewAdapter;
    //条目点击监听接口
    private OnSpinnerItemClickListener onSpinnerItemClickListener;

    public void setOnSpinnerItemClickListener(OnSpinnerItemClickListener onSpinnerItemClickListener) {
        this.onSpinnerItemClickListener = onSpinnerItemClickListener;
    }

    /**
     * Each constructor registers the view as its own click listener and starts with the dropdown
     * arrow on the right.
     */
    public SpinnerTextView(Context context) {
        super(context);
        mContext=context;
        setOnClickListener(this);
        setDrawableRight(R.mipmap.analysis_dropdown);
    }

    public SpinnerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        setOnClickListener(this);
        setDrawableRight(R.mipmap.analysis_dropdown);

    }

    public SpinnerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        setOnClickListener(this);
        setDrawableRight(R.mipmap.analysis_dropdown);

    }


    /**
     * The first call inflates the layout, wires the ListView and shows the popup. Later calls
     * reshow the same window below this view.
     */
    private void showPopuWindow() {
        if (listPopuWindow == null) {
            listPopuWindow = new PopupWindow(mContext);// 创建一个弹出窗口
            View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.spinnertextview_popuwindow, null);// 获取xml布局文件对应的View
            list_datas = (ListView) view.findViewById(R.id.list_datas);// 获取listview控件
            listViewAdapter=new SpinnerTextViewItemAdapter(mContext,datas);
            list_datas.setAdapter(listViewAdapter);
            list_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener is optional. The popup is dismissed whether or not one is set,
                    // and that dismissal runs the dismiss listener below.
                    if (onSpinnerItemClickListener!=null) {
                        onSpinnerItemClickListener.onItemClick(position);
                    }
                    listPopuWindow.dismiss();
                }
            });
            listPopuWindow.setContentView(view);// 将listView添加到PopupWindow窗口中
            listPopuWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置popupWindow的宽
            listPopuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置popupWindow的高

            // Fully transparent, so only the inflated layout is visible.
            listPopuWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));// 透明背景

            listPopuWindow.setFocusable(true);//设置可获得焦点
            listPopuWindow.setTouchable(true);//设置此参数可点击
            // Focusable, touchable and outside-touchable together let a touch outside the list
            // dismiss the popup as well as a row click.
            listPopuWindow.setOutsideTouchable(true);//设置外部可点击
            listPopuWindow.showAsDropDown(this);// 设置popupWindow相对SpinnerTextView的位置

            // Registered right after the first show, before any dismissal can run. Every
            // dismissal, whether a row was chosen or the user touched outside, therefore restores
            // the dropdown arrow.
            listPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setDrawableRight(R.mipmap.analysis_dropdown);
                }
            });
        } else {
            listPopuWindow.showAsDropDown(this);
        }
    }


    public interface OnSpinnerItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * Puts the given drawable as the view's right compound drawable and sets the left, top and
     * bottom slots to null.
     */
    private void setDrawableRight(int resDrawable) {
        Drawable drawable = getResources().getDrawable(resDrawable);// 获取图片
        drawable.setBounds(0/* 左上角的X坐标 */,
                0/* 左上角的Y坐标 */,
                drawable.getMinimumWidth()/* 图片的宽度 */,
                drawable.getMinimumHeight()/* 图片的高度 */);
        setCompoundDrawablesWithIntrinsicBounds(null/* 左 */,
                null/* 上 */,
                drawable/* 右 */,
                null/* 下 */);
    }
}
