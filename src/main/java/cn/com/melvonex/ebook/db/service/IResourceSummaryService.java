/*
 * Declares insert, update and insert-or-update of TResourceSummary records, a paged listing
 * filtered by subject type, and single-record lookups by user id with either a token or a test id.
 */
package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.TResourceSummary;

import java.util.ArrayList;

public interface IResourceSummaryService {

	public void insertRescource(TResourceSummary tResourceSummary);

	public void updateRescource(TResourceSummary tResourceSummary);

	public void insertOrUpdateRescource(TResourceSummary tResourceSummary);

	/**
	 * Takes a page number and a page size along with the subject type used to filter.
	 */
	public ArrayList<TResourceSummary> queryFromDBbySubjectType(int pageNo, int paSize, int subjectType);

	public TResourceSummary queryFromDBbyToken(String user_id, String token);

	public TResourceSummary queryFromDBbyTestId(String user_id, String test_id);

}
