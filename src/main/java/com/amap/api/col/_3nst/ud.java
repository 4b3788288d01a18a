/*
 * Callback that receives the route whose polyline was clicked.
 */
package com.amap.api.col._3nst;

public interface ud {
	void a(tn route);
}
