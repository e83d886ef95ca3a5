/*
 * Declares insert, update and combined insert-or-update of ReviewSummary records, plus lookup of
 * one record by question id and user id.
 */
package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.ReviewSummary;

public interface IReviewSummaryService {

	void insertRescource(ReviewSummary tReviewSummary);

	void updateRescource(ReviewSummary tReviewSummary);

	void insertOrUpdateRescource(ReviewSummary tReviewSummary);

	ReviewSummary queryFromDBbyQuesId(String ques_id, String user_id);

}
