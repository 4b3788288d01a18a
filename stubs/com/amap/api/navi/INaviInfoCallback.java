// Stand-in for the navigation screen's callback; the stand-in screen calls nothing on it.
package com.amap.api.navi;

public interface INaviInfoCallback {
}
