/*
 * Declares saving a TSearchSubjectType and reading one back by user id and module type.
 */
package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.TSearchSubjectType;

public interface ISearchSubjectTypeService {

	void insertOrUpdate(TSearchSubjectType tSearchSubjectType);

	TSearchSubjectType querySubjectType(String userId, String moduleType);
}
