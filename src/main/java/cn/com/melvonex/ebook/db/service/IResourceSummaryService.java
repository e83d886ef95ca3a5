package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.TResourceSummary;

import java.util.ArrayList;

public interface IResourceSummaryService {

	public void insertRescource(TResourceSummary tResourceSummary);

	public void updateRescource(TResourceSummary tResourceSummary);

	public void insertOrUpdateRescource(TResourceSummary tResourceSummary);

	/**
	 * All three arguments are ints, so the compiler cannot catch them being passed in the wrong
	 * order.
	 */
	public ArrayList<TResourceSummary> queryFromDBbySubjectType(int subjectId, int type, int status);

	public TResourceSummary queryFromDBbyToken(String token, String userId);

	public TResourceSummary queryFromDBbyTestId(String testId, String userId);

}
