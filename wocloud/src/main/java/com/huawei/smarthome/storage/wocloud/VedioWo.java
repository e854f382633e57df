/*
 * Public-field record for one video entry, adding status, date, type, URL and folder fields to
 * WoListItem.
 */
package com.huawei.smarthome.storage.wocloud;

/**
 * 视频数据结构
 */
public class VedioWo extends WoListItem {
	
	public String markStatus;
	
	public String deviceid;
	
	public String uploadStatus;
	
	public String encryptStatus;
	
	public long date;
	
	public String type;
	
	public String url;
	
	public String folderId;
}
