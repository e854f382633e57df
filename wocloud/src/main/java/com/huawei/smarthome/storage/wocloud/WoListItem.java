package com.huawei.smarthome.storage.wocloud;

/**
 * 沃云列表项的基类
 */
public class WoListItem {
}
