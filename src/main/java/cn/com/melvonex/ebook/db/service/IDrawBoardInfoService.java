/*
 * Declares drawing-board record storage, implemented by DrawBoardInfoService, with lookups and
 * deletes keyed by user and test id, or by user, test and question id.
 */
package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.DrawBoardInfo;

public interface IDrawBoardInfoService {

	void insert(DrawBoardInfo tDrawBoardInfo);

	void update(DrawBoardInfo tDrawBoardInfo);

	/**
	 * Takes the test id before the user id, while the three-id methods take the user id first.
	 */
	DrawBoardInfo queryFromDBbyTestId(String test_id, String user_id);

	DrawBoardInfo queryByTestIdAndQuesId(String user_id, String test_id, String ques_id);

	void deleteFromDBbyTestId(String test_id, String user_id);

	void deleteByTestIdAndQuesId(String user_id, String test_id, String ques_id);

}
