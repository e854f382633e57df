package com.huawei.speedup.wapper;

import com.huawei.speedup.bean.DNSInfo;

public class DNSOperateWapper {

    private static volatile DNSOperateWapper instance = null;

    private DNSOperateWapper() {}

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads.
     */
    public static DNSOperateWapper getInstance() {
        if (null == instance) {
            synchronized (DNSOperateWapper.class) {
                if (null == instance) {
                    instance = new DNSOperateWapper();
                }
            }
        }
        return instance;
    }

    private DNSInfo dnsInfo = null;

    public DNSInfo getDnsInfoInMemory() {
        return dnsInfo;
    }

    public void clearDnsInfo() {
        dnsInfo = null;
        // Also drops the singleton, so the next getInstance returns a fresh object with no DNS
        // info.
        instance = null;
    }
}
