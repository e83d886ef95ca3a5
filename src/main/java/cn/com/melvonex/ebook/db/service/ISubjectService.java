package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.TSubject;

import java.util.ArrayList;

public interface ISubjectService {

	public ArrayList<TSubject> queryAllSubjects();

	/**
	 * The subject name comes before its id. Both are strings, so the order is not checked.
	 */
	public void insertSubjectIfNotExsit(String subject_name, String subject_id);

	public void deleteSubjectIfOnlyOne(String subject_id);
}
