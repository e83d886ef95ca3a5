package cn.com.melvonex.ebook.module.studyanalysis.analytree;

import android.view.View;
import android.widget.AdapterView;

import cn.com.melvonex.ebook.bean.StudyAnaylsisBookBean;
import cn.com.melvonex.ebook.bean.TreeNode;

import java.util.ArrayList;

/**
 * Opens and folds a chapter row of the chapter tree. A tap on a chapter (level 2) that has
 * sections puts its sections (level 3) right under it in the adapter's list, or takes them out
 * again, and redraws. Taps on sections and on the list footer do nothing.
 */
public class TreeViewItemClickListener implements AdapterView.OnItemClickListener {

    private TreeViewAdapter treeViewAdapter;

    public TreeViewItemClickListener(TreeViewAdapter treeViewAdapter) {
        this.treeViewAdapter = treeViewAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<TreeNode<StudyAnaylsisBookBean>> nodes = treeViewAdapter.getTreeNodes();
        // The footer comes after the adapter's rows.
        if (position < 0 || position >= nodes.size()) {
            return;
        }
        TreeNode<StudyAnaylsisBookBean> node = nodes.get(position);
        ArrayList<TreeNode<StudyAnaylsisBookBean>> children = node.getChildrens();
        if (node.getLevel() != 2 || children == null || children.isEmpty()) {
            return;
        }
        if (node.isExpanded()) {
            node.setExpanded(false);
            int end = Math.min(position + 1 + children.size(), nodes.size());
            nodes.subList(position + 1, end).clear();
        } else {
            node.setExpanded(true);
            nodes.addAll(position + 1, children);
        }
        treeViewAdapter.notifyDataSetChanged();
    }
}
