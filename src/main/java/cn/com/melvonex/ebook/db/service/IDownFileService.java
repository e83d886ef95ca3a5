/*
 * Declares the download-record operations that DownFileService implements: saving a record under
 * its host name, deleting and checking by host name, listing everything, and substring searches on
 * file name that can be narrowed by exact lesson name and file type.
 */
package cn.com.melvonex.ebook.db.service;

import cn.com.melvonex.ebook.db.TDownFile;

import java.util.ArrayList;

public interface IDownFileService {

	public void insertSubject(TDownFile tDownFile);

	public void deleteSubject(String host_name);

	public ArrayList<TDownFile> queryAllFile();

	public boolean isExistHostname(String host_name);

	// 通过hostname获取文件
	public TDownFile queryFoHostname(String host_name);

	public ArrayList<TDownFile> queryForName(String fileName);

	public ArrayList<TDownFile> queryForLesAndName(String lesName, String fileName);

	public ArrayList<TDownFile> queryForTypeAndName(String fileType, String fileName);

	public ArrayList<TDownFile> queryForTypeAndLesAndName(String fileType, String lesName, String fileName);

}
