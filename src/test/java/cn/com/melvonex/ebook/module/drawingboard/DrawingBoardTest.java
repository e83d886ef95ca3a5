/*
 * Drives the drawing board screen as a question screen would: it starts the board for a result
 * from a logged-in home screen, draws with synthetic touch events, and finishes the screen. It
 * then checks two things: the result intent, which holds the page image, and the strokes stored
 * for the user, test and question. Each test uses its own question id, so rows kept by one test do
 * not affect the other. The second test opens the same question again to add a page and leaves
 * without saving.
 */
package cn.com.melvonex.ebook.module.drawingboard;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import cloud.CloudServer;
import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.AppTestSupport;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.db.service.impl.DrawBoardInfoService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.main.MainActivity;
import cn.com.melvonex.ebook.widget.drawview.bean.DrawListBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawing board job as a question screen runs it (startActivityForResult with test_id, ques_id,
 * isAdd, currentPage): the student draws and finishes; the page comes back as an image and the
 * strokes are kept for the next opening.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DrawingBoardTest {

    private CloudServer cloud;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        cloud = AppTestSupport.startCloud();
        // Each test logs in before drawing because saved() looks up the stored strokes under the
        // logged-in account's user id.
        home = AppTestSupport.loginHome("示例第一", "zhangsan", "123456");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Opens the board for a question of the screenshot test 9003 (each test its own question). */
    private DrawingBoardMainActivity open(String quesId, boolean isAdd) throws Exception {
        Intent intent = new Intent(home, DrawingBoardMainActivity.class);
        intent.putExtra("test_id", "9003");
        intent.putExtra("ques_id", quesId);
        intent.putExtra("currentPage", 0);
        intent.putExtra("isAdd", isAdd);
        // Starting for a result from home is what lets the board's result code and result intent
        // be read from its shadow later.
        home.startActivityForResult(intent, 1);
        // The intent is taken from home's for-result queue and started by the test, because
        // nothing else launches it here.
        return (DrawingBoardMainActivity) AppTestSupport.start(shadowOf(home).getNextStartedActivityForResult().intent);
    }

    /**
     * Takes x,y pairs: the first pair is sent as ACTION_DOWN, the last as ACTION_UP and every pair
     * between them as ACTION_MOVE. Event times step 20 ms per pair because i advances by 2. For
     * example, (100,100, 200,150, 300,200) gives DOWN, MOVE, UP, which is the three points checked
     * in the first test.
     */
    private static void stroke(View board, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0));
        }
    }

    /**
     * Reads the stored row for the current user, test 9003 and the given question, and parses its
     * draw_list_bean JSON into a DrawListBean.
     */
    private static DrawListBean saved(String quesId) {
        String userId = AccountUtils.getInstance().getLoginAccount().getUserId();
        return GsonUtils.jsonToBean(DrawBoardInfoService.getService(AppApplication.appApplication)
                .queryByTestIdAndQuesId(userId, "9003", quesId).getDraw_list_bean(), DrawListBean.class);
    }

    /**
     * The tap may finish the screen after background work, so the test waits until isFinishing
     * turns true.
     */
    private static void finish(final Activity board, View button) throws Exception {
        AppTestSupport.tap(button);
        AppTestSupport.waitUntil(board::isFinishing);
    }

    @Test
    public void finishedDrawingComesBackAsPageImage() throws Exception {
        DrawingBoardMainActivity board = open("90031", false);
        stroke(board.findViewById(R.id.boardView), 100, 100, 200, 150, 300, 200);
        finish(board, board.findViewById(R.id.tv_finish));

        // The test only checks these result values as they are; they are the code and extras that
        // a question screen reads back.
        assertEquals(1004, shadowOf(board).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<ImageItem> pages = (ArrayList<ImageItem>) shadowOf(board).getResultIntent().getSerializableExtra("extra_result_items");
        assertEquals(1, pages.size());
        assertEquals(4, pages.get(0).getPicType());
        assertTrue(new File(pages.get(0).path).isFile());
        assertEquals(3, saved("90031").getTrackList().get(0).getLines().get(0).getAllPoints().size());
        // The stored page path must equal the path returned in the result, so the next opening
        // shows the same image.
        assertEquals(pages.get(0).path, saved("90031").getPathList().get(0).path);
    }

    @Test
    public void reopenedBoardAddsPageAndLeavingWithoutSavingKeepsStrokes() throws Exception {
        DrawingBoardMainActivity board = open("90032", false);
        stroke(board.findViewById(R.id.boardView), 100, 100, 300, 200);
        finish(board, board.findViewById(R.id.tv_finish));

        // With isAdd true, the board opened on the saved question shows a total of two pages: the
        // saved one and a new blank one.
        board = open("90032", true);
        assertEquals("/2", ((TextView) board.findViewById(R.id.tv_total_page)).getText().toString());
        stroke(board.findViewById(R.id.boardView), 400, 400, 500, 500);
        AppTestSupport.tap(board.findViewById(R.id.app_common_back));
        // Back raises a dialog; tapping btn_no leaves without saving, so the result is
        // RESULT_CANCELED.
        finish(board, ShadowDialog.getLatestDialog().findViewById(R.id.btn_no));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(board).getResultCode());
        // The stored draw list still holds one track with one line, so the second stroke on the
        // added page was not saved.
        assertEquals(1, saved("90032").getTrackList().size());
        assertEquals(1, saved("90032").getTrackList().get(0).getLines().size());
    }
}
