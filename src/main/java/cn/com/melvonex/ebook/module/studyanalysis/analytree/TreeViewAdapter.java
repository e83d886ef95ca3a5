/*
 * Turns a flat list of chapter tree nodes into list rows for the study analysis view, using two
 * row layouts chosen by node level: level 2 gives a parent row with an expand icon, section count
 * and red marker, and level 3 gives a child row. getItemViewType and getView both compute the row
 * kind as level minus 2, so the ListView only recycles a view into a row of the same kind and the
 * holder cast in getView matches. setTreeNodes swaps the list and redraws. Rates arrive as
 * fraction strings and are shown as rounded percentages, with the user's own rate colored by band.
 */
package cn.com.melvonex.ebook.module.studyanalysis.analytree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.StudyAnaylsisBookBean;
import cn.com.melvonex.ebook.bean.TreeNode;

import java.util.ArrayList;

/**
 * 学情分析章节树Adapter
 */
public class TreeViewAdapter extends BaseAdapter {
    public static final int VALUE_CHILDREN = 1;
    public static final int VALUE_PARENT = 0;
    /**
     * Used only as the Context for inflating row layouts.
     */
    private Context activity;
    private ArrayList<TreeNode<StudyAnaylsisBookBean>> treeNodes;
    private String type;  //为"3"时名称使用 Times New Roman 字体

    public TreeViewAdapter(Activity activity, ArrayList<TreeNode<StudyAnaylsisBookBean>> treeNodes, String type) {
        this.treeNodes = treeNodes;
        this.activity = activity;
        this.type = type;
        // The font is loaded from assets once here, and only when type is "3"; otherwise typeFace
        // stays null and getView never applies it.
        if (!TextUtils.isEmpty(type) && type.equals("3")) {
            typeFace = Typeface.createFromAsset(activity.getAssets(), "font/timesnewroman.ttf");
        }

    }

    /**
     * Applied only to the name text view, and only when a row is first inflated, so recycled rows
     * keep it.
     */
    private Typeface typeFace;


    public ArrayList<TreeNode<StudyAnaylsisBookBean>> getTreeNodes() {
        return treeNodes;
    }

    public void setTreeNodes(ArrayList<TreeNode<StudyAnaylsisBookBean>> treeNodes) {
        this.treeNodes = treeNodes;
        // Swapping the reference alone would not redraw; notifying makes the ListView ask for the
        // count and rows again.
        notifyDataSetChanged();
    }

    /**
     * 总数
     */
    @Override
    public int getCount() {
        return treeNodes.size();
    }

    @Override
    public Object getItem(int i) {
        return treeNodes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow a node when the list is replaced.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        TreeNode bookBean = treeNodes.get(i);
        // Level 2 maps to 0 (parent layout) and level 3 to 1 (child layout); this must give the
        // same value as getItemViewType.
        int type = bookBean.getLevel() - 2;

        ViewHolderParent viewHolderParent = null;
        ViewHolderchildren viewHolderchildren = null;

        if (convertView == null) {
            switch (type) {
                case 0:
                    viewHolderParent = new ViewHolderParent();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.analy_treeview_parent_item, null);
                    viewHolderParent.parent_img = (ImageView) convertView.findViewById(R.id.parent_img);
                    viewHolderParent.parent_book_name = (TextView) convertView.findViewById(R.id.parent_book_name);
                    viewHolderParent.parent_book_pt = (TextView) convertView.findViewById(R.id.parent_book_pt);
                    viewHolderParent.parent_book_total = (TextView) convertView.findViewById(R.id.parent_book_total);
                    viewHolderParent.parent_class_score_tv = (TextView) convertView.findViewById(R.id.parent_class_score_tv);
                    viewHolderParent.parent_me_score_tv = (TextView) convertView.findViewById(R.id.parent_me_score_tv);
                    // this.type is the font flag field, not the local row kind that shadows it.
                    if (this.type.equals("3")) {
                        viewHolderParent.parent_book_name.setTypeface(typeFace);
                    }
                    // The holder is kept in the tag so recycled rows skip the findViewById
                    // lookups.
                    convertView.setTag(viewHolderParent);
                    break;

                case 1:
                    viewHolderchildren = new ViewHolderchildren();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.analy_treeview_children_item, null);
                    viewHolderchildren.book_name = (TextView) convertView.findViewById(R.id.book_name);
                    viewHolderchildren.class_score_tv = (TextView) convertView.findViewById(R.id.class_score_tv);
                    viewHolderchildren.me_score_tv = (TextView) convertView.findViewById(R.id.me_score_tv);
                    if (this.type.equals("3")) {
                        viewHolderchildren.book_name.setTypeface(typeFace);
                    }
                    convertView.setTag(viewHolderchildren);
                    break;

            }
        } else {
            switch (type) {
                case 0:
                    // The cast holds because the ListView only hands back a convertView made for
                    // the same item view type.
                    viewHolderParent = (ViewHolderParent) convertView.getTag();

                    break;

                case 1:
                    viewHolderchildren = (ViewHolderchildren) convertView.getTag();
                    break;
                default:
                    break;

            }
        }
        StudyAnaylsisBookBean studyAnaylsisBookBean = (StudyAnaylsisBookBean) bookBean.getBeanData();
        switch (type) {
            case 0:
                // Expanded parents show the pack-up icon; collapsed ones show the drop-down icon,
                // dimmed to 0.3 alpha when the node has no children.
                if (bookBean.isExpanded()) {
                    viewHolderParent.parent_img.setAlpha(1f);
                    viewHolderParent.parent_img.setBackgroundResource(R.mipmap.analy_chapter_packup);
                } else {
                    if (bookBean.getChildrens() == null || bookBean.getChildrens().size() == 0) {
                        viewHolderParent.parent_img.setAlpha(0.3f);
                    } else {
                        viewHolderParent.parent_img.setAlpha(1f);
                    }
                    viewHolderParent.parent_img.setBackgroundResource(R.mipmap.analy_chapter_dropdown);
                }
                viewHolderParent.parent_book_name.setText(studyAnaylsisBookBean.getName());
                if (!TextUtils.isEmpty(studyAnaylsisBookBean.getMyRightRate())) {
                    // Example: "0.856" becomes 86, which is in the 60 to 89 band and gets orange;
                    // below 60 is red and 90 or more is green. Every branch, including the "--"
                    // case, sets a color so a recycled row never keeps the previous row's color.
                    int myRight = formatRate(studyAnaylsisBookBean.getMyRightRate());
                    if (myRight < 60) {
                        viewHolderParent.parent_me_score_tv.setTextColor(Color.parseColor("#f23f3f"));
                    } else if (60 <= myRight && myRight < 90) {
                        viewHolderParent.parent_me_score_tv.setTextColor(Color.parseColor("#ffa247"));
                    } else if (90 <= myRight) {
                        viewHolderParent.parent_me_score_tv.setTextColor(Color.parseColor("#50c035"));
                    }
                    viewHolderParent.parent_me_score_tv.setText(myRight + "%");
                } else {
                    viewHolderParent.parent_me_score_tv.setTextColor(Color.parseColor("#dddddd"));
                    viewHolderParent.parent_me_score_tv.setText("--");
                }
                if (!TextUtils.isEmpty(studyAnaylsisBookBean.getRightRate())) {
                    int right = formatRate(studyAnaylsisBookBean.getRightRate());
                    // The class rate is shown as a percentage with no color banding.
                    viewHolderParent.parent_class_score_tv.setText(right + "%");
                } else {
                    viewHolderParent.parent_class_score_tv.setText("--");
                }
                // Counts only direct children; a null child list is shown as zero sections.
                viewHolderParent.parent_book_total.setText(bookBean.getChildrens() == null ? "共0节" : ("共" + bookBean.getChildrens().size() + "节"));
                // Both branches set visibility so a recycled row does not keep an earlier row's
                // red marker.
                if (studyAnaylsisBookBean.getShowRed() == 1) {

                    viewHolderParent.parent_book_pt.setVisibility(View.VISIBLE);
                } else {
                    viewHolderParent.parent_book_pt.setVisibility(View.GONE);

                }

                break;

            case 1:
                // Child rows have no icon, count or marker; the rate handling matches the parent
                // rows.
                viewHolderchildren.book_name.setText(studyAnaylsisBookBean.getName());
                if (!TextUtils.isEmpty(studyAnaylsisBookBean.getMyRightRate())) {
                    int myRight = formatRate(studyAnaylsisBookBean.getMyRightRate());
                    if (myRight < 60) {
                        viewHolderchildren.me_score_tv.setTextColor(Color.parseColor("#f23f3f"));
                    } else if (60 <= myRight && myRight < 90) {
                        viewHolderchildren.me_score_tv.setTextColor(Color.parseColor("#ffa247"));
                    } else if (90 <= myRight) {
                        viewHolderchildren.me_score_tv.setTextColor(Color.parseColor("#50c035"));
                    }
                    viewHolderchildren.me_score_tv.setText(myRight + "%");
                } else {
                    viewHolderchildren.me_score_tv.setTextColor(Color.parseColor("#dddddd"));
                    viewHolderchildren.me_score_tv.setText("--");

                }
                if (!TextUtils.isEmpty(studyAnaylsisBookBean.getRightRate())) {
                    int right = formatRate(studyAnaylsisBookBean.getRightRate());
                    viewHolderchildren.class_score_tv.setText(right + "%");
                } else {
                    viewHolderchildren.class_score_tv.setText("--");
                }
                break;

        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        TreeNode<StudyAnaylsisBookBean> bookBean = treeNodes.get(position);
        int type = bookBean.getLevel() - 2;
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // One type for the parent layout and one for the child layout.
        return 2;
    }

    //viewholder
    static class ViewHolderParent {
        ImageView parent_img;
        TextView parent_book_name;
        TextView parent_book_pt;
        TextView parent_book_total;
        TextView parent_me_score_tv;
        TextView parent_class_score_tv;
    }

    static class ViewHolderchildren {
        TextView book_name;
        TextView class_score_tv;
        TextView me_score_tv;
    }


    /**
     * Parses the fraction, multiplies by 100 and rounds to the nearest whole number, e.g. "0.5"
     * gives 50 and "0.994" gives 99. Callers skip empty strings; a non-numeric string makes
     * Double.parseDouble throw NumberFormatException.
     */
    private int formatRate(String rate) {
        Double dRate = Double.parseDouble(rate);
        int realRate = (int) Math.round(dRate * 100);
        return realRate;
    }
}
