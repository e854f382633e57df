package com.huawei.speedup;

/**
 * Marker interface for services.
 */
public interface IService {
}
