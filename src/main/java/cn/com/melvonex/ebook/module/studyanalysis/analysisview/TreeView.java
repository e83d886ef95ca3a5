/*
 * Lays out one root of a StudyAnaylsisBookBean tree at a time as absolutely positioned
 * TreeNodeView buttons, and draws curved connectors between them. The root is chosen from a list
 * by index (croot/cBook). setRoots, showView and updateBook show that root together with its first
 * level of children. Clicking a node that has children collapses its siblings' subtrees and
 * toggles its own children. Clicking a leaf opens one shared bubble popup showing two rates as
 * percentages. The methods share state through each TreeNode's show flag (a view is present), its
 * spread flag (expanded) and the offY offset set by getPosY. Views are found again by scanning the
 * children for a TreeNodeView holding the same node instance.
 */
package cn.com.melvonex.ebook.module.studyanalysis.analysisview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.StudyAnaylsisBookBean;
import cn.com.melvonex.ebook.bean.TreeNode;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.util.DensityUtil;

import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.BubbleStyle;
import com.cpiz.android.bubbleview.BubbleTextView;

import java.util.ArrayList;

public class TreeView extends RelativeLayout {

    /**
     * Kept so views and drawables can be created later, inside click handlers.
     */
    private Context context;
    private ArrayList<TreeNode<StudyAnaylsisBookBean>> roots;
    /**
     * croot is the root currently displayed, and cBook is its index in roots.
     */
    private TreeNode<StudyAnaylsisBookBean> croot;
    private int cBook = 0;
    /**
     * Both text views live in the single layout that the shared popup shows. They are overwritten
     * for every leaf that is clicked.
     */
    private BubbleTextView myRate;
    private BubbleTextView schoolRate;
    private BubblePopupWindow mBubblePopupWindow;
    /**
     * All three constructors call init, which replaces these six button values with pixel values
     * taken from the ana_tree_btn1_* resources.
     */
    private int BUTTON_MARGEN = Integer.parseInt(getResources().getString(R.string.ana_tree_btn_buttommargin));
    private int BUTTON_TOP = Integer.parseInt(getResources().getString(R.string.ana_tree_btn_topmargin));
    private int BUTTON_WIGHT = Integer.parseInt(getResources().getString(R.string.ana_tree_btn_width));
    private int BUTTON_HIGH = Integer.parseInt(getResources().getString(R.string.ana_tree_btn_high));
    private int BUTTON_HSPACE = Integer.parseInt(getResources().getString(R.string.ana_tree_btn_hspace));
    private int BUTTON_VSPACE = Integer.parseInt(getResources().getString(R.string.ana_tree_btn_vspace));
    /**
     * Vertical shift that keeps the first stacked child from getting a negative top. It is set
     * when index 0 is laid out and reused for the following indices.
     */
    private int offY = 0;

    /**
     * These root sizes are in dp and are converted with dip2px wherever they are used.
     */
    private int root_param_width = Integer.parseInt(getResources().getString(R.string.ana_tree_root_param_width));
    private int root_param_height = Integer.parseInt(getResources().getString(R.string.ana_tree_root_param_heigth));
    private int root_topmargin = Integer.parseInt(getResources().getString(R.string.ana_tree_root_topmargin));
    private int bubble = Integer.parseInt(getResources().getString(R.string.ana_tree_bubble));
    private int margin = Integer.parseInt(getResources().getString(R.string.ana_tree_margin));
    /**
     * Horizontal offset of the connector curve's control points, used as raw pixels with no dp
     * conversion.
     */
    private int formSize = Integer.parseInt(getResources().getString(R.string.ana_tree_form));
    private String type;

    public TreeView(Context context) {
        super(context);
        init(context);
    }

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the bubble layout and builds the one popup reused for every leaf. The popup closes
     * on a touch inside it or outside it.
     */
    private void init(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.com_bubble_layout, null);
        myRate = (BubbleTextView) rootView.findViewById(R.id.my_rate);
        schoolRate = (BubbleTextView) rootView.findViewById(R.id.school_rate);
        mBubblePopupWindow = new BubblePopupWindow(rootView, myRate);
        mBubblePopupWindow.setCancelOnTouch(true);
        mBubblePopupWindow.setCancelOnTouchOutside(true);


        BUTTON_MARGEN = DensityUtil.dip2px(context, Integer.parseInt(getResources().getString(R.string.ana_tree_btn1_buttommargin)));
        BUTTON_TOP = DensityUtil.dip2px(context, Integer.parseInt(getResources().getString(R.string.ana_tree_btn1_topmargin)));
        BUTTON_WIGHT = DensityUtil.dip2px(context, Integer.parseInt(getResources().getString(R.string.ana_tree_btn1_width)));
        BUTTON_HIGH = DensityUtil.dip2px(context, Integer.parseInt(getResources().getString(R.string.ana_tree_btn1_high)));
        BUTTON_HSPACE = DensityUtil.dip2px(context, Integer.parseInt(getResources().getString(R.string.ana_tree_btn1_hspace)));
        BUTTON_VSPACE = DensityUtil.dip2px(context, Integer.parseInt(getResources().getString(R.string.ana_tree_btn1_vspace)));

    }

    /**
     * Always resets to the first root. A null or empty list is stored, but nothing is drawn.
     */
    public void setRoots(ArrayList<TreeNode<StudyAnaylsisBookBean>> droots) {
        this.roots = droots;
        if (roots != null && roots.size() > 0) {
            cBook = 0;
            croot = roots.get(cBook);
            showRootNoteView(croot);
        }
    }

    /**
     * Redraws the root at cBook. drawbutton skips any node whose show flag is still set, so only
     * nodes whose flags were cleared get new views.
     */
    public void showView() {
        if (roots != null && roots.size() > 0) {
            croot = roots.get(cBook);
            showRootNoteView(croot);
        }
    }

    /**
     * Needs setRoots to have been called with a list in which position is a valid index. Collapses
     * and removes the current root's views before switching to the new root.
     */
    public void updateBook(int position) {
        clearAllSameLevelChildNoteViews(croot);
        View view = findNodeViewFromNodeModel(croot);
        if (view != null) {
            removeView(view);
            croot.setShow(false);
        }
        cBook = position;
        croot = roots.get(cBook);
        showRootNoteView(croot);

    }

    /**
     * For a single item, getPosY(0, 1) works out to BUTTON_TOP, so the root sits level with the
     * centre of its children's column. Every child is drawn, and the root is marked as expanded.
     */
    private void showRootNoteView(final TreeNode<StudyAnaylsisBookBean> rootNode) {
        if (rootNode.getLevel() == 1) {
            drawbutton(getPosX(1), getPosY(0, 1), rootNode);
        }
        ArrayList<TreeNode<StudyAnaylsisBookBean>> childrens = rootNode.getChildrens();
        if (childrens == null || childrens.isEmpty()) {
            return;
        }
        rootNode.setSpread(true);
        int childSize = childrens.size();
        for (int i = 0; i < childSize; i++) {
            drawbutton(getPosX(childrens.get(i).getLevel()), getPosY(i, childSize), childrens.get(i));
        }
    }

    /**
     * Returns early for nodes that are already shown, which keeps duplicate views from being
     * added. Non-root nodes get fixed button sizes and the collapsed background. Roots get the
     * root sizes, are raised by root_topmargin, and show a cover image loaded from the URL or the
     * default book image.
     */
    private void drawbutton(int buttonX, int buttonY, final TreeNode<StudyAnaylsisBookBean> rootNode) {
        if (rootNode.isShow()) {
            return;
        }
        final TreeNodeView treeNodeView = new TreeNodeView(context, rootNode, type);
        RelativeLayout.LayoutParams rootParams;
        if (rootNode.getLevel() != 1) {
            rootParams = new RelativeLayout.LayoutParams(
                    BUTTON_WIGHT,
                    BUTTON_HIGH);
            rootParams.topMargin = buttonY;
            rootParams.leftMargin = buttonX;
            treeNodeView.setBackground(context.getDrawable(R.drawable.studyanalysis_item_up_bg));
        } else {
            rootParams = new RelativeLayout.LayoutParams(
                    DensityUtil.dip2px(context, root_param_width),
                    DensityUtil.dip2px(context, root_param_height));
            rootParams.topMargin = buttonY - DensityUtil.dip2px(context, root_topmargin);
            rootParams.leftMargin = buttonX;
            if (!TextUtils.isEmpty(rootNode.getBeanData().getCoverUrl())) {
                ImageView coverImg = new ImageView(context);
                treeNodeView.addView(coverImg);
                GlideLoader.loadUrl(rootNode.getBeanData().getCoverUrl(), coverImg, R.mipmap.studyanaylsis_default_book);
            } else {
                treeNodeView.setBackground(context.getDrawable(R.mipmap.studyanaylsis_default_book));
            }
        }
        addView(treeNodeView, rootParams);
        // The listener captures this node and its view, so toggling updates that same view's
        // background.
        treeNodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rootNode.isFixed()) {
                    return;
                }


                //变为设置正确率
                if (rootNode.getChildrens() == null || rootNode.getChildrens().size() == 0) {

                    // Dismissing first lets the single popup re-anchor on the newly clicked leaf.
                    if (mBubblePopupWindow.isShowing()) {
                        mBubblePopupWindow.dismiss();
                    }
                    String myRightRate = rootNode.getBeanData().getMyRightRate();
                    String schoolRightRate = rootNode.getBeanData().getRightRate();
                    if (TextUtils.isEmpty(myRightRate)) {
                        myRate.setText("--");
                    } else {
                        myRate.setText(formatRate(myRightRate));
                    }

                    if (TextUtils.isEmpty(schoolRightRate)) {
                        schoolRate.setText("--");
                    } else {
                        schoolRate.setText(formatRate(schoolRightRate));
                    }

                    mBubblePopupWindow.showArrowTo(v, BubbleStyle.ArrowDirection.Down, DensityUtil.dip2px(context, bubble));
                } else {


                    // clearAllSameLevelChildNoteViews collapses this node's siblings as well, so
                    // at most one sibling stays expanded at each level.
                    if (rootNode.isSpread()) {
                        clearAllSameLevelChildNoteViews(rootNode);
                        rootNode.setSpread(false);
                        treeNodeView.setBackground(context.getDrawable(R.drawable.studyanalysis_item_up_bg));
                    } else {
                        clearAllSameLevelChildNoteViews(rootNode);
                        showCurrentNodeView(rootNode);
                        rootNode.setSpread(true);
                        treeNodeView.setBackground(context.getDrawable(R.drawable.studyanalysis_item_down_bg));
                    }
                }
            }
        });
        // Set after the view is added, so later calls to showRootNoteView or showCurrentNodeView
        // skip this node.
        rootNode.setShow(true);
    }

    /**
     * Each level is one button width plus a gap further right. With BUTTON_MARGEN=10,
     * margin=100px, HSPACE=20 and WIGHT=150, levels 1 to 4 sit at 10, 130, 300 and 470.
     */
    private int getPosX(int treeLevel) {
        return treeLevel == 1 ?
                BUTTON_MARGEN :
                treeLevel == 2 ?
                        BUTTON_MARGEN + DensityUtil.dip2px(context, margin) + BUTTON_HSPACE :
                        BUTTON_MARGEN + DensityUtil.dip2px(context, margin) + BUTTON_HSPACE + (BUTTON_WIGHT + BUTTON_HSPACE) * (treeLevel - 2);
    }

    /**
     * Stacks size buttons centred on BUTTON_TOP + BUTTON_HIGH/2. With HIGH=40, VSPACE=10 and
     * TOP=100, three items sit at 50, 100 and 150. Seven items would start at -50, so offY becomes
     * 50 and the tops become 0, 50, and so on.
     */
    private int getPosY(int current, int size) {
        int totalHight = BUTTON_HIGH * size + BUTTON_VSPACE * (size - 1);
        int currentY = BUTTON_TOP + BUTTON_HIGH / 2 - totalHight / 2 + (BUTTON_HIGH + BUTTON_VSPACE) * current;
        if (current == 0) {
            if (currentY < 0) {
                offY = -currentY;
            } else {
                offY = 0;
            }
        }
        return offY + currentY;
    }


    /**
     * Children are drawn first, so the lines are painted on top of them and recomputed from croot
     * on every pass.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (croot != null) {
            drawTreeLine(canvas, croot);
        }
    }

    /**
     * Walks the tree depth first from the given node. The walk stops at any node with no view,
     * because the lookup then returns null and the method returns.
     */
    private void drawTreeLine(Canvas canvas, TreeNode<StudyAnaylsisBookBean> rootNode) {
        TreeNodeView fatherView = (TreeNodeView) findNodeViewFromNodeModel(rootNode);
        if (fatherView == null) {
            return;
        }
        ArrayList<TreeNode<StudyAnaylsisBookBean>> childNodes = rootNode.getChildrens();
        if (childNodes == null || childNodes.size() <= 0) {
            return;
        }
        for (TreeNode<StudyAnaylsisBookBean> node : childNodes) {
            TreeNodeView childNodeView = (TreeNodeView) findNodeViewFromNodeModel(node);
            drawLineToView(canvas, fatherView, childNodeView);
            drawTreeLine(canvas, node);
        }
    }

    /**
     * Cubic curve from the parent's right edge at mid-height to the child's left edge at
     * mid-height. The two control points sit formSize pixels right of the start, one at the
     * start's Y and one at the end's Y, which gives an S shape. Gone or missing children are
     * skipped.
     */
    private void drawLineToView(Canvas canvas, View from, View to) {
        if (to == null || (to.getVisibility() == View.GONE)) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.parseColor("#2c2d34"));
        int formY = from.getTop() + from.getMeasuredHeight() / 2;
        int formX = from.getRight();
        int toY = to.getTop() + to.getMeasuredHeight() / 2;
        int toX = to.getLeft();
        Path path = new Path();
        path.moveTo(formX, formY);
        path.cubicTo(formSize + formX, formY, formSize + formX, toY, toX, toY);
        canvas.drawPath(path, paint);
    }

    /**
     * Linear scan that compares nodes by reference. It returns the last match, or null when no
     * child holds the node.
     */
    private View findNodeViewFromNodeModel(TreeNode<StudyAnaylsisBookBean> treeNode) {
        View view = null;
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            View childView = getChildAt(i);
            if (childView instanceof TreeNodeView) {
                TreeNode<StudyAnaylsisBookBean> item = ((TreeNodeView) childView).getTreeNode();
                if (treeNode == item) {
                    view = childView;
                }
            }
        }
        return view;
    }

    /**
     * Lays out the children in index order, so that getPosY sets offY at index 0 before the later
     * indices use it.
     */
    private void showCurrentNodeView(TreeNode<StudyAnaylsisBookBean> rootNote) {
        ArrayList<TreeNode<StudyAnaylsisBookBean>> childsNote = rootNote.getChildrens();
        if (childsNote == null || childsNote.size() <= 0) {
            return;
        }
        for (int i = 0; i < childsNote.size(); i++) {
            drawbutton(getPosX(childsNote.get(i).getLevel()), getPosY(i, childsNote.size()), childsNote.get(i));
        }
    }

    /**
     * A node with no parent only has its descendants cleared. Otherwise every sibling, including
     * this node, loses its descendants, is marked collapsed and gets the collapsed background.
     * findNodeViewFromNodeModel must find a view for each sibling here.
     */
    private void clearAllSameLevelChildNoteViews(TreeNode<StudyAnaylsisBookBean> rootNote) {
        TreeNode<StudyAnaylsisBookBean> parentNote = rootNote.getParent();
        if (parentNote == null) {
            clearAllChildNoteViews(rootNote);
        } else {
            ArrayList<TreeNode<StudyAnaylsisBookBean>> childsNote = parentNote.getChildrens();
            for (TreeNode<StudyAnaylsisBookBean> item : childsNote) {
                clearAllChildNoteViews(item);
                item.setSpread(false);
                View view = findNodeViewFromNodeModel(item);
                view.setBackground(context.getDrawable(R.drawable.studyanalysis_item_up_bg));
            }
        }
    }

    /**
     * Removes the descendant views recursively. A show flag is reset only where a view was
     * removed, but the spread flag is always reset.
     */
    private void clearAllChildNoteViews(TreeNode<StudyAnaylsisBookBean> rootNote) {
        if (rootNote.getChildrens() == null || rootNote.getChildrens().size() == 0) {
            return;
        }
        for (TreeNode<StudyAnaylsisBookBean> treeNode : rootNote.getChildrens()) {
            View view = findNodeViewFromNodeModel(treeNode);
            if (view != null) {
                removeView(view);
                treeNode.setShow(false);
            }
            treeNode.setSpread(false);
            clearAllChildNoteViews(treeNode);
        }
    }

    /**
     * Resets the show flags of croot and its whole subtree without removing any views. Other roots
     * in the list are left untouched.
     */
    public void clearData() {
        if (croot != null) {
            croot.setShow(false);
            if (croot.getChildrens() != null && croot.getChildrens().size() > 0) {
                for (TreeNode<StudyAnaylsisBookBean> treeNode : croot.getChildrens()) {
                    treeNode.setShow(false);
                    if (treeNode.getChildrens() != null && treeNode.getChildrens().size() > 0) {
                        clear(treeNode.getChildrens());
                    }
                }
            }
        }
    }

    /**
     * Recursively clears the show flag at every depth below the given list.
     */
    private void clear(ArrayList<TreeNode<StudyAnaylsisBookBean>> childroot) {
        for (TreeNode<StudyAnaylsisBookBean> treeNode : childroot) {
            treeNode.setShow(false);
            if (treeNode.getChildrens() != null && treeNode.getChildrens().size() > 0) {
                clear(treeNode.getChildrens());
            }
        }
    }

    /**
     * Returns a percent string, so "0.756" becomes 76 after rounding and is shown as "76%".
     */
    private String formatRate(String rate) {
        Double dRate = Double.parseDouble(rate);
        int dataRate = (int) Math.round(dRate * 100);
        return dataRate + "%";
    }

    /**
     * Only TreeNodeViews created after this call use the new type, because the type is read in the
     * TreeNodeView constructor.
     */
    public void setType(String type) {
        this.type = type;
    }
}
