// Stand-in for the navigation screen's page type.
package com.amap.api.navi;

public enum AmapPageType {
	NAVI
}
