/*
 * Stores and queries download records through the greenDAO TDownFileDao taken from the
 * application's DaoSession. getService builds one shared instance on its first call, and every
 * method then runs a query against that DAO. insertSubject deletes any rows with the same host
 * name before saving, so records written through it leave one row per host name, which
 * queryFoHostname relies on when it takes the first match. Name searches wrap the text in SQL LIKE
 * wildcards and add exact matches on lesson name and file type when those are given.
 */
package cn.com.melvonex.ebook.db.service.impl;

import android.content.Context;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.db.DaoSession;
import cn.com.melvonex.ebook.db.TDownFile;
import cn.com.melvonex.ebook.db.TDownFileDao;
import cn.com.melvonex.ebook.db.service.IDownFileService;

import java.util.ArrayList;

public class DownFileService implements IDownFileService {
	/**
	 * Session read from the application on the first getService call; used here only to obtain the
	 * DAO.
	 */
	private static DaoSession daoSession;
	/**
	 * Cached instance returned by every getService call after the first.
	 */
	private static DownFileService downFileService;
	private TDownFileDao tDownFileDao;

	private DownFileService(TDownFileDao tDownFileDao) {
		this.tDownFileDao = tDownFileDao;
	}

	/**
	 * 获取DownFileService 对象
	 * 
	 * @param context
	 * @return
	 */
	public static DownFileService getService(Context context) {
		// Only the first call reads the context; later calls return the cached instance whatever
		// context they pass. The application context must be an AppApplication, or the cast throws
		// ClassCastException.
		if (downFileService == null) {
			daoSession = ((AppApplication) context.getApplicationContext()).getDaoSession();
			downFileService = new DownFileService(daoSession.getTDownFileDao());
		}
		return downFileService;
	}

	/**
	 * 插入数据库
	 * 
	 * @param tDownFile
	 */
	@Override
	public void insertSubject(TDownFile tDownFile) {

		// Earlier rows with the same host name are removed first, so saving does not pile up
		// duplicates: two stored rows for one host are deleted in one transaction, then the new
		// record is saved.
		ArrayList<TDownFile> list = (ArrayList<TDownFile>) tDownFileDao.queryBuilder().where(TDownFileDao.Properties.Host_name.eq(tDownFile.getHost_name())).list();
		if (list != null && list.size() > 0) {
			tDownFileDao.deleteInTx(list);
		}
		// greenDAO's save inserts when the entity has no key and updates the keyed row otherwise.
		tDownFileDao.save(tDownFile);

	}

	/**
	 * 根据host_name删除数据库
	 * 
	 * @param host_name
	 */
	@Override
	public void deleteSubject(String host_name) {
		// Deletes every row with this host name in one transaction; when nothing matches, no
		// delete is issued.
		ArrayList<TDownFile> list = (ArrayList<TDownFile>) tDownFileDao.queryBuilder().where(TDownFileDao.Properties.Host_name.eq(host_name)).list();
		if (list != null && list.size() > 0) {
			tDownFileDao.deleteInTx(list);
		}
	}

	/**
	 * 查询下载列表
	 * 
	 * @return
	 */
	@Override
	public ArrayList<TDownFile> queryAllFile() {
		// Has no where clause, so it returns every row in the table.
		ArrayList<TDownFile> list = (ArrayList<TDownFile>) tDownFileDao.queryBuilder().list();
		return list;
	}

	@Override
	public boolean isExistHostname(String host_name) {
		ArrayList<TDownFile> list = (ArrayList<TDownFile>) tDownFileDao.queryBuilder().where(TDownFileDao.Properties.Host_name.eq(host_name)).list();

		// True when at least one row carries the host name.
		return list != null && list.size() != 0;
	}

	@Override
	public TDownFile queryFoHostname(String host_name) {
		ArrayList<TDownFile> list = (ArrayList<TDownFile>) tDownFileDao.queryBuilder().where(TDownFileDao.Properties.Host_name.eq(host_name)).list();

		// Null tells the caller no record exists for the host; otherwise the first match is
		// returned.
		if (list == null || list.size() == 0) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * 查询文件
	 * 
	 * @param fileName
	 * @return
	 */
	@Override
	public ArrayList<TDownFile> queryForName(String fileName) {
		// Wraps the text for a substring match: "math" becomes "%math%", which matches "math unit
		// 1.pdf". A null fileName becomes "%null%", and a % or _ inside fileName keeps its LIKE
		// meaning.
		String likePattern = "%" + fileName + "%";
		ArrayList<TDownFile> list = (ArrayList<TDownFile>) tDownFileDao.queryBuilder().where(TDownFileDao.Properties.Filename.like(likePattern)).list();
		return list;

	}

	/**
	 * 查询文件
	 * 
	 * @param lesName
	 * @param fileName
	 * @return
	 */
	@Override
	public ArrayList<TDownFile> queryForLesAndName(String lesName, String fileName) {
		// Conditions passed together to where are joined with AND, so the lesson name must match
		// exactly and the file name must contain the text.
		ArrayList<TDownFile> list = (ArrayList<TDownFile>) tDownFileDao.queryBuilder().where(TDownFileDao.Properties.Lesson_name.eq(lesName), TDownFileDao.Properties.Filename.like("%" + fileName + "%"))
				.list();
		return list;

	}

	/**
	 * 查询文件
	 * 
	 * @param fileType
	 * @param fileName
	 * @return
	 */
	@Override
	public ArrayList<TDownFile> queryForTypeAndName(String fileType, String fileName) {
		// File type must match exactly and the file name must contain the text, as both conditions
		// are ANDed.
		ArrayList<TDownFile> list = (ArrayList<TDownFile>) tDownFileDao.queryBuilder().where(TDownFileDao.Properties.File_type.eq(fileType), TDownFileDao.Properties.Filename.like("%" + fileName + "%"))
				.list();
		return list;

	}

	/**
	 * 查询文件
	 * 
	 * @param fileType
	 * @param lesName
	 * @param fileName
	 * @return
	 */
	@Override
	public ArrayList<TDownFile> queryForTypeAndLesAndName(String fileType, String lesName, String fileName) {
		// All three conditions are ANDed: exact file type, exact lesson name, and file name
		// containing the text.
		ArrayList<TDownFile> list = (ArrayList<TDownFile>) tDownFileDao.queryBuilder()
				.where(TDownFileDao.Properties.File_type.eq(fileType), TDownFileDao.Properties.Lesson_name.eq(lesName), TDownFileDao.Properties.Filename.like("%" + fileName + "%")).list();
		return list;

	}

}
