/*
 * Data holder for picture items plus media-server and portal URLs.
 */
package com.huawei.smarthome.storage.wocloud;

import java.util.List;

/**
 * 获取图片
 */
public class PictureList {

	public List<PictureWo> bpictures;
	
	public String mediaserverurl;
	
	public String portalurl;
}
