package com.huawei.speedup.register;

/**
 * @Description : —— 设备注册接口定义
 */
public interface Register
{

    /** @Description : —— 发起注册 */
    void register();
}
