/*
 * Persists drawing-board records through greenDAO's DrawBoardInfoDao, picking rows with raw SQL
 * conditions on the USER_ID, TEST_ID and QUES_ID columns whose values are passed as bound
 * parameters. getService creates one shared instance from the application's DaoSession on first
 * use. insert replaces any rows with the same three ids before saving, so lookups by all three ids
 * take the first row, while the test-level query and delete reach every question row for a user
 * and test. Queries return null and deletes do nothing when any id they need is null or empty,
 * without touching the database.
 */
package cn.com.melvonex.ebook.db.service.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.db.DaoSession;
import cn.com.melvonex.ebook.db.DrawBoardInfo;
import cn.com.melvonex.ebook.db.DrawBoardInfoDao;
import cn.com.melvonex.ebook.db.service.IDrawBoardInfoService;

import java.util.ArrayList;

import org.greenrobot.greendao.query.WhereCondition;

public class DrawBoardInfoService implements IDrawBoardInfoService {
	private static DaoSession daoSession;
	private static DrawBoardInfoService drawBoardInfoService;
	private DrawBoardInfoDao drawBoardInfoDao;

	private DrawBoardInfoService(DrawBoardInfoDao drawBoardInfoDao) {
		this.drawBoardInfoDao = drawBoardInfoDao;
	}

	/**
	 * Only the first call reads the context, which must resolve to an AppApplication; later calls
	 * return the cached instance.
	 */
	public static DrawBoardInfoService getService(Context context) {
		if (drawBoardInfoService == null) {
			daoSession = ((AppApplication) context.getApplicationContext()).getDaoSession();
			drawBoardInfoService = new DrawBoardInfoService(daoSession.getDrawBoardInfoDao());
		}
		return drawBoardInfoService;
	}

	/**
	 * 添加涂鸦板历史记录
	 * 
	 * @param tDrawBoardInfo
	 */
	@Override
	public void insert(DrawBoardInfo tDrawBoardInfo) {

		// Values are bound to the ? placeholders in order: user, test, question. String.valueOf
		// turns each id into the text bound to its placeholder.
		ArrayList<DrawBoardInfo> list = (ArrayList<DrawBoardInfo>) drawBoardInfoDao.queryBuilder()
				.where(new WhereCondition.StringCondition("USER_ID=? and " + "TEST_ID=? and " + "QUES_ID=?", String.valueOf(tDrawBoardInfo.getUser_id()), String.valueOf(tDrawBoardInfo.getTest_id()), String.valueOf(tDrawBoardInfo.getQues_id()))).list();
		// Deleting existing rows first means a second insert for the same user, test and question
		// replaces the earlier drawing instead of adding a row.
		if (list != null && list.size() > 0) {
			drawBoardInfoDao.deleteInTx(list);
		}
		drawBoardInfoDao.save(tDrawBoardInfo);
	}

	/**
	 * 更新涂鸦板记录
	 * 
	 * @param tDrawBoardInfo
	 */
	@Override
	public void update(DrawBoardInfo tDrawBoardInfo) {

		// Writes the entity's columns to the row matching its key, so the object must carry the
		// key it got when saved or loaded.
		drawBoardInfoDao.update(tDrawBoardInfo);
	}

	/**
	 * 根据用户id和考试id查询历史记录
	 * 
	 * @param test_id
	 * @param user_id
	 * @return
	 */
	@Override
	public DrawBoardInfo queryFromDBbyTestId(String test_id, String user_id) {
		// Returns null without querying when either id is null or empty.
		if (TextUtils.isEmpty(test_id) || TextUtils.isEmpty(user_id))
			return null;
		DrawBoardInfo model = null;
		// Binds user_id then test_id to match the placeholders, though the parameters arrive
		// test_id first. Several question rows can match; only the first is returned.
		ArrayList<DrawBoardInfo> list = (ArrayList<DrawBoardInfo>) drawBoardInfoDao.queryBuilder().where(new WhereCondition.StringCondition("USER_ID=? and " + "TEST_ID=?", user_id, test_id)).list();
		if (list != null && list.size() > 0) {
			model = list.get(0);
		}
		return model;
	}

	/**
	 * 根据用户id和考试id以及 queseId查询历史记录
	 * 
	 * @param user_id
	 * @param test_id
	 * @param ques_id
	 * @return
	 */
	@Override
	public DrawBoardInfo queryByTestIdAndQuesId(String user_id, String test_id, String ques_id) {
		// Returns null without querying when any of the three ids is null or empty.
		if (TextUtils.isEmpty(test_id) || TextUtils.isEmpty(user_id) || TextUtils.isEmpty(ques_id))
			return null;
		DrawBoardInfo model = null;
		ArrayList<DrawBoardInfo> list = (ArrayList<DrawBoardInfo>) drawBoardInfoDao.queryBuilder()
				.where(new WhereCondition.StringCondition("USER_ID=? and " + "TEST_ID=? and " + "QUES_ID=?", user_id, test_id, ques_id)).list();
		// insert keeps one row per id triple, so the first match is that row; null when none
		// exists.
		if (list != null && list.size() > 0) {
			model = list.get(0);
		}
		return model;
	}

	/**
	 * 根据testId删除涂鸦板历史记录
	 * 
	 * @param test_id
	 * @param user_id
	 */
	@Override
	public void deleteFromDBbyTestId(String test_id, String user_id) {
		// Returns without deleting when either id is null or empty.
		if (TextUtils.isEmpty(test_id) || TextUtils.isEmpty(user_id))
			return;
		ArrayList<DrawBoardInfo> list = (ArrayList<DrawBoardInfo>) drawBoardInfoDao.queryBuilder().where(new WhereCondition.StringCondition("USER_ID=? and " + "TEST_ID=?", user_id, test_id)).list();
		if (list != null && list.size() > 0) {
			// Deletes matching rows one at a time, which removes the drawings for every question
			// of that test for the user.
			for (int i = 0; i < list.size(); i++) {
				drawBoardInfoDao.delete(list.get(i));
			}
		}
	}

	/**
	 * 根据用户id、考试id以及quesId删除记录
	 * 
	 * @param user_id
	 * @param test_id
	 * @param ques_id
	 */
	@Override
	public void deleteByTestIdAndQuesId(String user_id, String test_id, String ques_id) {
		// Returns without deleting when any of the three ids is null or empty.
		if (TextUtils.isEmpty(test_id) || TextUtils.isEmpty(user_id) || TextUtils.isEmpty(ques_id))
			return;
		ArrayList<DrawBoardInfo> list = (ArrayList<DrawBoardInfo>) drawBoardInfoDao.queryBuilder()
				.where(new WhereCondition.StringCondition("USER_ID=? and " + "TEST_ID=? and " + "QUES_ID=?", user_id, test_id, ques_id)).list();
		if (list != null && list.size() > 0) {
			// Deletes each row matching all three ids, one delete call per row.
			for (int i = 0; i < list.size(); i++) {
				drawBoardInfoDao.delete(list.get(i));
			}
		}
	}

}
