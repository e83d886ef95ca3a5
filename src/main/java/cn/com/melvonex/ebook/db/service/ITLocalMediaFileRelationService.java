/*
 * Declares storage of TLocalMediaFileRelation records, saved singly or as a list.
 */
package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.TLocalMediaFileRelation;

import java.util.ArrayList;

public interface ITLocalMediaFileRelationService {

	void insertOrUpdate(TLocalMediaFileRelation tLocalMediaFileRelation);

	/**
	 * findLocalMedias is overloaded: given a file name it returns one relation, given user, test
	 * and question ids it returns a list.
	 */
	TLocalMediaFileRelation findLocalMedias(String file_name);

	ArrayList<TLocalMediaFileRelation> findLocalMedias(String userid, String test_id, String ques_id);

	void insertMediaList(ArrayList<TLocalMediaFileRelation> list);

}
