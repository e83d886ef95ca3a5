package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.ReviewSummary;

public interface IReviewSummaryService {

	void insertRescource(ReviewSummary tReviewSummary);

	void updateRescource(ReviewSummary tReviewSummary);

	void insertOrUpdateRescource(ReviewSummary tReviewSummary);

	/**
	 * This takes ques_id before user_id, like the preview service and unlike homework.
	 */
	ReviewSummary queryFromDBbyQuesId(String ques_id, String user_id);

}
