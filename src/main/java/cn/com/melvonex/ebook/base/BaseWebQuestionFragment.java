/*
 * Helpers for web question fragments that work on MediaBean lists, where type 4 marks drawing
 * entries, and on picker ImageItem lists. The scans only read the list passed in and return an
 * index or a new list holding the same objects. Deleting a drawing edits the saved drawing record
 * for the logged-in user, test and question through the host activity's service and keeps its path
 * and track lists paired by position. The drawing board is started through the activity, so its
 * result reaches the activity rather than this fragment.
 */
package cn.com.melvonex.ebook.base;

import android.content.Intent;
import android.text.TextUtils;

import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.db.DrawBoardInfo;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.drawingboard.DrawingBoardMainActivity;
import cn.com.melvonex.ebook.widget.drawview.bean.DrawListBean;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Web 端 Android 端 逻辑处理在此
 */

public class BaseWebQuestionFragment extends BaseFragment {
    /**
     * Same values as the bank question fragment's request codes; results are told apart by them.
     */
    public final static int REQUEST_CODE_SELECT = 500;//选择图片
    public final static int REQUEST_CODE_PREVIEW = 501;//预览图片
    public final static int REQUEST_CODE_DRAW = 502;//画板

    /**
     * 查找第一条画图的位置
     *
     * @return
     */
    protected int findFirstDrawPosition(ArrayList<MediaBean> mediaBeanList) {
        if (mediaBeanList != null) {
            for (int i = 0; i < mediaBeanList.size(); i++) {
                //第一条画图
                if (mediaBeanList.get(i).getType() == 4) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 获取所有画图的数据
     *
     * @return
     */
    protected List<MediaBean> getAllDrawList(ArrayList<MediaBean> mediaBeanList) {
        List<MediaBean> drawList = new ArrayList<>();
        if (mediaBeanList != null) {
            for (int i = 0; i < mediaBeanList.size(); i++) {
                //画图
                if (mediaBeanList.get(i).getType() == 4) {
                    drawList.add(mediaBeanList.get(i));
                }
            }
        }
        return drawList;
    }

    /**
     * 过滤出相关类型的数据
     *
     * @param mediaBeanList 所有mediaBean数据
     * @param type          需要过滤的类型
     * @return 与传进去类型相符合的数据
     */
    protected List<MediaBean> getMediaList(ArrayList<MediaBean> mediaBeanList, int type) {
        // Always a new list: empty for null input or for a type no entry has.
        List<MediaBean> drawList = new ArrayList<>();
        if (mediaBeanList != null) {
            for (int i = 0; i < mediaBeanList.size(); i++) {
                if (mediaBeanList.get(i).getType() == type) {
                    drawList.add(mediaBeanList.get(i));
                }
            }
        }
        return drawList;
    }

    /**
     * 删除当前的手绘
     */
    protected void deleteDrawDataFromDatabase(ImageItem bean, String test_id, String ques_id) {
        // Needs a BaseActivity host and a logged-in account, or the cast or account lookup fails
        // first.
        DrawBoardInfo drawBoardInfo = ((BaseActivity) getActivity()).drawBoardInfoService.queryByTestIdAndQuesId(AccountUtils.getInstance().getLoginAccount().getUserId(), test_id, ques_id);
        if (drawBoardInfo != null) {
            DrawListBean drawListBean = GsonUtils.jsonToBean(drawBoardInfo.getDraw_list_bean(), DrawListBean.class);
            if (drawListBean != null && drawListBean.getPathList() != null) {
                //拿到当前手绘所有背景图片地址存放的位置
                int result = drawListBean.getPathList().indexOf(bean);
                if (result != -1) {
                    // Both lists lose the same index so that each remaining path keeps its own
                    // track.
                    drawListBean.getPathList().remove(result);
                    drawListBean.getTrackList().remove(result);
                    drawBoardInfo.setDraw_list_bean(GsonUtils.toJson(drawListBean));
                    ((BaseActivity) getActivity()).drawBoardInfoService.update(drawBoardInfo);
                }
            }
        }
    }

    /**
     * 计算当前预览位置
     *
     * @param imgPath
     * @param images
     * @return
     */
    protected int calculatePosition(String imgPath, ArrayList<ImageItem> images) {
        // Returns -1 for a null or empty path, a null or empty list, or no match. Paths are
        // compared ignoring case: with images /a.jpg and /B.JPG, the path /b.jpg gives 1.
        if (!TextUtils.isEmpty(imgPath)) {
            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    if (imgPath.equalsIgnoreCase(images.get(i).getPath())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }


    /**
     * 打开画板
     *
     * @param isAdd        是否是添加图片 false 是
     * @param test_id      试题Id
     * @param ques_id      题目id
     * @param currentPage  当前画板的所处页面
     * @param hasDrawBoard
     */
    protected void toDrawPhoto(boolean isAdd, String test_id, String ques_id, int currentPage, boolean hasDrawBoard) {
        Intent intent = new Intent(getActivity(), DrawingBoardMainActivity.class);
        intent.putExtra("test_id", test_id);
        intent.putExtra("ques_id", ques_id);
        intent.putExtra("currentPage", currentPage);
        intent.putExtra("isAdd", isAdd);
        // The hasDrawBoard argument is sent under the key isEmpty, so the drawing board reads it
        // by that key.
        intent.putExtra("isEmpty", hasDrawBoard);
        // Started through getActivity(), so the result goes to the activity's onActivityResult
        // with REQUEST_CODE_DRAW and not to this fragment's. The fragment must be attached, or
        // getActivity() gives null and this call fails.
        getActivity().startActivityForResult(intent, REQUEST_CODE_DRAW);
    }

}
