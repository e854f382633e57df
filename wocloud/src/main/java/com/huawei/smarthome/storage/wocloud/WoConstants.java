/*
 * Shared constants: the id of the root folder and the type strings that URL media types are
 * compared against.
 */
package com.huawei.smarthome.storage.wocloud;

/**
 * 沃云体系中公用的静态变量和常量
 */
public class WoConstants {
	
    /**
     * 沃云的家目录
     */
    public static final String WO_ROOT_FOLDER_ID = "-1";
	
    /**
     * 沃云的文件类型
     */
	public static final class WO_FILE_TYPE
	{
		/**
		 * UNKNOW is null, so it can only be matched with a null check or by calling equals on
		 * another value.
		 */
		public static final String UNKNOW = null;
		public static final String PICTURE = "bpicture";
		public static final String VIDEO = "bvideo";
		public static final String MUSIC = "bmusic";
		public static final String FILE = "bfile";
		public static final String FOLDER = "bfolder";
	}
}
