/*
 * Read-only view of one entry in a cloud directory listing, with getters and no setters, so the
 * code that builds it must fill the private fields directly.
 */
package com.huawei.smarthome.storage.wocloud;

/**
 * 沃云目录中的一个文件或文件夹
 */
public class BackupFile {

	private String id;

	private String name;

	/**
	 * 文件类型：bfolder, bpicture, bvideo, bmusic, bfile
	 */
	private String sourceUri;

	private String url;

	private long size;

	private long creationdate;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSourceUri() {
		return sourceUri;
	}

	public String getUrl() {
		return url;
	}

	public long getSize() {
		return size;
	}

	public long getCreationdate() {
		return creationdate;
	}
}
