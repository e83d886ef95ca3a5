package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.TLocalMediaFileRelation;

import java.util.ArrayList;

public interface ITLocalMediaFileRelationService {

	void insertOrUpdate(TLocalMediaFileRelation tLocalMediaFileRelation);

	/**
	 * The one-argument overload returns a single relation, while the three-argument overload
	 * returns a list.
	 */
	TLocalMediaFileRelation findLocalMedias(String userId);

	ArrayList<TLocalMediaFileRelation> findLocalMedias(String userId, String local_name, String local_url);

	void insertMediaList(ArrayList<TLocalMediaFileRelation> list);

}
