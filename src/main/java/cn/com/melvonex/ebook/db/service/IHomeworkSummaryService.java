package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.HomeworkSummary;

public interface IHomeworkSummaryService {

	void insertRescource(HomeworkSummary tHomeworkSummary);

	void updateRescource(HomeworkSummary tHomeworkSummary);

	void insertOrUpdateRescource(HomeworkSummary tHomeworkSummary);

	/**
	 * This takes user_id before ques_id, unlike the preview and review services.
	 */
	HomeworkSummary queryFromDBbyQuesId(String user_id, String ques_id);
}
