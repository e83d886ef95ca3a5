/*
 * Parses the JSON that holds a "bookList" array into a tree of TreeNode objects, each carrying a
 * StudyAnaylsisBookBean. getTreeNodes turns every book into a top-level node with no parent and
 * marks it fixed. getTreeNode reads one node's fields and then recurses into its "childrens"
 * array, passing itself as the parent. A list of two books that each have chapters therefore
 * yields two fixed root nodes whose subtrees mirror the JSON nesting.
 */
package cn.com.melvonex.ebook.module.studyanalysis;

import cn.com.melvonex.ebook.bean.StudyAnaylsisBookBean;
import cn.com.melvonex.ebook.bean.TreeNode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json成treeNode集合
 */

public class ParseJsonHelper {

    /**
     * 获取treeview集合
     *
     * @param json 包含bookList的json
     * @return 书本节点集合，没有书本时为null
     * @throws JSONException
     */
    public static ArrayList<TreeNode<StudyAnaylsisBookBean>> getTreeNodes(String json) throws JSONException {
        ArrayList<TreeNode<StudyAnaylsisBookBean>> treeNodes = null;
        // An empty or malformed string throws JSONException here, and the caller must handle it.
        JSONObject jsonObject = new JSONObject(json);
        JSONArray bookList = jsonObject.optJSONArray("bookList");
        if (bookList != null && bookList.length() > 0) {
            treeNodes = new ArrayList<>();
            for (int i = 0; i < bookList.length(); i++) {
                // getJSONObject throws if an entry is not an object, so one bad book aborts the
                // whole parse, unlike a bad child below.
                TreeNode<StudyAnaylsisBookBean> treeNode = getTreeNode(bookList.getJSONObject(i), null);
                treeNode.setFixed(true);
                treeNodes.add(treeNode);
            }
        }
        return treeNodes;
    }

    /**
     * 确定treevew节点，递归解析子节点
     *
     * @param object 节点json
     * @param parent 父节点
     * @return 节点
     */
    public static TreeNode<StudyAnaylsisBookBean> getTreeNode(JSONObject object, TreeNode<StudyAnaylsisBookBean> parent) {
        TreeNode<StudyAnaylsisBookBean> rootNode = new TreeNode<>();
        // The parent link is set before the children are parsed, so each child receives the
        // finished reference to this node.
        rootNode.setParent(parent);
        StudyAnaylsisBookBean studyAnaylsisBookBean = new StudyAnaylsisBookBean();
        // The opt getters never throw: a missing key gives "" for strings and 0 for ints, so
        // incomplete nodes still parse.
        studyAnaylsisBookBean.setId(object.optString("id"));
        studyAnaylsisBookBean.setLevel(object.optInt("level"));
        // The level is copied to both the node and its bean from the same key, so the two always
        // agree.
        rootNode.setLevel(object.optInt("level"));
        studyAnaylsisBookBean.setCoverUrl(object.optString("coverUrl"));
        studyAnaylsisBookBean.setName(object.optString("name"));
        studyAnaylsisBookBean.setVersionName(object.optString("versionName"));
        studyAnaylsisBookBean.setRightRate(object.optString("rightRate"));
        studyAnaylsisBookBean.setRateLevel(object.optInt("rateLevel"));
        studyAnaylsisBookBean.setMyRightRate(object.optString("myRightRate"));
        studyAnaylsisBookBean.setShowRed(object.optInt("showRed"));
        JSONArray childrens = object.optJSONArray("childrens");
        if (childrens != null && childrens.length() > 0) {
            ArrayList<TreeNode<StudyAnaylsisBookBean>> childsList = new ArrayList<>();
            for (int i = 0; i < childrens.length(); i++) {
                try {
                    TreeNode<StudyAnaylsisBookBean> treeNode = getTreeNode(childrens.getJSONObject(i), rootNode);
                    childsList.add(treeNode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            rootNode.setChildrens(childsList);
        } else {
            // A leaf keeps null children rather than an empty list, so callers must check for
            // null.
            rootNode.setChildrens(null);
        }
        rootNode.setBeanData(studyAnaylsisBookBean);
        return rootNode;
    }
}
