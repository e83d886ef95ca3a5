/*
 * Declares insert, update and combined insert-or-update of HomeworkSummary records, plus lookup of
 * one record by question id and user id.
 */
package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.HomeworkSummary;

public interface IHomeworkSummaryService {

	void insertRescource(HomeworkSummary tHomeworkSummary);

	void updateRescource(HomeworkSummary tHomeworkSummary);

	void insertOrUpdateRescource(HomeworkSummary tHomeworkSummary);

	HomeworkSummary queryFromDBbyQuesId(String ques_id, String user_id);
}
