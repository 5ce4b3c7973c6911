// Stand-in for the Baidu map SDK (com.baidu.mapapi, a device service): not the real SDK; only the
// type the app declares a field of.
package com.baidu.mapapi.map;

public class BaiduMap {
}
