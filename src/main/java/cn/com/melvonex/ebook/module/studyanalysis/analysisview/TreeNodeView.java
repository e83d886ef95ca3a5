/*
 * Builds one row of a study-analysis tree as a RelativeLayout, and does all of its work in the
 * constructor. Sizes and margins come from string resources holding numbers, are parsed, and are
 * converted from dp to pixels with DensityUtil.dip2px. Level-1 nodes get no child views here, so
 * their look is left to whoever adds the view. Every other level gets a coloured marker chosen
 * from its rate, the name text, a prompt image when getShowRed() is 1, and an arrow when it has
 * children. getTreeNode hands the node back so a container can find the view for a given node.
 */
package cn.com.melvonex.ebook.module.studyanalysis.analysisview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.StudyAnaylsisBookBean;
import cn.com.melvonex.ebook.bean.TreeNode;
import cn.com.melvonex.ebook.common.util.DensityUtil;

public class TreeNodeView extends RelativeLayout {
    /**
     * Field initializers run after super(context) returns, so getResources() is usable here. Each
     * string must parse as a number, or construction throws NumberFormatException.
     */
    private String img_param = getResources().getString(R.string.ana_treenode_img_param);
    private String img_leftmargin = getResources().getString(R.string.ana_treenode_img_marginleft);

    private String text_leftmargin = getResources().getString(R.string.ana_treenode_text_marginleft);
    private String text_rightmargin = getResources().getString(R.string.ana_treenode_text_marginright);

    private String pt_param = getResources().getString(R.string.ana_treenode_pt_param);
    private String pt_rightmargin = getResources().getString(R.string.ana_treenode_pt_marginright);

    private String arrow_param = getResources().getString(R.string.ana_treenode_arrow_param);
    private String arrow_paramright = getResources().getString(R.string.ana_treenode_arrow_param_right);
    private String arrow_rightmargin = getResources().getString(R.string.ana_treenode_arrow_marginright);

    /**
     * Parsed with Integer.parseInt, so this resource must be a whole number.
     * TextView.setTextSize(float) reads it as sp.
     */
    private String text_size = getResources().getString(R.string.ana_treenode_text_size);
    private ImageView tree_item_img;
    private TextView tree_item_tv;
    private ImageView tree_item_pt;
    private ImageView tree_item_arrow;
    private TreeNode<StudyAnaylsisBookBean> treeNode = null;

    public TreeNodeView(Context context, final TreeNode<StudyAnaylsisBookBean> treeNode, String type) {
        super(context);
        this.treeNode = treeNode;
        tree_item_img = new ImageView(context);
        // A square image, because the same value sets both width and height.
        RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, Float.parseFloat(img_param)),
                DensityUtil.dip2px(context, Float.parseFloat(img_param)));
        img_params.addRule(RelativeLayout.CENTER_VERTICAL);//居中
        img_params.leftMargin = DensityUtil.dip2px(context, Float.parseFloat(img_leftmargin));

        tree_item_tv = new TextView(context);
        tree_item_tv.setTextSize(Integer.parseInt(text_size));
        tree_item_tv.setTextColor(Color.parseColor("#ffffff"));

        //设置超出部分文本规则
        tree_item_tv.setMaxLines(2);
        tree_item_tv.setEllipsize(TextUtils.TruncateAt.END);

        // Only type "3" switches the text to the font loaded from assets. A new Typeface is
        // created each time a view is built.
        if ("3".equals(type)){
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "font/timesnewroman.ttf");
            tree_item_tv.setTypeface(typeFace);
        }

        RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_params.addRule(RelativeLayout.CENTER_VERTICAL);//居中
        tv_params.leftMargin = DensityUtil.dip2px(context, Float.parseFloat(text_leftmargin));
        tv_params.rightMargin = DensityUtil.dip2px(context, Float.parseFloat(text_rightmargin));

        tree_item_pt = new ImageView(context);
        // The prompt and arrow images are both pinned to the parent's end. Only their own right
        // margins set them apart horizontally.
        RelativeLayout.LayoutParams img_params_pt = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, Float.parseFloat(pt_param)),
                DensityUtil.dip2px(context, Float.parseFloat(pt_param)));
        img_params_pt.addRule(RelativeLayout.CENTER_VERTICAL);//居中
        img_params_pt.addRule(RelativeLayout.ALIGN_PARENT_END);
        img_params_pt.rightMargin = DensityUtil.dip2px(context, Float.parseFloat(pt_rightmargin));

        tree_item_arrow = new ImageView(context);
        // The width comes from arrow_param and the height from arrow_paramright, so the arrow need
        // not be square.
        RelativeLayout.LayoutParams tree_item_arrow_pt = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, Float.parseFloat(arrow_param)),
                DensityUtil.dip2px(context, Float.parseFloat(arrow_paramright)));
        tree_item_arrow_pt.addRule(RelativeLayout.CENTER_VERTICAL);//居中
        tree_item_arrow_pt.addRule(RelativeLayout.ALIGN_PARENT_END);
        tree_item_arrow_pt.rightMargin = DensityUtil.dip2px(context, Float.parseFloat(arrow_rightmargin));
        // The arrow's background is always set, but the arrow is only added further down when the
        // node has children.
        tree_item_arrow.setBackground(context.getDrawable(R.drawable.studyanalysis_arrow_selector));

        //非根节点
        if (treeNode.getLevel() != 1) {
            // A null or empty rate adds no marker at all, and the text keeps its white colour. The
            // rate is a fraction: "0.58" becomes 58 (red, with red text), "0.6" becomes 60
            // (yellow), and "0.9" becomes 90 (green).
            String myRightRate = treeNode.getBeanData().getMyRightRate();
            if (!TextUtils.isEmpty(myRightRate)) {
                int myRight = formatRate(myRightRate);
                if (myRight < 60) {
                    tree_item_img.setBackground(context.getDrawable(R.drawable.studyanalysis_red_bg));
                    tree_item_tv.setTextColor(Color.parseColor("#fc5a5a"));
                    // Of the three bands, only the below-60 one also changes the text colour.
                    addView(tree_item_img, img_params);
                } else if (60 <= myRight && myRight < 90) {
                    tree_item_img.setBackground(context.getDrawable(R.drawable.studyanalysis_yellow_bg));
                    addView(tree_item_img, img_params);
                } else if (90 <= myRight) {
                    tree_item_img.setBackground(context.getDrawable(R.drawable.studyanalysis_green_bg));
                    addView(tree_item_img, img_params);
                }
            }
            // The prompt gets its background here, but it is only shown when the bean's
            // getShowRed() equals 1.
            tree_item_pt.setBackground(context.getDrawable(R.mipmap.studyanalysis_prompt));
            // A null or empty name is shown as an empty string.
            tree_item_tv.setText(TextUtils.isEmpty(treeNode.getBeanData().getName()) ? "" : treeNode.getBeanData().getName());
            addView(tree_item_tv, tv_params);

            if (treeNode.getBeanData().getShowRed() == 1) {
                addView(tree_item_pt, img_params_pt);
            }
            // The arrow appears only when the child list is non-null and non-empty.
            if (treeNode.getChildrens() != null && treeNode.getChildrens().size() > 0) {
                addView(tree_item_arrow, tree_item_arrow_pt);
            }
        }
    }
    /**
     * Parses the fraction, multiplies it by 100 and rounds it to an int, so "0.75" gives 75. A
     * non-numeric string throws NumberFormatException.
     */
    private int formatRate(String rate) {
        Double dRate = Double.parseDouble(rate);
        return (int) Math.round(dRate * 100);
    }
    /**
     * TreeView compares this by reference to map a node model back to its view.
     */
    public TreeNode<StudyAnaylsisBookBean> getTreeNode() {
        return treeNode;
    }
}
