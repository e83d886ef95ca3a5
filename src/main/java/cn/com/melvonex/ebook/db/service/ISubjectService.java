/*
 * Declares listing all TSubject rows, adding a subject by type and name, and removing a subject by
 * type.
 */
package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.TSubject;

import java.util.ArrayList;

public interface ISubjectService {

	public ArrayList<TSubject> queryAllSubjects();

	public void insertSubjectIfNotExsit(String subject_type, String subject_name);

	public void deleteSubjectIfOnlyOne(String subject_type);
}
