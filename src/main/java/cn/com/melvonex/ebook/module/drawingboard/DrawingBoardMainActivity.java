/*
 * Multi-page drawing board screen: it loads the saved strokes, page images and tool settings for
 * the logged-in user's test and question from a database record, and builds one
 * DrawingBoardFragment per page inside a pager. The fragments, trackList and imageItems lists are
 * parallel and indexed by currentPage, so every add or remove touches all three together. Tool
 * radio groups push width, color and eraser mode to every fragment. Finishing, confirming exit or
 * receiving the save broadcast renders each page to a PNG on a pool thread, then saves JSON to the
 * database on the main thread and returns the images as result 1004.
 */
package cn.com.melvonex.ebook.module.drawingboard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.base.BaseFragmentStatePagerAdapter;
import cn.com.melvonex.ebook.common.ThreadPoolManager.ThreadPoolManager;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.db.DrawBoardInfo;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.widget.drawview.bean.DrawBoardSettingBean;
import cn.com.melvonex.ebook.widget.drawview.bean.DrawListBean;
import cn.com.melvonex.ebook.widget.drawview.bean.DrawingBoardBean;
import cn.com.melvonex.ebook.widget.drawview.bean.LineBean;
import cn.com.melvonex.ebook.widget.drawview.bean.PointBean;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class DrawingBoardMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

    /**
     * These numeric values match the case labels in setButtonEnabled, which switches on the
     * literals 1 to 4.
     */
    public static int BUTTON_TYPE_ADD_PAGE = 1;
    public static int BUTTON_TYPE_MINUS_PAGE = 2;
    public static int BUTTON_TYPE_PREVIOUS_PAGE = 3;
    public static int BUTTON_TYPE_NEXT_PAGE = 4;
    /**
     * Stroke widths shared by pen and eraser; tool_sizes lists them in this order so a radio
     * button's index maps straight to a width.
     */
    public static float SIZE_MINI = 10f;
    public static float SIZE_SMALL = 15f;
    public static float SIZE_MIDDLE = 20f;
    public static float SIZE_LARGE = 25f;
    private FrameLayout app_common_back;//返回
    private TextView tv_current_page;//当前页码
    private TextView tv_total_page;//总页数
    private TextView tv_recall;//撤销
    private TextView tv_recover;//恢复
    private TextView tv_finish;//完成
    private MyViewPager viewpager;
    private BaseFragmentStatePagerAdapter baseFragmentAdapter;
    private List<DrawingBoardFragment> fragments;
    private Button btn_add_page;
    private Button btn_minus_page;
    private Button btn_previous_page;
    private Button btn_next_page;
    private RadioGroup rg_tool;
    private RadioGroup rg_size_pen;
    private RadioGroup rg_size_eraser;
    private RadioGroup rg_color;
    /**
     * Parallel with draw_color_ids: the radio button at index i selects the color resource at the
     * same index, so both arrays must keep the same length and order.
     */
    private int[] rbtn_color_ids = {R.id.rbtn_color_1,R.id.rbtn_color_2,R.id.rbtn_color_3,R.id.rbtn_color_4,R.id.rbtn_color_5,R.id.rbtn_color_6,R.id.rbtn_color_7,R.id.rbtn_color_8,R.id.rbtn_color_9};
    private int[] draw_color_ids = {R.color.draw_color_1,R.color.draw_color_2,R.color.draw_color_3,R.color.draw_color_4,R.color.draw_color_5,R.color.draw_color_6,R.color.draw_color_7,R.color.draw_color_8,R.color.draw_color_9};
    /**
     * Pen and eraser size buttons are both indexed against tool_sizes, e.g. index 2 gives 20f.
     */
    private int[] rbtn_size_pen_ids = {R.id.rbtn_size_pen_mini,R.id.rbtn_size_pen_small,R.id.rbtn_size_pen_middle,R.id.rbtn_size_pen_large};
    private int[] rbtn_size_eraser_ids = {R.id.rbtn_size_eraser_mini,R.id.rbtn_size_eraser_small,R.id.rbtn_size_eraser_middle,R.id.rbtn_size_eraser_large};
    private float[] tool_sizes = {SIZE_MINI,SIZE_SMALL,SIZE_MIDDLE,SIZE_LARGE};
    private TextView tv_clear;
    /**
     * Current tool state, defaulting to the smallest size and first color; initData overwrites it
     * from saved settings and saveDataToDB writes it back.
     */
    private float size_pen = SIZE_MINI;
    private float size_eraser = SIZE_MINI;
    private int draw_color_id = R.color.draw_color_1;
    private boolean isEraser = false;
    /**
     * Stays null when no record exists yet, which makes saveDataToDB insert instead of update.
     */
    private DrawBoardInfo drawBoardInfo = null;
    private DrawBoardSettingBean settingBean = null;
    /**
     * One stroke bean per page, kept in step with fragments and imageItems.
     */
    private ArrayList<DrawingBoardBean> trackList = null;
    /**
     * One image entry per page; saveDataToFile replaces each entry with the freshly written PNG.
     */
    private ArrayList<ImageItem> imageItems = null;
    private String test_id = "";
    private String ques_id = "";
    /**
     * When true and saved pages exist, initData appends one blank page if fewer than three are
     * present.
     */
    private boolean isAdd = false;
    private int currentPage = 0;
    /**
     * Page the pager should open at, taken from the launching intent.
     */
    private int clickPage = 0;
    private String rootPath = Environment.getExternalStorageDirectory().toString() + "/qlwkt/images";
    private boolean isNeedSaveData = true;
    private BroadcastReceiver cardques_receiver;
    /**
     * Built once on first use and reused on later back presses.
     */
    private AlertDialog exitDialog;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.drawing_board_main_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        tv_current_page = (TextView) findViewById(R.id.tv_current_page);
        tv_total_page = (TextView) findViewById(R.id.tv_total_page);
        tv_recall = (TextView) findViewById(R.id.tv_recall);
        tv_recover = (TextView) findViewById(R.id.tv_recover);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        viewpager = (MyViewPager) findViewById(R.id.viewpager);
        btn_add_page = (Button) findViewById(R.id.btn_add_page);
        btn_minus_page = (Button) findViewById(R.id.btn_minus_page);
        btn_previous_page = (Button) findViewById(R.id.btn_previous_page);
        btn_next_page = (Button) findViewById(R.id.btn_next_page);
        rg_tool = (RadioGroup) findViewById(R.id.rg_tool);
        rg_size_pen = (RadioGroup) findViewById(R.id.rg_size_pen);
        rg_size_eraser = (RadioGroup) findViewById(R.id.rg_size_eraser);
        rg_color = (RadioGroup) findViewById(R.id.rg_color);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
        tv_recall.setOnClickListener(listener);
        tv_recover.setOnClickListener(listener);
        tv_finish.setOnClickListener(listener);
        btn_add_page.setOnClickListener(listener);
        btn_minus_page.setOnClickListener(listener);
        btn_previous_page.setOnClickListener(listener);
        btn_next_page.setOnClickListener(listener);
        tv_clear.setOnClickListener(listener);
        rg_tool.setOnCheckedChangeListener(this);
        rg_size_pen.setOnCheckedChangeListener(this);
        rg_size_eraser.setOnCheckedChangeListener(this);
        rg_color.setOnCheckedChangeListener(this);
    }

    @Override
    protected void init() {
        // The receiver is registered before data loads and unregistered in onDestroy.
        initReceiver();
        initData();
    }


    private void initData(){
        fragments = new ArrayList<DrawingBoardFragment>();
        // getStringExtra returns null for a missing key, so test_id and ques_id can be null when
        // passed to the query below.
        if (getIntent()!=null){
            test_id = getIntent().getStringExtra("test_id");
            ques_id = getIntent().getStringExtra("ques_id");
            isAdd = getIntent().getBooleanExtra("isAdd",false);
            clickPage = getIntent().getIntExtra("currentPage",0);
        }
        // Looks up the saved board by user id, test id and question id.
        drawBoardInfo = drawBoardInfoService.queryByTestIdAndQuesId(AccountUtils.getInstance().getLoginAccount().getUserId(),test_id,ques_id);
        if (drawBoardInfo!=null){
            // The stored JSON holds pages, images and settings together; a null result leaves all
            // three null and the fallbacks below fill them.
            DrawListBean drawListBean = GsonUtils.jsonToBean(drawBoardInfo.getDraw_list_bean(),DrawListBean.class);
            if (drawListBean!=null){
                trackList = drawListBean.getTrackList();
                imageItems = drawListBean.getPathList();
                settingBean = drawListBean.getSettingBean();
            }
        }
        // Empty fallbacks let the rest of the code index and append without null checks.
        if (trackList==null){
            trackList = new ArrayList<DrawingBoardBean>();
        }
        if (imageItems==null){
            imageItems = new ArrayList<ImageItem>();
        }
        if (settingBean==null){
            settingBean = new DrawBoardSettingBean();
        }else {
            isEraser = settingBean.isEraser();
            size_pen = settingBean.getSizePen();
            size_eraser = settingBean.getSizeEraser();
            draw_color_id = settingBean.getPaintColorId();
        }

        // Maps saved values back to radio indices; a value not found in the tables falls back to
        // index 0, the smallest size or first color.
        int pen_position = findSizePosition(size_pen);
        int eraser_position = findSizePosition(size_eraser);
        int color_position = findColorPosition(draw_color_id);
        // If onCheckedChanged fires from these checks, its fragment loops see an empty fragments
        // list at this point and only the tool state and visibility change.
        rg_size_pen.check(rbtn_size_pen_ids[pen_position]);
        rg_size_eraser.check(rbtn_size_eraser_ids[eraser_position]);
        rg_color.check(rbtn_color_ids[color_position]);
        rg_tool.check(isEraser?R.id.rbtn_eraser:R.id.rbtn_pen);

        if (trackList!=null&&trackList.size()>0){
            for (DrawingBoardBean bean:trackList){
                DrawingBoardFragment baseFragment = DrawingBoardFragment.newInstance(bean);
                fragments.add(baseFragment);
            }

            // For example, two saved pages with isAdd set gives a blank third page; three saved
            // pages gives none.
            if (isAdd&&trackList.size()<3){
                trackList.add(new DrawingBoardBean());
                imageItems.add(new ImageItem());
                DrawingBoardFragment baseFragment = DrawingBoardFragment.newInstance(trackList.get(trackList.size()-1));
                fragments.add(baseFragment);
            }
        }else {
            // With no saved pages the board starts with one blank page, so all three lists have
            // length 1.
            trackList.add(new DrawingBoardBean());
            imageItems.add(new ImageItem());
            DrawingBoardFragment baseFragment = DrawingBoardFragment.newInstance(trackList.get(trackList.size()-1));
            fragments.add(baseFragment);
        }
        // The adapter is given the same fragments list, so later adds and removes edit that list
        // and then call notifyDataSetChanged.
        baseFragmentAdapter = new BaseFragmentStatePagerAdapter(getSupportFragmentManager(),fragments);
        viewpager.setAdapter(baseFragmentAdapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager is the source of currentPage; the page's bean from trackList is handed
                // to its fragment again, which is why navigation saves the current page first.
                currentPage = position;
                fragments.get(currentPage).setBean(trackList.get(currentPage));
                setTopPages();
                setButtonStatus();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Selecting page 0 when the pager already shows page 0 does not raise onPageSelected, so
        // the labels and buttons are refreshed directly; other pages get refreshed through
        // onPageSelected.
        if (clickPage==0){
            setTopPages();
            setButtonStatus();
        }else {
            viewpager.setCurrentItem(clickPage);
        }
    }


    /**
     * Exact float comparison works because saved sizes were themselves taken from tool_sizes;
     * anything else returns 0.
     */
    private int findSizePosition(float size){

        for (int i=0;i<tool_sizes.length;i++){
            if (size == tool_sizes[i]){
                return i;
            }
        }
        return 0;
    }

    /**
     * Linear search over color resource ids, returning 0 for an unknown id.
     */
    private int findColorPosition(int colorId){

        for (int i=0;i<draw_color_ids.length;i++){
            if (colorId == draw_color_ids[i]){
                return i;
            }
        }
        return 0;
    }

    /**
     * 设置页码
     */
    private void setTopPages(){
        // Shown 1-based, e.g. currentPage 0 with two fragments displays "1" and "/2".
        tv_current_page.setText((currentPage+1)+"");
        tv_total_page.setText("/"+fragments.size());
    }

    /**
     * Keeps page count between one and three: minus is off at one page, add is off at three,
     * previous is off on the first page and next on the last.
     */
    public void setButtonStatus(){
        setButtonEnabled(BUTTON_TYPE_MINUS_PAGE,fragments.size()!=1);
        setButtonEnabled(BUTTON_TYPE_ADD_PAGE,fragments.size()!=3);
        setButtonEnabled(BUTTON_TYPE_PREVIOUS_PAGE,currentPage!=0);
        setButtonEnabled(BUTTON_TYPE_NEXT_PAGE,currentPage!=fragments.size()-1);
    }

    /**
     * Saves the page being left so its strokes survive, then grows all three lists by one;
     * currentPage is set before setCurrentItem so onPageSelected hands the new blank bean to the
     * new fragment.
     */
    public void addPages(){
        saveCurrentPageData();
        DrawingBoardFragment drawingBoardFragment = DrawingBoardFragment.newInstance();
        fragments.add(drawingBoardFragment);
        trackList.add(new DrawingBoardBean());
        imageItems.add(new ImageItem());
        currentPage = fragments.size()-1;
        baseFragmentAdapter.notifyDataSetChanged();
        viewpager.setCurrentItem(fragments.size()-1);
    }

    /**
     * Removes the current page from all three lists without saving it. On index 2 of three pages,
     * currentPage becomes 1; on index 0 it stays 0 and the labels are refreshed here because
     * selecting the same index may not raise onPageSelected.
     */
    public void minusPages(){
        fragments.remove(currentPage);
        trackList.remove(currentPage);
        imageItems.remove(currentPage);
        if (currentPage>0){
            currentPage--;
        }else {
            setTopPages();
            setButtonStatus();
        }
        baseFragmentAdapter.notifyDataSetChanged();
        viewpager.setCurrentItem(currentPage);
    }

    /**
     * The bounds check repeats the button rule, e.g. on the last page the index is left as it is
     * and only the save happens.
     */
    public void nextPages(){
        saveCurrentPageData();
        if (currentPage<fragments.size()-1&&currentPage>=0) {
            currentPage++;
            viewpager.setCurrentItem(currentPage);
        }
    }

    public void previousPages(){
        saveCurrentPageData();
        if (currentPage>0&&currentPage<=fragments.size()-1) {
            currentPage--;
            viewpager.setCurrentItem(currentPage);
        }
    }

    /**
     * Runs on a pool thread from zimRunable. Each page is drawn onto a white ARGB_4444 bitmap the
     * size of the pager, passed to FileUtils.saveAsPng with the page's previous path and index,
     * and replaced by a new ImageItem of pic type 4 whose path is rootPath, the returned name and
     * ".png".
     */
    private void saveDataToFile(){
        for (int i = 0; i < trackList.size(); i++) {
            Bitmap bitmap = Bitmap.createBitmap(viewpager.getWidth(),
                    viewpager.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            drawLines(bitmap,canvas,trackList.get(i));
            String fileName = FileUtils.saveAsPng(imageItems.get(i).path,bitmap,rootPath,test_id,ques_id,i);
            ImageItem imageItem = new ImageItem();
            imageItem.name = fileName;
            imageItem.path = rootPath+"/"+fileName+".png";
            imageItem.setPicType(4);
            imageItems.set(i,imageItem);
        }
    }

    /**
     * The paint starts from the current pen width and color, but each point overwrites color and
     * width, so the values from a line's last point apply to the whole path because drawPath runs
     * after the point loop.
     */
    private void drawLines(Bitmap bitmap ,Canvas canvas, DrawingBoardBean drawingBoardBean) {
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(size_pen);
        linePaint.setColor(getResources().getColor(draw_color_id));
        linePaint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, 0, 0, linePaint);
        // A null bean, null line list or empty list leaves the page as plain white.
        if(drawingBoardBean == null || drawingBoardBean.getLines() == null ||((drawingBoardBean.getLines() != null)&&drawingBoardBean.getLines().size() == 0)) return;
        for(LineBean lineBean: drawingBoardBean.getLines()){
            Path path = new Path();
            int pointIndex = 0;
            for(PointBean pointBean: lineBean.getAllPoints()){
                Point newPoint = pointBean.getPoint();
                linePaint.setColor(pointBean.getLineColor());
                linePaint.setStrokeWidth(pointBean.getLineWidth());
                // The first point starts the path and each later point joins it with a straight
                // segment.
                if(pointIndex == 0){
                    path.moveTo(newPoint.x, newPoint.y);
                } else {
                    path.lineTo(newPoint.x, newPoint.y);
                }
                pointIndex++;
            }
            canvas.drawPath(path, linePaint);
        }
    }

    /**
     * Copies the visible fragment's live bean into trackList; it must run before navigating,
     * adding a page or saving, or the latest strokes stay only in the fragment.
     */
    private void saveCurrentPageData(){
        trackList.set(currentPage,fragments.get(currentPage).getDrawingBoardBean());
    }

    /**
     * Bundles pages, images and current tool settings into one DrawListBean and stores it as JSON
     * in a single column.
     */
    private void saveDataToDB(){
        DrawListBean drawListBean = new DrawListBean();
        drawListBean.setTrackList(trackList);
        drawListBean.setPathList(imageItems);
        if (settingBean==null){
            settingBean = new DrawBoardSettingBean();
        }
        settingBean.setEraser(isEraser);
        settingBean.setSizePen(size_pen);
        settingBean.setSizeEraser(size_eraser);
        settingBean.setPaintColorId(draw_color_id);
        drawListBean.setSettingBean(settingBean);
        // A first save inserts a new record with user id, login token and the current millisecond
        // time; later saves update the same record in place.
        if (drawBoardInfo==null){
            drawBoardInfo = new DrawBoardInfo();
            drawBoardInfo.setTest_id(test_id);
            drawBoardInfo.setQues_id(ques_id);
            drawBoardInfo.setUser_id(AccountUtils.getInstance().getLoginAccount().getUserId());
            drawBoardInfo.setToken(AccountUtils.getInstance().getLoginToken());
            drawBoardInfo.setDraw_list_bean(GsonUtils.toJson(drawListBean));
            drawBoardInfo.setCreate_time(System.currentTimeMillis()+"");
            drawBoardInfoService.insert(drawBoardInfo);
        }else {
            drawBoardInfo.setDraw_list_bean(GsonUtils.toJson(drawListBean));
            drawBoardInfoService.update(drawBoardInfo);
        }
    }

    /**
     * The caller receives the page images under "extra_result_items" with result code 1004.
     */
    private void toPrevious(){
        Intent intent = new Intent();
        intent.putExtra("extra_result_items", imageItems);
        setResult(1004, intent);
        finish();
    }

    public void setButtonEnabled(int buttonType,boolean enabled) {
        switch (buttonType) {
            case 1:
                btn_add_page.setEnabled(enabled);
                break;
            case 2:
                btn_minus_page.setEnabled(enabled);
                break;
            case 3:
                btn_previous_page.setEnabled(enabled);
                break;
            case 4:
                btn_next_page.setEnabled(enabled);
                break;
            default:
                break;
        }
    }

    
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Undo, redo and clear act only on the fragment of the current page.
            switch (v.getId()){
                case R.id.app_common_back:
                        showExitDialog();
                    break;
                case R.id.tv_recall:
                    fragments.get(currentPage).recall();
                    break;
                case R.id.tv_recover:
                    fragments.get(currentPage).recover();
                    break;
                case R.id.tv_finish:
                    isNeedSaveData = true;
                    saveAndFinish();

                    break;
                case R.id.btn_add_page:
                    addPages();
                    break;
                case R.id.btn_minus_page:
                    minusPages();
                    break;
                case R.id.btn_previous_page:
                    previousPages();
                    break;
                case R.id.btn_next_page:
                    nextPages();
                    break;
                case R.id.tv_clear:
                    fragments.get(currentPage).clearAll();
                    break;

            }

        }
    };


    /**
     * Created during activity construction, so messages are handled on the main thread; message
     * 200 means rendering is done, and the database save and finish follow only after that.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 200:
                    hideSubitDialog();
                    saveDataToDB();
                    toPrevious();
                    break;
            }
        }
    };

    /**
     * Renders the files off the main thread, then hands control back through the handler.
     */
    private Runnable zimRunable = new Runnable() {
        @Override
        public void run() {
            saveDataToFile();
            handler.sendEmptyMessage(200);
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()){
            case R.id.rg_tool:
                if (checkedId == R.id.rbtn_pen){
                    isEraser = false;
                    rg_size_pen.setVisibility(View.VISIBLE);
                    rg_color.setVisibility(View.VISIBLE);
                    rg_size_eraser.setVisibility(View.GONE);
                    tv_clear.setVisibility(View.GONE);
                }else if (checkedId == R.id.rbtn_eraser){
                    isEraser = true;
                    rg_size_pen.setVisibility(View.GONE);
                    rg_color.setVisibility(View.GONE);
                    rg_size_eraser.setVisibility(View.VISIBLE);
                    tv_clear.setVisibility(View.VISIBLE);
                }
                for (DrawingBoardFragment fragment: fragments){
                    fragment.setEraser(isEraser);
                    fragment.setPaintWidth(isEraser?size_eraser:size_pen);
                    fragment.setPaintColor(isEraser?Color.WHITE:getResources().getColor(draw_color_id));
                }
                break;
            case R.id.rg_size_pen:
                // An id not in the table leaves size_pen unchanged but still re-applies the
                // current width to all fragments.
                for (int i=0;i<rbtn_size_pen_ids.length;i++){
                    if (checkedId == rbtn_size_pen_ids[i]){
                        size_pen = tool_sizes[i];
                        break;
                    }
                }
                for (DrawingBoardFragment fragment: fragments){
                    fragment.setPaintWidth(size_pen);
                }
                break;
            case R.id.rg_size_eraser:
                for (int i=0;i<rbtn_size_eraser_ids.length;i++){
                    if (checkedId == rbtn_size_eraser_ids[i]){
                        size_eraser = tool_sizes[i];
                        break;
                    }
                }
                for (DrawingBoardFragment fragment: fragments){
                    fragment.setPaintWidth(size_eraser);
                }
                break;
            case R.id.rg_color:
                // Looks up the chosen button's index and stores the color resource at the same
                // index in draw_color_ids.
                for (int i=0;i<rbtn_color_ids.length;i++){
                    if (checkedId == rbtn_color_ids[i]){
                        draw_color_id = draw_color_ids[i];
                        break;
                    }
                }
                for (DrawingBoardFragment fragment: fragments){
                    fragment.setPaintColor(getResources().getColor(draw_color_id));
                }
                break;
        }
    }

    public float getSize_pen() {
        return size_pen;
    }

    public float getSize_eraser() {
        return size_eraser;
    }

    public int getDraw_color_id() {
        return draw_color_id;
    }

    public boolean isEraser() {
        return isEraser;
    }

    /**
     * The dialog is shown before its window content is set, with a full-screen layout. Yes saves
     * and finishes through the same path as the finish button; No closes the screen without
     * saving.
     */
    private void showExitDialog(){
        if (exitDialog==null){
            exitDialog = new AlertDialog.Builder(this,R.style.dialog).create();
            exitDialog.show();
            Window window = exitDialog.getWindow();
            window.setContentView(R.layout.drawboard_exit_dialog);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            Button btn_yes = (Button) window.findViewById(R.id.btn_yes);
            Button btn_no = (Button) window.findViewById(R.id.btn_no);
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitDialog.isShowing()){
                        exitDialog.dismiss();
                    }
                    saveAndFinish();
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitDialog.isShowing()){
                        exitDialog.dismiss();
                    }
                    isNeedSaveData = false;
                    finish();
                }
            });
        }else {
            exitDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the exit dialog decides whether to save.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initReceiver(){
        IntentFilter filter = new IntentFilter();
        // The same action string is checked again in onReceive before it triggers a save.
        filter.addAction("cn.com.melvonex.ebook.savedrawboarddata");
        cardques_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("cn.com.melvonex.ebook.savedrawboarddata")){
                    saveAndFinish();
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(cardques_receiver,filter);
    }

    /**
     * Order matters: the progress dialog shows, the current page is copied into trackList on the
     * main thread, and only then do the pool thread render and the handler save and close.
     */
    private void saveAndFinish(){
        showSubitDialog("保存中...");
        saveCurrentPageData();
        ThreadPoolManager.getInstance().execute(zimRunable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initReceiver during init.
        mLocalBroadcastManager.unregisterReceiver(cardques_receiver);
    }

}
