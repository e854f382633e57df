/*
 * Data holder for video items plus media-server and portal URLs.
 */
package com.huawei.smarthome.storage.wocloud;

import java.util.List;

/**
 * 获取视频列表
 */
public class VedioList {

	public List<VedioWo> bvideos;
	
	public String mediaserverurl;
	
	public String portalurl;
}
