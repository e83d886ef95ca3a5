/*
 * Feeds a list of SpinnerData to a list view as rows: getCount, getItem and getView all read the
 * same held list, and getView styles a TextView only when it creates one, afterwards just setting
 * the name.
 */
package cn.com.melvonex.ebook.widget.spinnertextview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the SpinnerTextView popup: one line of text per SpinnerData, showing its name.
 */
public class SpinnerTextViewItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and never copied here, so changes the caller makes to the list are read on
     * the next layout.
     */
    private ArrayList<SpinnerData> datas;

    public SpinnerTextViewItemAdapter(Context context, ArrayList<SpinnerData> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are not asked for any position.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A new row is built and styled only when there is nothing to recycle; a recycled row is
        // cast back to TextView, which is what this method makes.
        if (convertView == null) {
            textView = new TextView(context);
            int padH = dp(16);
            int padV = dp(10);
            textView.setPadding(padH, padV, padH, padV);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setBackgroundColor(Color.WHITE);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(datas.get(position).getName());
        return textView;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
