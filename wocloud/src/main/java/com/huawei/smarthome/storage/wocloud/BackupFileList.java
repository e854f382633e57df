/*
 * Data holder for a list of backup files plus media-server and portal URLs.
 */
package com.huawei.smarthome.storage.wocloud;

import java.util.List;

/**
 * 跟据父目录id获取目目录中的文件列表
 */
public class BackupFileList {

	public List<BackupFile> backupfiles;
	
	public String mediaserverurl;
	
	public String portalurl;
}
