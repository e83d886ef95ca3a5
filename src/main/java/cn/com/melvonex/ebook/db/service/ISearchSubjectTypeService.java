package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.TSearchSubjectType;

public interface ISearchSubjectTypeService {

	void insertOrUpdate(TSearchSubjectType tSearchSubjectType);

	/**
	 * Takes subject first and user_id second. Both are strings, so a swapped call still compiles.
	 */
	TSearchSubjectType querySubjectType(String subject, String user_id);
}
