package com.moe.network.utils;

/**
 * Map 取值工具, getString / getIntValue / getInteger / getLong / getMap / getObject 均沿用
 * commons-collections 的实现.
 */
public class MapUtils extends org.apache.commons.collections.MapUtils {
}
