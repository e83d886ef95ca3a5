/*
 * Helpers shared by question fragments that keep picker ImageItems in one list, where pic type 4
 * marks drawing entries and other types mark picked photos. The list scans only read the list
 * passed in and return either an index or a new list holding the same item objects. The two record
 * methods load the saved drawing record for the logged-in user, test id and question id through
 * the host activity's drawBoardInfoService. They parse its JSON into a DrawListBean and find the
 * item in its path list by position. Picking photos opens the picker with a limit derived from
 * maxImgCount.
 */
package cn.com.melvonex.ebook.base;

import android.content.Intent;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.db.DrawBoardInfo;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.widget.drawview.bean.DrawListBean;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 题库主观题和有标题题的公共父类 只针对选择图片和画板图片逻辑进行处理
 */

public class BaseBankSBQuestionFragment extends BaseFragment {
    /**
     * These codes tell the picker, preview and drawing board results apart in onActivityResult, so
     * they must stay distinct.
     */
    public final static int REQUEST_CODE_SELECT = 500;//选择图片
    public final static int REQUEST_CODE_PREVIEW = 501;//预览图片
    public final static int REQUEST_CODE_DRAW = 502;//画板

    /**
     * Cap on photos per question that toSelectPhoto subtracts the current count from; it is public
     * and not final, so a subclass can change it.
     */
    public int maxImgCount = 3; //允许选择图片最大数
    public int maxDrawCount = 3; //允许画画最大数

    /**
     * 查找第一条画图的位置
     *
     * @return
     */
    protected int findFirstDrawPosition(ArrayList<ImageItem> mediaBeanList) {
        if (mediaBeanList != null) {
            for (int i = 0; i < mediaBeanList.size(); i++) {
                //第一条画图
                if (mediaBeanList.get(i).getPicType() == 4) {
                    return i;
                }
            }
        }
        // A null list, or one with no type 4 entry, gives -1.
        return -1;
    }

    /**
     * 获取所有画图的数据
     *
     * @return
     */
    protected List<ImageItem> getAllDrawList(ArrayList<ImageItem> mediaBeanList) {
        List<ImageItem> drawList = new ArrayList<>();
        if (mediaBeanList != null) {
            for (int i = 0; i < mediaBeanList.size(); i++) {
                //画图
                if (mediaBeanList.get(i).getPicType() == 4) {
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
        // The host activity must be a BaseActivity and a user must be logged in; otherwise the
        // cast or the account lookup fails before any query runs.
        DrawBoardInfo drawBoardInfo = ((BaseActivity) getActivity()).drawBoardInfoService.queryByTestIdAndQuesId(AccountUtils.getInstance().getLoginAccount().getUserId(), test_id, ques_id);
        if (drawBoardInfo != null) {
            DrawListBean drawListBean = GsonUtils.jsonToBean(drawBoardInfo.getDraw_list_bean(), DrawListBean.class);
            if (drawListBean != null && drawListBean.getPathList() != null) {
                //拿到当前手绘所有背景图片地址存放的位置
                int result = drawListBean.getPathList().indexOf(bean);
                // indexOf matches through ImageItem's equals; -1 means the item is not in the
                // saved record, and nothing is written.
                if (result != -1) {
                    // The same index is removed from both the path and track lists because the two
                    // are paired by position; removing from only one would attach later paths to
                    // the wrong strokes.
                    drawListBean.getPathList().remove(result);
                    drawListBean.getTrackList().remove(result);
                    drawBoardInfo.setDraw_list_bean(GsonUtils.toJson(drawListBean));
                    ((BaseActivity) getActivity()).drawBoardInfoService.update(drawBoardInfo);
                }
            }
        }
    }

    /**
     * 寻找当前图片在数据库所有图片中所处的位置
     *
     * @param bean
     * @return
     */
    protected int findPositionByItem(ImageItem bean, String test_id, String ques_id) {
        DrawBoardInfo drawBoardInfo = ((BaseActivity) getActivity()).drawBoardInfoService.queryByTestIdAndQuesId(AccountUtils.getInstance().getLoginAccount().getUserId(), test_id, ques_id);
        if (drawBoardInfo != null) {
            DrawListBean drawListBean = GsonUtils.jsonToBean(drawBoardInfo.getDraw_list_bean(), DrawListBean.class);
            if (drawListBean != null && drawListBean.getPathList() != null) {
                //拿到当前手绘所有背景图片地址存放的位置
                int result = drawListBean.getPathList().indexOf(bean);
                if (result != -1) {
                    return result;
                }
            }
        }

        // Falls back to 0 when there is no record, no path list or no match, so a caller gets the
        // same value as for the first position.
        return 0;
    }

    /**
     * 获取当前所有图片
     *
     * @param imageList
     * @param picType
     * @return
     */
    protected List<ImageItem> getImageListByType(ArrayList<ImageItem> imageList, int picType) {
        List<ImageItem> list = new ArrayList<>();
        if (imageList != null && imageList.size() > 0) {
            for (int i = 0; i < imageList.size(); i++) {
                if (imageList.get(i).getPicType() == picType) {
                    list.add(imageList.get(i));
                }
            }
        }

        return list;
    }

    /**
     * 选择图片
     */
    protected void toSelectPhoto(int numImage) {
        // Example: with maxImgCount 3 and numImage 1 the picker limit becomes 2; with numImage 3
        // or more only the limit toast is shown.
        if (numImage < maxImgCount) {
            ImagePicker.getInstance().setSelectLimit(maxImgCount - numImage);
            Intent intent = new Intent(getActivity(), ImageGridActivity.class);
            // Started from the fragment, so the result reaches this fragment's onActivityResult
            // under REQUEST_CODE_SELECT.
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        } else {
            Toast.makeText(getActivity(), R.string.tip_limit_image, Toast.LENGTH_SHORT).show();
        }
    }
}
