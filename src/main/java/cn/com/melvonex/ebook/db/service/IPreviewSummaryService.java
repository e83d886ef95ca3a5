/*
 * Declares insert, update and combined insert-or-update of PreviewSummary records, plus lookup of
 * one record by question id and user id.
 */
package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.PreviewSummary;

public interface IPreviewSummaryService {
	void insertRescource(PreviewSummary tPreviewSummary);

	void updateRescource(PreviewSummary tPreviewSummary);

	void insertOrUpdateRescource(PreviewSummary tPreviewSummary);

	PreviewSummary queryFromDBbyQuesId(String ques_id, String user_id);

}
