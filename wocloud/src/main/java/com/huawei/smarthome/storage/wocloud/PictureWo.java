/*
 * Public-field record for one picture entry. It extends WoListItem with status strings, dates,
 * URLs and a list of sized thumbnails held by the inner Thumbnail class.
 */
package com.huawei.smarthome.storage.wocloud;

import java.util.List;

/**
 * 图片的数据结构
 */
public class PictureWo extends WoListItem{
	
	public long creationdate;
	
	public String viewurl;
	
	public String markStatus;
	
	public String deviceid;
	
	public String uploadStatus;
	
	public String encryptStatus;
	
	public long date;
	
	public String type;
	
	public List<Thumbnail> thumbnails;
	
	public String folderId;
	
	public String url;
	
	public class Thumbnail{
		
		public String size;
		
		public String url;
	}
	
}
