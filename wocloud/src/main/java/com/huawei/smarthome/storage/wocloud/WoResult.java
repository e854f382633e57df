/*
 * Generic reply envelope carrying a total count, a typed data payload and a response time.
 */
package com.huawei.smarthome.storage.wocloud;

/**
 * 跟沃客户端通信的返回包结构
 * @param <T>
 */
public class WoResult<T> {

	public int totalcount;
	
	public T data;
	
	public Long responsetime;
}
