/*
 * Adds helpers for screens that pick question images, some of them drawings, with drawing data
 * stored per user, test and question in DrawBoardInfo records. The four view hooks are empty, so a
 * subclass supplies its own layout and setup. The list helpers scan an ImageItem list for items of
 * pic type 4. The database helpers load the record for the logged-in user, parse its JSON into a
 * DrawListBean and look up an image in its path list.
 */
package cn.com.melvonex.ebook.base;

import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.db.DrawBoardInfo;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.widget.drawview.bean.DrawListBean;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：选择题目基础类
 */
public class BaseBankSBQuestionActivity extends BaseActivity{

        /** 选择题目*/
        public static final int REQUEST_CODE_SELECT = 500;
        /** 预览已经选择的题目*/
        public static final int REQUEST_CODE_PREVIEW = 501;
        /** 题目的涂鸦页面*/
        public static final int REQUEST_CODE_DRAW = 502;

    @Override
    protected void loadViewLayout() {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {

    }


    /**
     * 找到第一个选中的涂鸦位置
     * @return
     */
    protected int findFirstDrawPosition(ArrayList<ImageItem> selImageList){
        // Returns the index of the first item with pic type 4. A null list, an empty list or no
        // match gives -1; for types [1, 4, 4] the result is 1.
        if(selImageList!=null){
            for (int i=0;i<selImageList.size();i++){
                if(selImageList.get(i).getPicType()==4){
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * Returns a new list of the pic type 4 items in their original order; a null input gives an
     * empty list.
     */
    protected  List<ImageItem> getAllDrawList(ArrayList<ImageItem> selImageList){
        List<ImageItem> imageItems=new ArrayList<>();
        if(selImageList!=null){
            for (int i=0;i<selImageList.size();i++){
                if(selImageList.get(i).getPicType()==4){
                    imageItems.add(selImageList.get(i));
                }
            }
        }
        return imageItems;
    }
    /**
     * Finds bean in the path list by equals and removes the entry at the same index from both the
     * path list and the track list, which line up by index. The updated bean is then saved back to
     * the record as JSON. Nothing is written when there is no record, no list or no match.
     */
    protected void deleteDrawDataFromDatabase(ImageItem bean, String test_id, String ques_id) {
        DrawBoardInfo drawBoardInfo = drawBoardInfoService.queryByTestIdAndQuesId(AccountUtils.getInstance().getLoginAccount().getUserId(), test_id, ques_id);
        if (null != drawBoardInfo) {
            DrawListBean drawListBean = GsonUtils.jsonToBean(drawBoardInfo.getDraw_list_bean(), DrawListBean.class);
            if (null != drawListBean && null != drawListBean.getPathList()) {
                int result = drawListBean.getPathList().indexOf(bean);
                if (result != -1) {
                    drawListBean.getPathList().remove(result);
                    drawListBean.getTrackList().remove(result);
                    drawBoardInfo.setDraw_list_bean(GsonUtils.toJson(drawListBean));
                    drawBoardInfoService.update(drawBoardInfo);
                }
            }
        }
    }
    /**
     * Returns the index of bean in the stored path list. It gives 0 when there is no record, no
     * list or no match, so a result of 0 does not by itself tell a first-place match from a miss.
     */
    protected int findPositionByItem(ImageItem bean, String test_id, String ques_id) {
        DrawBoardInfo drawBoardInfo = drawBoardInfoService.queryByTestIdAndQuesId(AccountUtils.getInstance().getLoginAccount().getUserId(), test_id, ques_id);
        if (null != drawBoardInfo) {
            DrawListBean drawListBean = GsonUtils.jsonToBean(drawBoardInfo.getDraw_list_bean(), DrawListBean.class);
            if (null != drawListBean && null != drawListBean.getPathList()) {
                int result = drawListBean.getPathList().indexOf(bean);
                if (result != -1) {
                    return result;
                }
            }
        }
        return 0;
    }}
